/*
 * Handles distance readings for PhoneReceiver and keeps all its state in PhoneReceiver's static
 * fields. The first reading only sets the baseline. After that, while the phone rings and nothing
 * has fired yet, a drop in distance makes the receiver apply the call mode once.
 */
package cn.solratra.toolbox.gesturecall;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.telephony.TelephonyManager;

import cn.solratra.base.util.LogUtil;

final class SensorListener
  implements SensorEventListener
{
  final PhoneReceiver receiver;

  SensorListener(PhoneReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public final void onSensorChanged(SensorEvent event)
  {
    // The reading is truncated to int. A lastDistance of -1 means no baseline has been recorded
    // yet.
    PhoneReceiver.distance = (int)event.values[0];
    LogUtil.logInfo("PhoneReceiver", "data = " + PhoneReceiver.distance);
    if (PhoneReceiver.lastDistance == -1)
    {
      PhoneReceiver.lastDistance = PhoneReceiver.distance;
      PhoneReceiver.lastEventTime = System.currentTimeMillis();
      LogUtil.logInfo("PhoneReceiver", "first time diff=" + PhoneReceiver.lastEventTime + "    " + PhoneReceiver.lastRingTime);
      PhoneReceiver.triggered = false;
    }
    else if ((this.receiver.state == TelephonyManager.CALL_STATE_RINGING) && (!PhoneReceiver.triggered) && (PhoneReceiver.distance != PhoneReceiver.lastDistance))
    {
      // readings that change too quickly after the first one are ignored
      if (System.currentTimeMillis() - PhoneReceiver.lastEventTime < 130L)
      {
        LogUtil.logInfo("PhoneReceiver", "vey difficult happen..........................");
        PhoneReceiver.lastDistance = PhoneReceiver.distance;
      }
      else
      {
        // The 130 ms window is measured from the first reading, because lastEventTime is only set
        // there. Example: baseline 5, then a reading of 0 arriving 200 ms later gives 0 < 5, so
        // applyCallMode runs and triggered blocks any repeat. A rise to 5 would only move the
        // baseline.
        if (PhoneReceiver.distance < PhoneReceiver.lastDistance)
        {
          this.receiver.applyCallMode();
          PhoneReceiver.triggered = true;
        }
        PhoneReceiver.lastDistance = PhoneReceiver.distance;
      }
    }
  }
}
