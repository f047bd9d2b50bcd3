/*
 * Drives the splash and main screens through Robolectric by clicking views as a user would. Each
 * test checks what lands in SettingsStore, which drawables the toggles show, the dialog, and the
 * intents the activity starts. Every test builds its own MainActivity with start(). picture()
 * reads the resource id a view's background drawable was created from, so toggle states are
 * compared by resource id. Started activities come off the shadow's queue, so each
 * getNextStartedActivity() consumes one intent in launch order.
 */
package cn.solratra.toolbox.gesturecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's settings as a user reaches them: taps on its views. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the whole create/start/resume lifecycle, so views and their click listeners
     * exist before any performClick.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The view must have a background; the result is the drawable resource it was inflated from,
     * not what it currently looks like.
     */
    private static int picture(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void splashMovesOnToTheMainScreen() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 2.9 s of main-looper time the splash must not yet have started anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        // Each pass advances the looper by 0.5 s and sleeps 50 ms of real time, for at most 100
        // passes, which is 50 s of looper time. If nothing starts, next stays null and the final
        // assertion throws.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The real sleep gives other threads time to run between passes, since idling only
            // moves the main looper.
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gestureAnswerTurnsShakeAnswerOffAndPicturesFollow() {
        MainActivity a = start();
        // The tab registered under tag "3" is found through the TabHost shadow, and its label is
        // read from the indicator view's tab_text.
        TabHost.TabSpec advanced = shadowOf((TabHost) a.findViewById(R.id.tabHost)).getSpecByTag("3");
        assertEquals("高级设置", ((TextView) shadowOf(advanced).getIndicatorAsView()
                .findViewById(R.id.tab_text)).getText().toString());

        // Shake is switched on first, so the later gesture-answer click can be seen switching it
        // off again.
        a.findViewById(R.id.shakeModeBtn).performClick();
        assertTrue(SettingsStore.isShakeMode(a));
        assertFalse(SettingsStore.isInduceMode(a));
        a.findViewById(R.id.induceModeBtn).performClick();
        assertTrue(SettingsStore.isInduceMode(a));
        assertFalse(SettingsStore.isShakeMode(a));
        // The drawables follow the stored settings: gesture answer shows on and shake shows off.
        assertEquals(R.drawable.toggle_on, picture(a, R.id.induceModeBtn));
        assertEquals(R.drawable.toggle_off, picture(a, R.id.shakeModeBtn));

        // The click goes to the label, not to the loudspeaker view, yet the loudspeaker picture
        // and the stored setting both follow.
        a.findViewById(R.id.loudspeakerText).performClick();
        assertTrue(SettingsStore.isSpeakerPhoneOn(a));
        assertEquals(R.drawable.voice_toggle_on, picture(a, R.id.loudspeaker));
    }

    @Test
    public void rejectAllStoresModeThreeAndShowsIt() {
        MainActivity a = start();
        a.findViewById(R.id.selMode).performClick();
        // getLatestDialog is the dialog most recently shown, the one the selMode click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mode3).performClick();
        // Idling runs whatever the choice posted, such as the dismissal, before the mode, the
        // dialog and the label text are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SettingsStore.getMode(a));
        assertFalse(dialog.isShowing());
        assertEquals("[拒绝所有来电]", ((TextView) a.findViewById(R.id.selModeText)).getText().toString());
    }

    @Test
    public void helpOpensAndCloses() {
        MainActivity a = start();
        a.findViewById(R.id.help).performClick();
        // The intent the click produced is taken off the queue and reused to build HelpActivity,
        // so the help screen gets exactly what the click sent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void feedbackAndShareReachTheirStandIns() {
        MainActivity a = start();
        // Share is clicked before feedback, so the queue yields the send intent first and the
        // sendto intent second.
        a.findViewById(R.id.share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is checked: a newline followed by the share address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://share.example/entry/jump.jsp?from=10"));

        a.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("来电手势感应 意见反馈", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
