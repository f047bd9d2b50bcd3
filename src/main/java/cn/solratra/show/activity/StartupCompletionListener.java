/*
 * Completion callback for the startup screen's audio player; it holds the activity it was created
 * for and does nothing when playback ends.
 */
package cn.solratra.show.activity;

import android.media.MediaPlayer;

final class StartupCompletionListener implements MediaPlayer.OnCompletionListener {
    final StartupDaActivity activity;
 
    StartupCompletionListener(StartupDaActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer player)
    {
    }
}
