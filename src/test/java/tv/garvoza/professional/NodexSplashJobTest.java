package tv.garvoza.professional;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tv.garvoza.professional.ui.activity.welcome.NodexSplashActivity;
import tv.garvoza.professional.utils.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class NodexSplashJobTest {
    @Test
    public void installsMultiDexAndRecordsTheDexHash() throws Exception {
        // An APK without secondary dex files: MultiDex has nothing to add to Robolectric's class
        // loader (which it can't patch), and the hash covers no secondary dex.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        // The task runs here, on the test's thread; its onPostExecute (finish, then System.exit) stays
        // queued on the main looper, which the test never idles again.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.buildActivity(NodexSplashActivity.class).setup();
        tasks.get(0).run();

        String noDex = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest()));
        assertEquals(noDex, PrefsUtils.getString("dex_sha1"));
    }
}
