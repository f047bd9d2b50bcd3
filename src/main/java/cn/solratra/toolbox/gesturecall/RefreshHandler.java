/*
 * Runs on the thread of the Looper the handler was created on. A message with what 0 makes
 * MainActivity re-read its setting state; every other code is ignored.
 */
package cn.solratra.toolbox.gesturecall;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
  final MainActivity activity;

  RefreshHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch (message.what)
    {
    case 0:
      this.activity.refreshSettingState();
      break;
    default:
      break;
    }
  }
}
