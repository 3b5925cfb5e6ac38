/*
 * Builds a list of plug-ins from a bundled JSON asset and from jar files in the app's files
 * directory. It then checks each entry against any existing install record, dropping some,
 * reinstalling others, and dropping any whose install fails. The resulting list answers name and
 * package lookups and drives queryBinder, which resolves a plug-in's content provider and reads a
 * binder from a query. The lookups find nothing until loadPlugins has run.
 */
package com.qihoo.plugin;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginLoader {
    private static PluginLoader instance;
    /**
     * Built-in entries are added before jar files and duplicates are not merged, so lookups that
     * return the first match favour the built-in entry.
     */
    private final List<PluginInfo> plugins = new ArrayList<PluginInfo>();
    private PluginLoader() {
    }
    public static PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }
    /**
     * Any exception from initPlugins is printed and swallowed, leaving whatever entries were
     * already added or removed.
     */
    public synchronized void loadPlugins() {
        try {
            initPlugins();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    private void initPlugins() {
    	Log.i("PluginLoader", "start init");
        PluginApplication appCon = PluginApplication.getAppContext();

        loadBuiltinPlugins(appCon);
        loadInstalledPlugins(appCon);
        // Walking backwards lets entries be removed by index without skipping the next one.
        for (int i=plugins.size()-1; i>=0; i--) {
            PluginInfo info = plugins.get(i);
            boolean bshouldInstall;
            Log.i("PluginLoader", "init " + info.pluginName);
            // Install is the default, and it stays true when the plug-in directory or its record
            // file does not exist.
            bshouldInstall = true;
            File pluginRoot = new File(com.dralerio.droidplugin.core.e.a(appCon), info.packageName);
            if (pluginRoot.exists()) {
                File appinfoFile = new File(com.dralerio.droidplugin.core.e.g(appCon, 0, info.packageName));
                if (appinfoFile.exists()) {
                    // When field a of the record read by helper.j.a is not 3, the entry is dropped
                    // without reinstalling; only the value 3 goes on to the base APK check.
                    if (com.dralerio.helper.j.a(appinfoFile).a != 3) {
                        bshouldInstall = false;
                        plugins.remove(i);
                    } else {
                        File baseApkFile =  new File(com.dralerio.droidplugin.core.e.f(appCon, 0, info.packageName));
                        if (baseApkFile.exists()) {
                            PluginInfo base = PluginInfo.fromApkPath(baseApkFile.getAbsolutePath());
                            // Reinstall follows when the base APK cannot be parsed or
                            // shouldReplace ranks it below this entry; otherwise the entry takes
                            // the installed package name and versions. If the base APK file is
                            // absent, install stays true.
                            if (base == null || shouldReplace(base, info)) {
                            	bshouldInstall = true;
                            } else {
                            	bshouldInstall = false;
                            	info.updateFrom(base);
                            }
                            // Set whether or not a reinstall follows, so it always names the base
                            // APK path checked here.
                            info.installedPath = baseApkFile.getAbsolutePath();
                        }
                    }
                }
            }
            
            if (bshouldInstall) {
    			Log.i("PluginLoader", "install " + info.pluginName);
                if (!installPlugin(appCon, info, pluginRoot)) {
    				Log.e("PluginLoader", "install fail " + info.pluginName);
                    plugins.remove(i);
                }
            }
        }
    }
    
    /**
     * Copies the plug-in bytes to "<package>.apk" in the cache directory, calls pm.e.d().m for the
     * package, then passes the copy to pm.i.a. The temporary copy is deleted in every outcome, and
     * any exception counts as failure.
     */
    private boolean installPlugin(Context appCon, PluginInfo info, File pluginRoot) {
        boolean succ = false;
        File src = new File(appCon.getCacheDir(), info.packageName + ".apk");
        InputStream assetInput = null;
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(src);
            assetInput = info.openStream();
            com.dralerio.droidplugin.utils.g.a(assetInput, fileOutput);
            com.dralerio.droidplugin.pm.e.d().m(info.packageName, 0);
            int result = com.dralerio.droidplugin.pm.i.a(src.getAbsolutePath(), 0, null, 3, 0);
        	Log.i("PluginLoader", "install plugin result: " + result);
			// 1 means the package was installed
			if (result == 1) {
				succ = true;
			} else {
				succ = false;
			}
        } catch (Exception e) {
            e.printStackTrace();
            succ = false;
        } finally {
            com.dralerio.droidplugin.utils.g.a(fileOutput);
            com.dralerio.droidplugin.utils.g.a(assetInput);
        	if (src.exists()) {
        		src.delete();
        	}
        }
        return succ;
    }

    /**
     * Scans files/plugin_v5. A missing directory gives a null array and adds nothing, and
     * PluginInfo.fromFile skips files that are empty, misnamed or unparsable.
     */
    private void loadInstalledPlugins(Context appCon) {
        File pluginRoot = new File(appCon.getFilesDir(), "plugin_v5");
        File[] filesInRoot = pluginRoot.listFiles();
        if (filesInRoot != null) {
            for (File pluginJar : filesInRoot) {
                PluginInfo info = PluginInfo.fromFile(pluginJar);
                if (info != null) {
                    plugins.add(info);
                }
            }
        }
    }

    // true when the installed package differs from or is older than the given plugin
    private boolean shouldReplace(PluginInfo installedInfo, PluginInfo pluginInfo) {
        if (!TextUtils.equals(installedInfo.packageName, pluginInfo.packageName)) {
            return true;
        } else {
            // Example: installed versionCode 5 against 6 here returns true before the names are
            // looked at; 7 against 6 returns false.
            if (installedInfo.versionCode < pluginInfo.versionCode) {
                return true;
            } else if (installedInfo.versionCode > pluginInfo.versionCode) {
                return false;
            } else {
                // same versionCode; compare versionName
                int v1 = PluginUtils.parseInt(installedInfo.versionName, -1);
                int v2 = PluginUtils.parseInt(pluginInfo.versionName, -1);
                
                // Both names fall back to -1, so two names that both fail to parse compare equal
                // and go on to the hash check.
                if (v1 < v2) {
                    return true;
                } else if (v1 > v2) {
                    return false;
                } else {
                    // same versionCode and versionName; check hash
                    String v1s = installedInfo.computeHash();
                    String v2s = pluginInfo.computeHash();
                    
                    // Both hashes read the whole APKs. Two null hashes count as equal, which means
                    // no replacement.
                    if (TextUtils.equals(v1s, v2s)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Reads plugins-buildin.json as an array of objects and skips entries that fromJson rejects. A
     * missing asset is silently ignored, other errors are logged, and entries parsed before an
     * error stay in the list.
     */
    private void loadBuiltinPlugins(Context appCon) {
        InputStream assetInput = null;
        try {
            assetInput = appCon.getAssets().open("plugins-buildin.json");
            String content = PluginUtils.readString(assetInput);
            if (TextUtils.isEmpty(content)) {
                return;
            }

            JSONArray pluginsElement = new JSONArray(content);
            for (int i=0;i<pluginsElement.length();i++) {
                JSONObject pluginElement = pluginsElement.getJSONObject(i);
                PluginInfo info = PluginInfo.fromJson(pluginElement);
                if (info != null) {
                    plugins.add(info);
                }
            }
        } catch (FileNotFoundException fnfEx) {
            // no built-in plugin list
        } catch (Exception ex) {
            Log.d("PluginLoader", ex.getMessage(), ex);
        } finally {
            com.dralerio.droidplugin.utils.g.a(assetInput);
        }
    }

    /**
     * Linear scan where the first match wins; a null name matches an entry whose pluginName is
     * null.
     */
    public String getPackageName(String pluginName) {
        for (PluginInfo p : plugins) {
            if (TextUtils.equals(pluginName, p.pluginName)) {
                return p.packageName;
            }
        }
        return null;
    }

    public boolean hasPluginName(String pluginName) {
        for (PluginInfo p : plugins) {
            if (TextUtils.equals(pluginName, p.pluginName)) {
                return true;
            }
        }
        return false;
    }
    public boolean hasPackageName(String packageName) {
        for (PluginInfo p : plugins) {
            if (TextUtils.equals(packageName, p.packageName)) {
                return true;
            }
        }
        return false;
    }
    public IBinder queryBinder(String pluginName, String key, String process) {
        if (TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(key)) {
            return null;
        }

        Context ctx = PluginApplication.getAppContext();

        String packageName = getPackageName(pluginName);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        String actionName = packageName + ".lanrovex.plugin.i";
        try {
            ProviderInfo info = com.dralerio.droidplugin.pm.e.d().a(-2, actionName, 0, 0);
            if (info == null) {
                return null;
            }
            ProviderInfo pluginInfo = com.dralerio.droidplugin.pm.e.d().a(new com.dralerio.droidplugin.pm.f(info), actionName, 0);
            if (pluginInfo == null) {
                return null;
            }
            Uri uri = Uri.parse("content://" + pluginInfo.authority + "?" + "TargetAuthority=" + actionName);
            // The projection carries the key and process rather than column names, and a null
            // process is passed through unchanged.
            Cursor cursor = ctx.getContentResolver().query(uri, new String[] {
                    key,
                    process,
            }, null, null, null);

            if (cursor == null) {
                return null;
            }

            IBinder binder = PluginBinderCursor.getBinder(cursor);
            cursor.close();
            return binder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onPackageChanged(String packageName) {
    }

    /**
     * True only for a direct child of files/plugin_v5 whose name matches the jar pattern; the file
     * need not exist.
     */
    public static boolean isInPluginDir(String fileName) {
        File f = new File(fileName);
        File parent = f.getParentFile();
        File pluginDir = new File(PluginApplication.getAppContext().getFilesDir(), "plugin_v5");
        if (pluginDir.equals(parent) && PluginInfo.isPluginFile(f)) {
            return true;
        } else {
            return false;
        }
    }
}
