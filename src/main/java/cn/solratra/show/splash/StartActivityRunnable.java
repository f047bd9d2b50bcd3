package cn.solratra.show.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the target activity with the title, change type and game flag as extras, then finishes the
 * current Activity. The context must be an Activity.
 */
final class StartActivityRunnable
  implements Runnable
{
	private final Context context;
	private final Class targetActivity;
	private final Class extraClass;
	private final String title;
	private final int changeType;
  private final boolean isGame;
	private final Bundle extras;

	StartActivityRunnable(Context paramContext, Class paramClass1, Class paramClass2, String paramString, int paramInt, boolean isGame)
	{
		this.context = paramContext;
		this.targetActivity = paramClass1;
		this.extraClass = paramClass2;
		this.title = paramString;
		this.changeType = paramInt;
    this.isGame = isGame;
		// Extras are always null here, so the putExtras branch never runs.
		this.extras = null;
	}

	@Override
	public final void run()
	{
		Intent localIntent = new Intent(this.context, this.targetActivity);
		if (this.extraClass != null)
			localIntent.putExtra("MAC", this.extraClass);
		localIntent.putExtra("TITLE", this.title);
		localIntent.putExtra("CHANGE", this.changeType);
    localIntent.putExtra("ISGAME", this.isGame);
		if (this.extras != null)
			localIntent.putExtras(this.extras);
		this.context.startActivity(localIntent);
		((Activity)this.context).finish();
	}
}
