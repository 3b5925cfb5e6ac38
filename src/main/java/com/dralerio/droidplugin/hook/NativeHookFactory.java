package com.dralerio.droidplugin.hook;

import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DexPatch;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginConfig;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.utils.ProcessChecker;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.report.MSReporter;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import lanrovex.BroadcastFilterConfig;

/**
 * Loading the two native libraries in the static block guarantees every native method below is
 * bound before its first call.
 */
public class NativeHookFactory {
    static {
        System.loadLibrary("substrate");
        System.loadLibrary("docker-jni-1.5");
    }

    private static String simpleName = NativeHookFactory.class.getSimpleName();

    public static void nativeHookSetup(String processName) {
        native_setup(processName);
    }

    public static void initDex2OatPath(DexPatch config) {
        native_setup_dexPatch(DexPatch.getDexPatchPaths(config));
    }

    /**
     * Each framework method has a different native_setup signature across platform releases. A
     * failed lookup returns false, so the next known signature is tried in turn.
     */
    public static void HookNativeSetup() {
        if (!nativeHook(MediaRecorder.class, "native_setup",
                new Class[]{Object.class, String.class, String.class})) {
            nativeHook(MediaRecorder.class, "native_setup", new Class[]{Object.class, String.class});
        }

        if (!nativeHook(AudioRecord.class, "native_setup",
                new Class[]{Object.class, Object.class, int.class,
                        int.class, int.class, int.class, int.class
                        , int[].class, String.class})) {
            nativeHook(AudioRecord.class, "native_setup",
                    new Class[]{Object.class, Object.class, int[].class,
                            int.class, int.class, int.class, int.class
                            , int[].class, String.class, long.class});
        }
        if (!nativeHook(Camera.class, "native_setup", new Class[]{Object.class, int.class,
                int.class, String.class})) {
            if (!nativeHook(Camera.class, "native_setup", new Class[]{Object.class, int.class,
                    String.class})) {
                // Both boolean-suffixed Camera variants are tried unconditionally, since at most
                // one can exist on a given release.
                nativeHook(Camera.class, "native_setup", new Class[]{Object.class, int.class,
                        int.class, String.class, boolean.class});
                nativeHook(Camera.class, "native_setup", new Class[]{Object.class, int.class,
                        String.class, boolean.class});
            }
        }
        nativeHook(AudioRecord.class, "native_check_permission", new Class[]{String.class});

        // getCallingUid is left unhooked on API 17 to 20 inclusive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {

        } else {
            nativeHook(Binder.class, "getCallingUid", new Class[]{});
        }
    }

    /**
     * Hooks only when the method is really native; any reflection failure is logged and ignored.
     */
    public static void HookGetCallingUid() {
        try {
            Method m = Binder.class.getDeclaredMethod("getCallingUid");
            m.setAccessible(true);
            int modifiers = m.getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                HookGetCallingUid(Binder.class, m.getName(), methodDesc(m), m);
            }
        } catch (Throwable e) {
            Log.e("NativeHook", e.getMessage());
        }
    }

    /**
     * Returns true only when the method exists and is native. A missing method or a non-native one
     * returns false, which lets callers fall back to another signature.
     */
    public static boolean nativeHook(Class<?> clz, String name, Class[] args) {
        try {
            Method method = clz.getDeclaredMethod(name, args);
            method.setAccessible(true);
            int modifiers = method.getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                Log.i("native_hook", "className -->" + clz + "  " + name);
                nativeHookMethod(clz, method.getName(), methodDesc(method), method);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * From API 23 the parameter list of the dex-open method differs, so it is found by name alone
     * and the first overload wins. Older releases look up the exact (String, String, int) form.
     */
    public static boolean hookDexFile() {
        Method openDexs = null;
        // The native method is named openDexFileNative from API 19 and openDexFile before.
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "openDexFileNative" : "openDexFile";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Method[] tableMethods = DexFile.class.getDeclaredMethods();
                for (Method classMethod : tableMethods) {
                    if (classMethod.getName().equals(name)) {
                        openDexs = classMethod;
                        break;
                    }
                }
            } else {
                openDexs = DexFile.class.getDeclaredMethod(name, String.class, String.class, int.class);
            }
            if (openDexs == null) {
                return false;
            }
            openDexs.setAccessible(true);
            int modifiers = openDexs.getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                nativeHookDexFile(DexFile.class, name, methodDesc(openDexs), openDexs);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a JNI signature, e.g. (int[], String) returning void gives ([ILjava/lang/String;)V. A
     * null method gives null.
     */
    static String methodDesc(Method m) {
        if (m == null)
            return null;
        Class[] params = m.getParameterTypes();

        StringBuffer sb = new StringBuffer();
        sb.append('(');
        for (int i = 0; i < params.length; i++) {
            appendTypeDescriptor(sb, params[i]);
        }
        sb.append(')');
        appendTypeDescriptor(sb, m.getReturnType());

        return sb.toString();
    }

    /**
     * Arrays loop, adding one '[' per dimension before the component type. Any primitive not
     * listed explicitly (only long remains) maps to 'J'.
     */
    private static void appendTypeDescriptor(StringBuffer sb, Class c) {
        while (true) {
            if (c.isPrimitive()) {
                char s;
                if (c == int.class) {
                    s = 'I';
                } else if (c == void.class) {
                    s = 'V';
                } else if (c == boolean.class) {
                    s = 'Z';
                } else if (c == byte.class) {
                    s = 'B';
                } else if (c == char.class) {
                    s = 'C';
                } else if (c == short.class) {
                    s = 'S';
                } else if (c == double.class) {
                    s = 'D';
                } else if (c == float.class) {
                    s = 'F';
                } else {
                    s = 'J';
                }
                sb.append(s);
                break;
            } else if (c.isArray()) {
                sb.append('[');
                c = c.getComponentType();
            } else {
                // Nested class names keep their '$', since only dots are converted to slashes.
                sb.append('L');
                String name = c.getName();
                int len = name.length();
                for (int i = 0; i < len; i++) {
                    char ch = name.charAt(i);
                    if (ch == '.') {
                        ch = '/';
                    }
                    sb.append(ch);
                }
                sb.append(';');
                break;
            }
        }
    }

    public static native void setPluginSoDir(String dir);

    public static native void setHookEnable(boolean enable);

    public static native void installHookSpecific(String hookSpecificMethodString);

    public static native void installHookUI(String dstClass, String dstMethod, String dstSig, String srcClass, String[]
            srcMethod, int soVersion);

    public static native void installHook(String dstClass
            , String dstMethod, String dstSig, String srcClass
            , String[] srcMethod, int soVersion, int replaceMethodLength);

    public static native void nativeSymlink(String path, String sourcePath, boolean runInShell);

    public static native void nativeSetClientName(String clientName);

    public static native String nativeReplacePath(String originPath);

    public static native String nativeReplacePathBackward(String originPath);

    public static native void native_setup(String processName);

    public static native void native_setup_dexPatch(String[] dexPath);

    public static native void HookGetCallingUid(Class clz, String name, String sig, Method method);

    public static native void nativeHookDexFile(Class clz, String name, String sig, Method method);

    public static native void nativeHookMethod(Class clz, String name, String sig, Method method);

    /**
     * Called when the getCallingUid hook fires. It falls back to this process's own uid unless the
     * service is ready, a vuid exists, and the caller is another process.
     */
    public static int onGetCallingUid() {
        int uid = Process.myUid();
        int pid = Binder.getCallingPid();
        if (PluginManagerClient.getInstance().isServiceAvailable()) {
            if (DockerClient.hasVuid() && pid != Process.myPid()) {
                // The calling pid is passed where a uid parameter is expected, so the lookup is
                // keyed by pid.
                List<String> packages = PluginManagerClient.getInstance().getPackageNameByPid(pid, DockerClient.getDefaultVuid());
                if (packages != null && packages.size() != 0) {
                    int staticUid = uid;
                    // Only the last package decides the result: 90000 when its permission check
                    // differs from MY_UID, otherwise the process uid.
                    for (String pkgName : packages) {
                        int myuid = (PluginConfig.get(DockerClient.getDefaultVuid()).checkPermission(pkgName) != DockerClient.MY_UID) ? 90000 : staticUid;
                        staticUid = myuid;
                    }
                    return staticUid;
                }
            }
        }
        return uid;
    }

    public native static int nativeCheckHook();

    public static int printNLog(String log) {
        Log.i("native_hook", log);
        return 0;
    }

    /**
     * Reads the TracerPid field of /proc/<pid>/status; a value above 0 means a tracer is attached.
     * Read or parse errors return false.
     */
    private static boolean isTracerAttached() {
        /*TracerPid:	21801是进程ID号
                :表示状态之间的分隔*/
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            File f = new File("/proc/" + Process.myPid() + "/status");
            if (f.exists()) {
                fileReader = new FileReader(f);
                reader = new BufferedReader(fileReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("TracerPid")) {
                        // Assumes the field is tab-separated with the number second, e.g.
                        // "TracerPid:\t0".
                        int tracerPid = Integer.valueOf(line.split("\t")[1]);
                        if (tracerPid > 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return false;
        } finally {
            // Closing the FileReader also releases the BufferedReader, which wraps it.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    private static boolean containsPluginRoot(String dexpath) {
        if (DockerClient.getProcessName() == null || dexpath == null) return false;
        if (dexpath.contains(DockerClient.getProcessName()))
            return true;
        return false;
    }

    /**
     * True when a tracer is attached or the dex path contains the process name. apkPath is unused.
     */
    public static boolean isOverriteDexPath(String dexpath, String apkPath) {
        boolean traceAttached = isTracerAttached();
        if (!traceAttached) {
            traceAttached = containsPluginRoot(dexpath);
        }
        return traceAttached;
    }

    /**
     * Returns a rewritten path only for user id 2, paths containing base-1 under the process
     * directory, and a config process name starting with a stub app class prefix. Every other case
     * returns null.
     */
    public static String isBackForward(String dexpath) {
        if (dexpath == null || DockerClient.getProcessName() == null)
            return null;

        PluginConfig config = PluginConfig.get(DockerClient.getDefaultVuid());
        if (config == null) {
            return null;
        }

        if (config == null || config.getUserId() != 2)
            return null;

        String apk = String.format("%s/apk/base-1.apk", DockerClient.getProcessName());
        String dex = String.format("%s/dalvik-cache/base-1.dex", DockerClient.getProcessName());

        if ((apk != null && dexpath.contains(apk)) || (dex != null && dexpath.contains(dex))) {
            for (String apkPkg : BroadcastFilterConfig.STUB_APP_CLASSES) {
                if (config.getProcessName() != null && config.getProcessName().startsWith(apkPkg)) {
                    if (dexpath.contains(DockerClient.getProcessName())) {
                        // An .apk path maps to /data/app/<name>-1/base.apk. Other paths just have
                        // every "base-1" replaced by "base".
                        return dexpath.endsWith("apk") ? String.format("/data/app/%s-1/base.apk", DockerClient.getProcessName()) : dexpath.replaceAll("base-1", "base");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Plugin processes ask PluginPackageManager, while all others ask PluginPackageManager2.
     */
    public static int getPluginInstallType(String packageName, int flags) {
        if (ProcessChecker.isPluginProcess())
            return PluginPackageManager.getInstance().getInstallType(packageName, flags);
        else
            return PluginManagerClient.getInstance().getInstallType(packageName, flags);
    }

    /**
     * Passing null as the argument array looks up the no-argument hookMethod. A nativeCheckHook
     * result of 0 or less is reported with device build details.
     */
    public static void nativeHookTest() {
        NativeHookFactory.nativeHook(NativeHookTestCase.class, "hookMethod", null);

        if (NativeHookFactory.nativeCheckHook() > 0) {
            Log.d("NativeHookTestCase", "native hook success");
        } else {
            HashMap<String, String> infos = new HashMap<>();
            infos.put("brand", android.os.Build.BRAND);
            infos.put("model", android.os.Build.MODEL);
            infos.put("systemVersion", android.os.Build.VERSION.RELEASE);
            infos.put("sdk", String.valueOf(android.os.Build.VERSION.SDK_INT));
            infos.put("fingerPrint", android.os.Build.FINGERPRINT);
            MSReporter.onEvent(PluginApplication.getAppContext(), "native_hook_failed", infos);
        }
    }
}
