/*
 * Parses a JSON config of downloadable files once, when the singleton is first created, and serves
 * LoadFileInfo lists by key. Each top-level key maps to an array of objects with name, url, md5,
 * size and version, and each local path is placed in a fixed directory on external storage.
 */
package unnamed;

import android.os.Environment;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.loan.LoadFileInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源下载配置管理器
 */
public class DownloadConfigManager {
    /**
     * volatile together with the double-checked lock in getInstance ensures that only one instance
     * is built and that it is seen fully constructed.
     */
    private static volatile DownloadConfigManager instance;
    private HashMap<String, List<LoadFileInfo>> configMap = new HashMap<>();

    public static DownloadConfigManager getInstance() {
        if (instance == null) {
            synchronized (DownloadConfigManager.class) {
                if (instance == null) {
                    instance = new DownloadConfigManager();
                }
            }
        }
        return instance;
    }

    private DownloadConfigManager() {
        loadConfig();
    }

    /**
     * Returns null for unknown keys, for keys whose array was empty, and for every key if parsing
     * failed.
     */
    public List<LoadFileInfo> getFileInfos(String key) {
        return configMap.get(key);
    }

    private void loadConfig() {
        try {
            final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/360docker/";
            File root = new File(rootPath);
            // mkdir creates just the last directory level, and its result is not checked.
            if (!root.exists()) { //initialize
                root.mkdir();
            }
            InputStream is = ConfigStreams.openStream(DockerApplication.getAppContext(), "file_download_config.dat");
            String json = IoUtils4.readString(is);

            JSONObject dataObject = new JSONObject(json);
            Iterator<String> keys = dataObject.keys();
            while(keys.hasNext()){
                String key = keys.next();
                JSONArray fileInfos = dataObject.getJSONArray(key);
                List<LoadFileInfo> list = new ArrayList<>();
                for (int i = 0; i < fileInfos.length(); i++) {
                    final JSONObject fileInfo = fileInfos.getJSONObject(i);
                    final String fileName = fileInfo.optString("name");
                    final String fileUrl = fileInfo.optString("url");
                    final String fileMd5 = fileInfo.optString("md5");
                    final long size = fileInfo.optLong("size");
                    final String version = fileInfo.optString("version");
                    // The File's string form has no trailing slash, so a name "a.apk" yields the
                    // directory path + "/a.apk".
                    final String path = root + File.separator + fileName;
                    list.add(new LoadFileInfo(fileName, path, fileUrl, fileMd5, 0, size, version, null, null, false));
                }
                // Keys with empty arrays are not stored.
                if (list.size() > 0) {
                    configMap.put(key, list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
