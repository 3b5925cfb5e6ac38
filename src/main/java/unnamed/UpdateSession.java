package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.mobilesafe.update.api.UpdateInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One update check against the update server (option OPT_V5_SERVER): asks which files of the
 * product (CLOUD_HDR_PRODUCT_ID) have a newer version and hands the list to the listener on the
 * main thread.
 */
public class UpdateSession {

    public interface UpdateListener {
        void onUpdateBegin();

        void onUpdateEnd(ArrayList<UpdateInfo> list, int result);
    }

    protected final Context context;
    private final UpdateListener listener;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean updating;

    public UpdateSession(Context context, UpdateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void startCheck(final int type, String extra, final HashMap<String, String> options, Object cookie) {
        updating = true;
        listener.onUpdateBegin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UpdateInfo> list = null;
                int result = 0;
                try {
                    list = query(context, type, options);
                } catch (Exception e) {
                    result = -1;
                }
                final ArrayList<UpdateInfo> found = list;
                final int code = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updating = false;
                        listener.onUpdateEnd(found, code);
                    }
                });
            }
        }, "update_check").start();
    }

    /**
     * Asks the server for the product's entries. Each entry gets the local path it is stored at:
     * the app under files/update/, a config file under its own name in files/.
     */
    static ArrayList<UpdateInfo> query(Context context, int type, HashMap<String, String> options) throws Exception {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        Uri uri = Uri.parse(options.get("OPT_V5_SERVER")).buildUpon()
                .appendQueryParameter("product", options.get("CLOUD_HDR_PRODUCT_ID"))
                .appendQueryParameter("scene", options.get("UPDATE_SCENE"))
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("vc", String.valueOf(versionCode)).build();
        JSONObject json = new JSONObject(new String(fetch(uri.toString()), "UTF-8"));
        JSONArray items = json.optJSONArray("items");
        ArrayList<UpdateInfo> list = new ArrayList<UpdateInfo>();
        for (int i = 0; items != null && i < items.length(); i++) {
            UpdateInfo info = UpdateInfo.fromJson(items.getJSONObject(i));
            if (info.name == null) {
                continue;
            }
            if (info.name.equals(context.getPackageName())) {
                info.localPath = new File(new File(context.getFilesDir(), "update"), info.name + ".apk").getAbsolutePath();
            } else {
                info.localPath = new File(context.getFilesDir(), info.name).getAbsolutePath();
            }
            list.add(info);
        }
        return list;
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new Exception("update server answered " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
