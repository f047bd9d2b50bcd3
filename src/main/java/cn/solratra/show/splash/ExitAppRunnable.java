package cn.solratra.show.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solratra.show.activity.StartupDaActivity;

/**
 * Relaunches StartupDaActivity in exit mode with the EXITAPP marker and the current settings.
 */
final class ExitAppRunnable
  implements Runnable
{
	private final Context context;
	private final int changeType;
	private final Class extraClass;
	private final boolean isGame;
	private final String title;
  private final boolean isAllExit;
	private final boolean finishActivity;

	ExitAppRunnable(Context paramContext, int paramInt, Class paramClass, boolean isGame, String title, boolean isAllExit, boolean finishActivity)
	{
		this.context = paramContext;
		this.changeType = paramInt;
		this.extraClass = paramClass;
		this.isGame = isGame;
		this.title = title;
    this.isAllExit = isAllExit;
		this.finishActivity = finishActivity;
	}

	@Override
	public final void run()
	{
    Intent localIntent = new Intent(this.context, StartupDaActivity.class);
    localIntent.putExtra("EXITAPP", "EXITAPP");
    localIntent.putExtra("CHANGE", this.changeType);
    if (this.extraClass != null)
      localIntent.putExtra("MAC", this.extraClass);
    localIntent.putExtra("ISGAME", this.isGame);
    localIntent.putExtra("TITLE", this.title);
    localIntent.putExtra("ISALLEXIT", this.isAllExit);
    this.context.startActivity(localIntent);
		// The caller is finished only when asked to be, and the context must then be an Activity.
		if (this.finishActivity)
			((Activity)this.context).finish();
	}
}
