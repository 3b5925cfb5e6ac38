/*
 * Delivers messages to a receiver held only through a weak reference, so a queued message does not
 * keep the receiver reachable; once it is collected, messages are dropped.
 */
package com.qihoo360.newssdk.video.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<IWeakHandleMsg> msgRef;

    public WeakHandler(IWeakHandleMsg msg) {
        super();
        this.msgRef = new WeakReference<IWeakHandleMsg>(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any exception thrown by the receiver is swallowed, and Handler's own handleMessage still
        // runs afterwards.
        try {
            if (this.msgRef == null) {
                return;
            }
            IWeakHandleMsg m = this.msgRef.get();
            if (m == null) {
                return;
            }
            m.handleMsg(msg);

        } catch (Exception e) {
        }

        super.handleMessage(msg);
    }

    public interface IWeakHandleMsg {
        void handleMsg(Message msg);
    }
}
