// Stand-in for the umeng sharing SDK (no package of it is served): only the members the app calls.
// Instead of posting to the Sina microblog through the SDK it hands the text (and the picture, if
// any) to the phone's share sheet; without a sharing app nothing happens.
package com.umeng.api.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class UMSnsService {

    private UMSnsService() {
    }

    public static void shareToSina(Context context, String text, Uri picture) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(picture == null ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (picture != null) {
            intent.putExtra(Intent.EXTRA_STREAM, picture);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UMSnsService", "no app to share with");
        }
    }
}
