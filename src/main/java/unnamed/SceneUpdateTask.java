package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.update.api.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The silent check: like UpdateSession it asks the update server, then downloads the files the
 * answer names (the app's new version and config files) and announces each stored file.
 */
public class SceneUpdateTask {

    public interface SceneUpdateListener {
        void onCheckStarted();

        void onUpdateResult(ArrayList<UpdateInfo> list, int result);

        void onListLoaded(ArrayList<UpdateInfo> list);

        void onFileDownloaded(UpdateInfo info);
    }

    private final Context context;
    private final SceneUpdateListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean updating;

    public SceneUpdateTask(Context context, SceneUpdateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void startCheck(final int type, String extra, final HashMap<String, String> options, Object cookie) {
        updating = true;
        listener.onCheckStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UpdateInfo> list = null;
                int result = 0;
                try {
                    list = UpdateSession.query(context, type, options);
                    final ArrayList<UpdateInfo> loaded = list;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onListLoaded(loaded);
                        }
                    });
                    for (final UpdateInfo info : list) {
                        if (TextUtils.isEmpty(info.url)) {
                            continue;
                        }
                        if (download(info)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFileDownloaded(info);
                                }
                            });
                        } else {
                            result = -2;
                        }
                    }
                } catch (Exception e) {
                    result = -1;
                }
                final ArrayList<UpdateInfo> found = list;
                final int code = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updating = false;
                        listener.onUpdateResult(found, code);
                    }
                });
            }
        }, "update_scene").start();
    }

    /**
     * Stores the file at info.localPath with a newer ".timestamp" beside it, so ConfigStreams prefers a
     * config file to the bundled asset. A file whose md5 differs from the answer is dropped.
     */
    private boolean download(UpdateInfo info) {
        File target = new File(info.localPath);
        File tmp = new File(info.localPath + ".tmp");
        try {
            target.getParentFile().mkdirs();
            byte[] data = UpdateSession.fetch(info.url);
            FileOutputStream out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(CryptoUtils2.getFileHash(tmp))) {
                tmp.delete();
                return false;
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
                return false;
            }
            FileOutputStream ts = new FileOutputStream(info.localPath + ".timestamp");
            ts.write(String.valueOf(System.currentTimeMillis()).getBytes("UTF-8"));
            ts.close();
            return true;
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
    }
}
