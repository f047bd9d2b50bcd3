/*
 * Robolectric tests of FileDownloadTask against the stub server. One test resumes an interrupted
 * download from the offset saved in ProgressStore; the other saves a URL whose last path segment
 * has no dot under the name it is given. Each test starts and stops its own server and refreshes
 * the proxy settings before downloading.
 */
package cn.solratra.show.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.solratra.base.net.ProxyUtils;
import cn.solratra.stubs.AdServiceHandler;
import cn.solratra.stubs.StubServer;
import cn.solratra.update.download.ProgressStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    @Test
    public void anInterruptedDownloadGoesOnFromTheSavedPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer().route("ad.appstore.example", new AdServiceHandler()).start();
        ProxyUtils.refresh(app);
        String url = "http://ad.appstore.example/show/files/1001/horImg.png";
        byte[] source = Files.readAllBytes(new File("stubs/data/show/files/1001/horImg.png").toPath());
        File dir = new File(app.getCacheDir(), "1001");
        dir.mkdirs();
        // 50 bytes were saved by the interrupted run (here marked with zeros)
        Files.write(new File(dir, "horImg.png.tmp").toPath(), new byte[50]);
        // Records 50 bytes done by thread 1 for this URL; the task resumes from that position.
        new ProgressStore(app).saveThreadProgress(url, Collections.singletonMap(1, 50));

        // download(null) must return true and leave horImg.png, which is the given name plus the
        // link's extension.
        assertTrue(new FileDownloadTask(app, url, dir, "horImg").download(null));

        byte[] got = Files.readAllBytes(new File(dir, "horImg.png").toPath());
        // The first 50 bytes are still zeros, so they were kept and not fetched again. The rest
        // matches the source from offset 50 on, so only the remainder was requested.
        assertArrayEquals(new byte[50], Arrays.copyOf(got, 50));
        assertArrayEquals(Arrays.copyOfRange(source, 50, source.length), Arrays.copyOfRange(got, 50, got.length));
        server.stop();
    }

    @Test
    public void aLinkWhoseNameHasNoDotSavesUnderTheGivenName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer().route("ad.appstore.example", new AdServiceHandler()).start();
        ProxyUtils.refresh(app);
        File dir = new File(app.getCacheDir(), "servlet");

        // The link ends in "groups", which has no dot, so the file is saved under the bare name
        // "icon"; its bytes are the stub's groups.json.
        assertTrue(new FileDownloadTask(app, "http://ad.appstore.example/show/groups", dir, "icon").download(null));

        assertArrayEquals(Files.readAllBytes(new File("stubs/data/show/groups.json").toPath()),
                Files.readAllBytes(new File(dir, "icon").toPath()));
        server.stop();
    }
}
