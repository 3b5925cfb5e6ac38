/*
 * Forwards every handled message to a MessageCallback held through a WeakReference, so that the
 * handler does not keep the callback alive; once the callback has been collected, messages are
 * silently dropped.
 */
package com.qihoo360.chargescreensdk.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import unnamed.MessageCallback;

public class CommonHandler extends Handler{
	
    public static enum Msg {
        MSG_1,
        MSG_2,
        MSG_3,
        MSG_4,
        MSG_5,
        MSG_6,
        MSG_7,
        MSG_8,
    }
    
	private final WeakReference<MessageCallback> listenerRef;
	
	public CommonHandler(MessageCallback listener){
		super();
		this.listenerRef = new WeakReference<MessageCallback>(listener);
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (listenerRef.get() != null){
			listenerRef.get().onMessage(msg);
		}
	}

}
