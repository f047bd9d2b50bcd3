/*
 * Drives PhoneReceiver as the phone would. A phone-state broadcast registers CallStateListener,
 * and call-state changes made through the TelephonyManager shadow register or drop SensorListener.
 * Sensor events are then pushed through the SensorManager shadow. setUp resets the receiver's
 * statics and adds one proximity sensor and one accelerometer. Each test therefore first
 * broadcasts, then moves the call state, then feeds readings. ShadowSystemClock.advanceBy sets the
 * exact gaps between readings, and settings() writes the gesture-answer, shake and mode values the
 * receiver reads.
 */
package cn.solratra.toolbox.gesturecall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Call handling as the phone drives it: broadcasts to the manifest's PhoneReceiver, then call
 * states and sensor readings. Under Robolectric the platform's ITelephony lacks the methods the
 * app calls, so reaching it shows as NoSuchMethodError. The app classes are instrumented so that
 * their System.currentTimeMillis() follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.solratra.toolbox.gesturecall")
public class PhoneReceiverTest {
    private Application app;
    private TelephonyManager tm;
    private SensorManager sm;
    private AudioManager am;
    private Sensor proximity;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        // the receiver keeps its state in statics, which outlive one test's application
        ReflectionHelpers.setStaticField(PhoneReceiver.class, "listenerRegistered", false);
        // These are reset along with the registration flag so a call left over from an earlier
        // test cannot change this one.
        PhoneReceiver.lastDistance = -1;
        PhoneReceiver.incomingCall = false;
        app = RuntimeEnvironment.getApplication();
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Both sensors are registered with the shadow so the receiver can attach listeners to them
        // and readings can be delivered to those listeners.
        shadowOf(sm).addSensor(proximity);
        shadowOf(sm).addSensor(accelerometer);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper; idling runs the receiver before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settings(boolean induce, boolean shake, int mode) {
        SettingsStore.setInduceMode(app, induce);
        SettingsStore.setShakeMode(app, shake);
        SettingsStore.setMode(app, mode);
    }

    /**
     * Builds one event stamped with the current elapsed-realtime nanos and delivers it only to
     * listeners registered for that sensor.
     */
    private void reading(Sensor sensor, float... values) {
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    @Test
    public void phoneStateBroadcastRegistersTheCallStateListener() {
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The shadow keeps the last listener passed to listen() and its event flags; only
        // call-state events are asked for.
        assertTrue(shadowOf(tm).getListener() instanceof CallStateListener);
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE,
                shadowOf(tm).getEventFlags());
    }

    @Test
    public void ringingListensWithTheSensorsOfTheModesSwitchedOn() {
        // Gesture answer on, shake off, mode 2: ringing must attach exactly one SensorListener.
        settings(true, false, 2);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals(1, shadowOf(sm).getListeners().size());
        assertTrue(shadowOf(sm).getListeners().get(0) instanceof SensorListener);

        // The call goes idle before the settings change, so the next ringing state registers
        // afresh. With only shake on, the single listener is the one on the accelerometer.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        settings(false, true, 2);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals(1, shadowOf(sm).getListeners().size());
        assertTrue(shadowOf(sm).hasListener(shadowOf(sm).getListeners().get(0), accelerometer));
    }

    @Test
    public void handOverTheSensorReachesTheModeActionOnce() {
        // The clock advances between readings: none before the first 5, 50 ms before the next 0
        // (ignored), and 100 ms before the second 5. The final 0 comes with no further advance,
        // and that reading sets triggered.
        settings(true, false, 1);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        reading(proximity, 5f);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        reading(proximity, 0f); // too soon after the first: ignored
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        reading(proximity, 5f); // farther: no gesture
        assertFalse(PhoneReceiver.triggered);
        reading(proximity, 0f); // mode 1 has no action, the gesture is used up
        assertTrue(PhoneReceiver.triggered);

        // Switching to mode 3 in the same call changes nothing, because triggered already marks
        // this call's gesture as used.
        SettingsStore.setMode(app, 3);
        reading(proximity, 5f);
        reading(proximity, 0f); // same call: nothing more

        // Idle then ringing starts a new call. There, with mode 3, a 5 followed 130 ms later by a
        // 0 reaches the telephony interface and throws.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        reading(proximity, 5f);
        ShadowSystemClock.advanceBy(Duration.ofMillis(130));
        assertThrows(NoSuchMethodError.class, () -> reading(proximity, 0f));
    }

    @Test
    public void shakeReachesTheActionAndTheVibrator() {
        settings(false, true, 2);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // A still reading comes first, so the next one, with x jumped from 0 to 25, differs from
        // it enough to count as a shake; with mode 2 that reaches the telephony interface.
        reading(accelerometer, 0f, 0f, 9.8f); // lying still
        assertThrows(NoSuchMethodError.class, () -> reading(accelerometer, 25f, 5f, 9.8f));

        // answered by hand: answering is no longer due, a shake only vibrates
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // One second passes before the next shake. The recorded pattern is 10 ms off, then 200 ms
        // on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        reading(accelerometer, 25f, 5f, 9.8f);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {10L, 200L}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void speakerFollowsTheSettingForRingingCallsAndIdleReleasesAll() {
        settings(true, true, 2);
        // The speaker preference is written by key straight into the "setting" preferences, not
        // through SettingsStore.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("speaker_phone_on", true).commit();
        // Voice-call volume starts at 3 so the test can see that idle puts it back.
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // Ringing then off-hook is an answered incoming call: the speaker is turned on and
        // voice-call volume is raised to its maximum.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // Going idle removes every sensor listener, turns the speaker off and restores the earlier
        // volume of 3.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        assertFalse(am.isSpeakerphoneOn());
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // an outgoing call is not a ringing one: the speaker stays off
        broadcast(Intent.ACTION_NEW_OUTGOING_CALL);
        // Off-hook after an outgoing-call broadcast is not preceded by ringing, so the speaker
        // setting is not applied.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertFalse(am.isSpeakerphoneOn());
    }
}
