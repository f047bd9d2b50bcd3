/*
 * Reacts to phone call state changes on behalf of PhoneReceiver, and shares state with it by
 * writing its fields directly. On ringing, it records the incoming call and time. Depending on the
 * SettingsStore modes, it registers the proximity sensor listener and starts a ShakeDetector wired
 * to the receiver's callback. Off-hook after an incoming call applies the speaker setting. Idle
 * unregisters the sensor, stops shaking detection, resets lastDistance and turns the speaker off.
 */
package cn.solratra.toolbox.gesturecall;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.solratra.base.util.LogUtil;

final class CallStateListener extends PhoneStateListener
{
  final PhoneReceiver receiver;

  CallStateListener(PhoneReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void onCallStateChanged(int callState, String incomingNumber)
  {
    super.onCallStateChanged(callState, incomingNumber);
    switch (callState)
    {
    case TelephonyManager.CALL_STATE_IDLE:
      LogUtil.logInfo("PhoneReceiver", "CALL_STATE_IDLE");
      this.receiver.state = TelephonyManager.CALL_STATE_IDLE;
      PhoneReceiver.lastDistance = -1;
      // The sensor manager is looked up again rather than reused, because it is nulled after each
      // unregister and may never have been set.
      this.receiver.sensorManager = (SensorManager)this.receiver.context.getSystemService(Context.SENSOR_SERVICE);
      if (this.receiver.sensorManager != null)
      {
        // Unregisters from the current default proximity sensor, the one getDefaultSensor also
        // returns on ringing.
        this.receiver.sensorManager.unregisterListener(this.receiver.sensorListener, this.receiver.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
        this.receiver.sensorManager = null;
      }
      else
      {
        LogUtil.logInfo("PhoneReceiver", "mSensorManager is null on IDLE");
      }
      // The detector is stopped but the reference is kept, so the next ringing replaces it with a
      // new one.
      if (this.receiver.shakeSource != null)
        this.receiver.shakeSource.stop();
      PhoneReceiver.setSpeaker(this.receiver, false);
      break;
    case TelephonyManager.CALL_STATE_RINGING:
      LogUtil.logInfo("PhoneReceiver", "CALL_STATE_RINGING");
      // Marks the call as incoming before anything else; the off-hook branch reads
      // PhoneReceiver.incomingCall to decide whether to touch the speaker.
      PhoneReceiver.markIncomingCall();
      this.receiver.state = TelephonyManager.CALL_STATE_RINGING;
      PhoneReceiver.lastRingTime = System.currentTimeMillis();
      if (SettingsStore.isInduceMode(this.receiver.context))
      {
        this.receiver.sensorManager = (SensorManager)this.receiver.context.getSystemService(Context.SENSOR_SERVICE);
        // Leaving the switch here also skips the shake setup below, so without a sensor manager
        // neither mode starts.
        if (this.receiver.sensorManager == null)
          break;
        this.receiver.sensor = this.receiver.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.receiver.sensorManager.registerListener(this.receiver.sensorListener, this.receiver.sensor, SensorManager.SENSOR_DELAY_UI);
      }
      if (SettingsStore.isShakeMode(this.receiver.context))
      {
        this.receiver.shakeSource = new ShakeDetector(this.receiver.context);
        this.receiver.shakeSource.setShakeCallback(this.receiver.callback);
        this.receiver.shakeSource.start();
      }
      break;
    case TelephonyManager.CALL_STATE_OFFHOOK:
      LogUtil.logInfo("PhoneReceiver", "CALL_STATE_OFFHOOK");
      this.receiver.state = TelephonyManager.CALL_STATE_OFFHOOK;
      // When incomingCall is false, answering leaves the speaker as it is.
      if (PhoneReceiver.incomingCall)
      {
        if (SettingsStore.isSpeakerPhoneOn(this.receiver.context))
          PhoneReceiver.setSpeaker(this.receiver, true);
        else
          PhoneReceiver.setSpeaker(this.receiver, false);
      }
      break;
    default:
      break;
    }
  }
}
