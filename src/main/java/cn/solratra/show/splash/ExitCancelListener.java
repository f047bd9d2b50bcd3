package cn.solratra.show.splash;

import android.content.DialogInterface;

/**
 * Cancel button of the exit dialog. It only clears the showing flag so a later splash is allowed.
 */
final class ExitCancelListener
  implements DialogInterface.OnClickListener
{
	final SplashHandler handler;

	ExitCancelListener(SplashHandler paramSplashHandler)
	{
		this.handler = paramSplashHandler;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
    CanShowFilter.showing = false;
	}
}
