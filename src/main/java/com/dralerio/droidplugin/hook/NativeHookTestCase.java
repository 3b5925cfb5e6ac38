package com.dralerio.droidplugin.hook;

/**
 * The native method NativeHookFactory.nativeHookTest hooks (nativeHook takes native methods only)
 * to see whether native hooking works on this device; nativeCheckHook then reports whether the
 * hook took.
 */
public class NativeHookTestCase {
    public static native void hookMethod();
}
