/*
 * Returns an IBinder for a requested binder class. In the process where
 * MainProvider.mIsServiceProcess is true, it creates each class once through its no-arg
 * constructor and caches it. In any other process it asks the provider for the binder with a
 * content query and unwraps it from the cursor extras. Any failure gives null, and getBinder is
 * synchronized so the cache and the URI are each built once.
 */
package com.qihoo360.newssdk.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.magic.notify.ParcelBinder;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class BinderManager {
    private static final String TAG = "BinderManager";

    private static ConcurrentHashMap<Class<? extends IBinder>, IBinder> sServices;
    private static HashSet<Class<? extends IBinder>> sBinderClazzs = new HashSet<Class<? extends IBinder>>(10);
    static {
        sBinderClazzs.add(BnDownLoad.class);
    }

    private static Uri SERVER_CHANNEL_URI = null;

    public static synchronized IBinder getBinder(Context context, Class<? extends IBinder> clazz) {
        if (MainProvider.mIsServiceProcess) {
            if (sServices == null) {
                sServices = new ConcurrentHashMap<Class<? extends IBinder>, IBinder>(10);
            }

            IBinder iBinder = sServices.get(clazz);
            // A failed newInstance caches nothing and returns null, so the next call tries again.
            if (iBinder == null) {
                try {
                    iBinder = clazz.newInstance();
                    sServices.put(clazz, iBinder);
                } catch (Exception e) {
                }
            }

            return iBinder;
        }else {
            Cursor c = null;
            try {
                if(SERVER_CHANNEL_URI == null){
                    StringBuilder sb = new StringBuilder();
                    sb.append(context.getPackageName());
                    sb.append(".newssdk.net.mainprovider");
                    SERVER_CHANNEL_URI = Uri.parse("content://" + sb.toString() + "/severbinder");
                }
            	
                // The service process hands the binder back in the cursor extras
                c = context.getContentResolver().query(SERVER_CHANNEL_URI, null, clazz.getName(), null, null);
                Bundle b = c.getExtras();
                // The class loader is set so ParcelBinder can be unparcelled from the extras. A
                // null cursor, null extras or a missing entry throws, and the exception is
                // swallowed, giving null.
                b.setClassLoader(ParcelBinder.class.getClassLoader());
                ParcelBinder parcelBinder = b.getParcelable("binderholder");
                return parcelBinder.getBinder();
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }
}
