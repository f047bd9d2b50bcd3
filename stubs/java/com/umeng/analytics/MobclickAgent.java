// Stand-in for the umeng analytics SDK (no package of it is served): only the members the app
// calls. It measures how long each screen stays in front and writes that to the log instead of
// reporting it to an analytics server.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class MobclickAgent {
    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

    private MobclickAgent() {
    }

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long start = resumedAt.remove(context.getClass().getName());
        if (start != null) {
            Log.i("MobclickAgent", context.getClass().getName() + " shown for "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
