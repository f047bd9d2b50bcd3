/*
 * Leaves the startup ad screen once, run through the activity's handler. It sets the activity's
 * launched flag, clears the shared showing flag, starts the target class, then finishes the ad
 * activity.
 */
package cn.solratra.show.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.solratra.show.splash.CanShowFilter;

final class DelayedLaunchTask
    implements Runnable
{

    DelayedLaunchTask(StartupDaActivity activity, Class targetClass)
    {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public final void run()
    {
        activity.launched = true;
        CanShowFilter.showing = false;
        Intent intent = new Intent(activity, targetClass);
        Bundle bundle = activity.getIntent().getExtras();
        // Extras are forwarded only when the launching intent had some, since getExtras returns
        // null otherwise.
        if (bundle != null)
            intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    final StartupDaActivity activity;
    private final Class targetClass;
}
