package cn.solratra.show.splash;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm button of the exit dialog. It exits through SplashThread.exitApp, killing the process
 * when the flag is set.
 */
final class ExitConfirmListener
  implements DialogInterface.OnClickListener
{
  private final boolean killOnExit;
  final SplashHandler handler;
  private final Context context;

  ExitConfirmListener(SplashHandler paramSplashHandler, Context paramContext, boolean paramBoolean)
  {
    this.handler = paramSplashHandler;
    this.context = paramContext;
    this.killOnExit = paramBoolean;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  SplashThread.exitApp(this.context, this.killOnExit);
  }
}
