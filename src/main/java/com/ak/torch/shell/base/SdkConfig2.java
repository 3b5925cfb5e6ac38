package com.ak.torch.shell.base;

public final class SdkConfig2 {
    /**
     * 代码版本号
     */
    public static final String sdkVersion = "1.4";
    /**
     * SP 文件名称
     */
    public static final String prefsName = "torch_sdk_config";
    /**
     * SP SDK 版本号对应 Key
     */
    public static final String sdkVersionKey = "sdkv";
    /**
     * 锁文件名称
     */
    public static final String lockerFileName = "locker";
    /**
     * 新版本内核 Jar 文件名称
     */
    public static final String newCoreJarName = "newcore.jar";
    /**
     * 【固定】最新版本内核 Jar 文件名称
     */
    public static final String finalCoreJarName = "finalcore.jar";
    /**
     * 默认 Asset 目录内核 Jar 文件名称
     */
    public static final String defaultCoreJarName = "tcore.jar";
    /**
     * 默认 Asset 目录内核 Jar 文件大小 SP KEY
     */
    public static final String defaultCoreSizeKey = "loadeddefaultcoresize_" + sdkVersion;
    /**
     * 默认 Asset 目录内核 Jar 动态开关 SP KEY
     */
    public static final String defaultCoreSwitchKey = "default_core_switch";
    /**
     * core  文件夹路径
     */
    public static final String coreDir = "torch/core/";
    /**
     * opt  文件夹路径
     */
    public static final String optDir = "torch/opt/";
    /**
     * 是否打印日志
     */
    public static boolean debugEnabled = true;
    /**
     * 开发者 APPKEY
     */
    public static String appKey = "";
    /**
     * 内核 Jar 中桥梁类的完整类名
     */
    public static final String bridgeClassName = "com.ak.torch.core.bridge.Core";
}
