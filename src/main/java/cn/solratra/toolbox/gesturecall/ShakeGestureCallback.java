/*
 * Reacts to a detected shake by logging it, letting the PhoneReceiver switch to its call mode and
 * then giving a short vibration as feedback.
 */
package cn.solratra.toolbox.gesturecall;

import android.content.Context;
import android.os.Vibrator;

import cn.solratra.base.util.LogUtil;

final class ShakeGestureCallback
  implements ShakeCallback
{
  final PhoneReceiver receiver;

  ShakeGestureCallback(PhoneReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void onShake()
  {
    LogUtil.logInfo("shake", "shake?");
    // The call mode is applied before the vibration; the pattern waits 10 ms and buzzes for 200
    // ms, and the repeat index -1 plays it once.
    this.receiver.applyCallMode();
    ((Vibrator)this.receiver.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 10L, 200L }, -1);
  }
}
