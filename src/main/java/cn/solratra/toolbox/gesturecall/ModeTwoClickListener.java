/*
 * Click handler for the mode-2 button of SettingsDialog, matching the mode-3 one: it stores mode
 * 2, sends empty message 0, then cancels the dialog.
 */
package cn.solratra.toolbox.gesturecall;

import android.content.Context;
import android.os.Handler;
import android.view.View;

final class ModeTwoClickListener
  implements View.OnClickListener
{
  final SettingsDialog dialog;
  private final Context context;
  private final Handler handler;

  ModeTwoClickListener(SettingsDialog dialog, Context context, Handler handler)
  {
    this.dialog = dialog;
    this.context = context;
    this.handler = handler;
  }

  @Override
  public final void onClick(View view)
  {
    SettingsStore.setMode(this.context, 2);
    this.handler.sendEmptyMessage(0);
    // Cancel is skipped if the dialog has already been dismissed.
    if ((this.dialog.dialog != null) && (this.dialog.dialog.isShowing()))
      this.dialog.dialog.cancel();
  }
}
