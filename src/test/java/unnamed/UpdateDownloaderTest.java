package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.magic.loan.LoadFileInfo;
import com.qihoo.magicmutiple.R;

import localserver.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The download behind the clean screen's "install the cleaner" offer (DownloadInstallHelper). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDownloaderTest {

    @Test
    public void fileLandsInTheUpdateFolderOnlyWhenItsMd5MatchesTheOffer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadServer server = new DownloadServer();
        try {
            byte[] apk = "cleaner apk bytes".getBytes("UTF-8");
            server.addFile("/clean_ms.apk", apk);
            String md5 = FileUtil.toHex(MessageDigest.getInstance("MD5").digest(apk));

            UpdateDownloader good = new UpdateDownloader(app, new LoadFileInfo("clean_ms", "clean_ms.apk",
                    server.url("/clean_ms.apk"), md5, 0, apk.length, "1", null, null, false));
            assertTrue(good.download());
            File local = new File(good.getLocalPath());
            assertEquals(new File(app.getFilesDir(), "Update"), local.getParentFile());
            assertArrayEquals(apk, Files.readAllBytes(local.toPath()));

            UpdateDownloader tampered = new UpdateDownloader(app, new LoadFileInfo("other", "other.apk",
                    server.url("/clean_ms.apk"), "0123456789ABCDEF0123456789ABCDEF", 0, apk.length, "1", null, null, false));
            assertFalse(tampered.download());
            assertEquals(app.getString(R.string.apk_md5_invalid), tampered.errorMessage);

            UpdateDownloader missing = new UpdateDownloader(app, new LoadFileInfo("gone", "gone.apk",
                    server.url("/gone.apk"), md5, 0, apk.length, "1", null, null, false));
            assertFalse(missing.download());
        } finally {
            server.stop();
        }
    }
}
