// Stand-in for the umeng feedback SDK (no package of it is served): only the members the app calls.
// Instead of the SDK's own conversation screen it opens the phone's mail composer with the app's
// name in the subject; without a mail app nothing happens.
package com.umeng.fb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getApplicationInfo().loadLabel(context.getPackageManager()) + " 意见反馈");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("FeedbackAgent", "no mail app for feedback");
        }
    }
}
