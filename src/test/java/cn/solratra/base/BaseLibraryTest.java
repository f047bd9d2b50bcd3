/*
 * Robolectric tests of the base library. They check that AppUtils reads the version and manifest
 * settings of the test application, that parseApkInfo rejects both a missing file and a non-APK
 * file, and that finishAllActivities finishes every activity created so far. The test application
 * must be a BaseApplication whose manifest gives sid 107 and cid 1.
 */
package cn.solratra.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.solratra.base.util.AppUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void versionAndSettingsComeFromTheManifest() {
        assertEquals(1, AppUtils.getVersionCode(app()));
        assertEquals("1.0", AppUtils.getVersionName(app()));
        assertEquals(107, app().getSid());
        assertEquals(1, app().getCid());
    }

    @Test
    public void parseApkInfoAnswersNullForAMissingPathAndANonApkFile() throws Exception {
        assertNull(AppUtils.parseApkInfo(app(), new File(folder.getRoot(), "none.apk").getPath()));
        assertNull(AppUtils.parseApkInfo(app(), folder.newFile("notes.txt").getPath()));
    }

    @Test
    public void finishAllActivitiesFinishesTheActivitiesTheAppStarted() {
        // The two activities are only created, not resumed, and finishAllActivities must still
        // mark both as finishing.
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        AppUtils.finishAllActivities();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
