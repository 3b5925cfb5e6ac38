/*
 * Dispatches broadcasts whose action starts with "receiver_magic". The rest of the action is
 * looked up in a map supplied through setItems, and the matching NotifyItem gets onUserClick.
 */
package com.qihoo.magic.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import unnamed.NotifyItem;

public class NdReceiver extends BroadcastReceiver {
    /**
     * Stored by reference, so later changes to the caller's map affect lookups. It is null until
     * setItems runs, and broadcasts before then are ignored.
     */
    private HashMap<String, NotifyItem> listeners;
    private final int prefixLength = "receiver_magic".length();

    public void setItems(HashMap<String, NotifyItem> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Example: "receiver_magicclean" yields the key "clean". An action equal to the bare
            // prefix fails the length check and is dropped.
            if (action != null && action.length() > prefixLength && action.startsWith("receiver_magic")) {
                action = action.substring(prefixLength);
                if (listeners != null) {
                    NotifyItem item = listeners.get(action);
                    if (item != null) {
                        item.onUserClick();
                    }
                }
            }
        }
    }
}
