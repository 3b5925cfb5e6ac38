package com.qihoo360.mobilesafe.charge.plugin.utils;

import android.content.BroadcastReceiver;

/**
 * Type of the plug-in package receiver PluginReceiverManager unregisters; this build registers
 * none.
 */
public abstract class PackageReceiver extends BroadcastReceiver {
}
