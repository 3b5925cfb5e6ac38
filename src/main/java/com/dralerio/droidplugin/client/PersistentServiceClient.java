package com.dralerio.droidplugin.client;

import android.os.IBinder;
import android.os.RemoteException;

import lanrovex.IDockerPersistentStorage;

/**
 * Thin wrapper over the "persistent" docker service keyed by the default vuid. Remote errors are
 * swallowed and return fallback values.
 */
public class PersistentServiceClient {

    private static volatile PersistentServiceClient instance;

    private final IDockerPersistentStorage service;

    /**
     * Built once on first use from the queried binder, so a null binder yields a wrapper whose
     * calls throw NullPointerException.
     */
    public static PersistentServiceClient getInstance() {
        synchronized (PersistentServiceClient.class) {
            if (instance == null) {
                IBinder binder = DockerClient.getInstance().queryService("persistent");
                instance = new PersistentServiceClient(IDockerPersistentStorage.Stub.asInterface(binder));
            }
            return instance;
        }
    }

    private PersistentServiceClient(IDockerPersistentStorage service) {
        this.service = service;
    }

    /**
     * -1 means the remote write failed.
     */
    public int saveData(byte[] data) {
        try {
            return service.writeData(data, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        return -1;
    }

    public byte[] loadData() {
        try {
            return service.readData(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        return null;
    }

    public void clearData() {
        try {
            service.remove(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
    }

    /**
     * The service result is discarded; this always returns -1.
     */
    public int stop() {
        try {
            service.getStatus(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        return -1;
    }

    public long getLastTime() {
        try {
            return service.getTimestamp(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        return -1;
    }

    public void setFlag(boolean providing) {
        try {
            service.setFlag(providing, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
    }

    /**
     * The isEnabled result is discarded; this always returns false.
     */
    public boolean isRunning(){
        try {
            service.isEnabled(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        return false;
    }
}
