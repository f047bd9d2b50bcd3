/*
 * Broadcast receiver that, on any broadcast it gets, stores the context and registers a
 * CallStateListener for call-state changes once per process. The static fields are shared by every
 * instance. applyCallMode reads the stored mode: mode 2 answers a ringing call through the hidden
 * ITelephony interface, falling back to broadcasting a headset plug, a hook key press and an
 * unplug. Mode 3 ends the call through ITelephony. setSpeaker switches the speakerphone and saves
 * or restores the voice-call volume.
 */
package cn.solratra.toolbox.gesturecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.solratra.base.util.LogUtil;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class PhoneReceiver extends BroadcastReceiver {
	/**
	 * This is static so that only the first broadcast in the process registers a listener, even
	 * though every receiver instance has its own phoneStateListener field.
	 */
	private static boolean listenerRegistered = false;
	/**
	 * This default is restored if the speaker is switched off before any call to setSpeaker(on)
	 * has saved a real volume.
	 */
	static int savedVolume = 5;
	static int distance = -1;
	static int lastDistance = -1;
	static long lastEventTime = 0L;
	static long lastRingTime = 0L;
	static boolean triggered = false;
	private static boolean pending = false;
	static boolean incomingCall = false;
	private CallStateListener phoneStateListener;
	public int state;
	Context context;
	Sensor sensor;
	ShakeSource shakeSource;
	ShakeCallback callback = new ShakeGestureCallback(this);
	SensorEventListener sensorListener;
	SensorManager sensorManager;

	public PhoneReceiver() {
		super();
		LogUtil.logDebugTagged("PhoneReceiver",
				"Constructor PhoneReceiver");
		// This is built in the constructor, so the SensorListener exists before any broadcast
		// arrives.
		sensorListener = new SensorListener(this);
	}

	// 打开或关闭免提，关闭时恢复原来的通话音量
	static void setSpeaker(PhoneReceiver receiver, boolean on) {
		// receiver.context is set only in onReceive, so calling this before a broadcast has been
		// handled throws NullPointerException.
		AudioManager audioManager = (AudioManager) receiver.context
				.getSystemService(Context.AUDIO_SERVICE);
		if (on) {
			LogUtil.logInfo("PhoneReceiver", "set speaker on ");
			try {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				// The volume is saved on every on-call, even when the speaker is already on. For
				// example, volume 4 with a maximum of 7: turning on saves 4 and sets 7, and
				// turning off sets 4 again.
				savedVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				if (!audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(true);
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL,
							audioManager
									.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
							0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.logInfo("PhoneReceiver", "set speaker off");
			try {
				// The volume is restored only if the speaker is actually on, so a second off-call
				// changes nothing.
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void markIncomingCall() {
		// This is the only place that sets the flag; each outgoing-call broadcast clears it in
		// onReceive.
		incomingCall = true;
	}

	protected final void applyCallMode() {
		// This depends on context having been stored by onReceive. Modes other than 2 and 3 do
		// nothing.
		switch (SettingsStore.getMode(this.context)) {
		case 2:
			answerCall(this.context);
			break;
		case 3: {
			LogUtil.logWarn("PhoneReceiver",
					"Now disconnecting using ITelephony....");
			TelephonyManager tm = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// getDeclaredMethod searches only the exact runtime class of the TelephonyManager,
				// not its superclasses.
				Method getITelephonyMethod = Class.forName(
						tm.getClass().getName()).getDeclaredMethod(
						"getITelephony");
				getITelephonyMethod.setAccessible(true);
				ITelephony telephony = (ITelephony) getITelephonyMethod
						.invoke(tm);
				LogUtil.logInfo("PhoneReceiver", "Call disconnected...");
				telephony.endCall();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logError("PhoneReceiver",
						"FATAL ERROR: could not connect to telephony subsystem");
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logDebugTagged("PhoneReceiver",
				intent.getAction() + " ");
		if ("android.intent.action.NEW_OUTGOING_CALL"
				.equals(intent.getAction())) {
			// Every new outgoing-call broadcast resets the flag to false; markIncomingCall() is
			// what sets it.
			incomingCall = false;
			String n = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			LogUtil.logInfo("PhoneReceiver", "call OUT:" + n);
		}
		// This is overwritten on every broadcast, so setSpeaker and applyCallMode use the latest
		// context.
		this.context = context;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.logInfo("PhoneReceiver", "tm call state = " + tm.getCallState());

		if (listenerRegistered == false) {
			LogUtil.logInfo("PhoneReceiver", " cphonestate == null," +
					" create one!!");
			phoneStateListener = new CallStateListener(this);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			listenerRegistered = true;

		}
	}

	/**
	 * The method is synchronized on this receiver and returns early unless the phone is ringing
	 * right now.
	 */
	private synchronized void answerCall(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isRinging = manager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
		if (!isRinging) {
			return;
		}
		try {
			LogUtil.logInfo("PhoneReceiver", "answerCall 1");
			Method getITelephonyMethod = manager.getClass().getDeclaredMethod(
					"getITelephony");
			getITelephonyMethod.setAccessible(true);
			ITelephony telephony = (ITelephony) getITelephonyMethod
					.invoke(manager);
			// The ringer is silenced before the ringing call is answered.
			telephony.silenceRinger();
			telephony.answerRingingCall();
		} catch (Exception e) {
			// Any failure in the reflection path leads here. The four broadcasts are sent in
			// order: plug with state 1, hook down, hook up, then plug with state 0. This places
			// the hook press between plug and unplug.
			e.printStackTrace();
			LogUtil.logInfo("PhoneReceiver", "answerCall 2");
			// Broadcast an intent indicating that the headset button was
			// pressed.
			try {
				Intent headSetPluggedintent = new Intent(
						Intent.ACTION_HEADSET_PLUG);
				// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at
				// runtime; manifest receivers do not get it.
				headSetPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetPluggedintent.putExtra("state", 1);
				headSetPluggedintent.putExtra("microphone", 1);
				headSetPluggedintent.putExtra("name", "Headset");
				// An ordered broadcast with a permission string reaches only receivers that hold
				// CALL_PRIVILEGED.
				context.sendOrderedBroadcast(headSetPluggedintent,
						"android.permission.CALL_PRIVILEGED");

				Intent downintent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_HEADSETHOOK);
				downintent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
				context.sendOrderedBroadcast(downintent,
						"android.permission.CALL_PRIVILEGED");

				Intent upintent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				upintent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
				context.sendOrderedBroadcast(upintent,
						"android.permission.CALL_PRIVILEGED");

				Intent headSetUnPluggedintent2 = new Intent(
						Intent.ACTION_HEADSET_PLUG);
				headSetUnPluggedintent2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetUnPluggedintent2.putExtra("state", 0);
				headSetUnPluggedintent2.putExtra("microphone", 1);
				headSetUnPluggedintent2.putExtra("name", "Headset");
				context.sendOrderedBroadcast(headSetUnPluggedintent2,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e1) {
				e1.printStackTrace();

			}
		}
	}

}
