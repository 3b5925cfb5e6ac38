package com.dralerio.droidplugin.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The binder a process hands to the plug-in manager so the server can reach it. */
public interface IPluginClient extends IInterface {

    abstract class PluginClientStub extends Binder implements IPluginClient {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.client.IPluginClient";

        public PluginClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPluginClient) {
                return (IPluginClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPluginClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
