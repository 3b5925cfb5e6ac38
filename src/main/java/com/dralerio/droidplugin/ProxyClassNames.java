/*
 * Holds fully qualified names of the proxy and bridge classes, computed once when the class loads,
 * plus two mutable static flags with their defaults.
 */
package com.dralerio.droidplugin;

import com.dopen.bridge.PendingIntentActivityBridge;
import com.dopen.bridge.PendingIntentReceiverBridge;
import com.dopen.bridge.PendingIntentServiceBridge;
import com.dralerio.droidplugin.service.proxy.DockerJobProxy;
import com.dralerio.droidplugin.service.proxy.ShortcutProxy;

public class ProxyClassNames {
    public static final String dockerJobProxyClass;
    public static final String receiverBridgeClass;
    public static final String serviceBridgeClass;
    public static final String activityBridgeClass;
    public static final String shortcutProxyClass;

    /**
     * Plain public flags; nothing in this class reads or changes them.
     */
    public static boolean enabled = true;
    public static boolean verbose = false;

    static {
        // Names come from Class.getName, so they follow any rename or move of these classes
        // instead of being fixed strings.
        dockerJobProxyClass = DockerJobProxy.class.getName();
        receiverBridgeClass = PendingIntentReceiverBridge.class.getName();
        serviceBridgeClass = PendingIntentServiceBridge.class.getName();
        activityBridgeClass = PendingIntentActivityBridge.class.getName();
        shortcutProxyClass = ShortcutProxy.class.getName();
    }
}
