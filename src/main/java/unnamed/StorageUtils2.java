package unnamed;

import android.os.Environment;

import java.io.File;

/** Where news/app downloads are saved: the "download" folder of external storage. */
public class StorageUtils2 {
    public static String getSdcardDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getSdcardDownloadPath() {
        return getSdcardDownloadDir() + File.separator;
    }
}
