/*
 * Wraps the remote IDockerPersistentStorage service, which is found through DockerClient under the
 * name "persistent", and sends each call with the default vuid. Every method catches
 * RemoteException and falls back instead of throwing: -1 for the int and long calls, null for
 * loadData, false for isRunning, and nothing for the void calls.
 */
package com.dralerio.droidplugin.client;

import android.os.IBinder;
import android.os.RemoteException;

import lanrovex.IDockerPersistentStorage;

public class PersistentServiceClient {

    /**
     * Set only after a non-null binder was found, so a failed lookup is tried again on the next
     * getInstance call.
     */
    private static volatile PersistentServiceClient instance;

    private final IDockerPersistentStorage service;

    /**
     * Built from the queried binder and cached once the binder is available; a null binder yields
     * an uncached wrapper whose calls throw NullPointerException.
     */
    public static PersistentServiceClient getInstance() {
        synchronized (PersistentServiceClient.class) {
            if (instance == null) {
                IBinder binder = DockerClient.getInstance().queryService("persistent");
                PersistentServiceClient client = new PersistentServiceClient(IDockerPersistentStorage.Stub.asInterface(binder));
                if (binder == null) {
                    return client;
                }
                instance = client;
            }
            return instance;
        }
    }

    private PersistentServiceClient(IDockerPersistentStorage service) {
        this.service = service;
    }

    public int saveData(byte[] data) {
        try {
            return service.writeData(data, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        // -1 marks a failed remote write.
        return -1;
    }

    public byte[] loadData() {
        try {
            return service.readData(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        // On failure this returns null, which looks the same as a null result from the service.
        return null;
    }

    public void clearData() {
        try {
            service.remove(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
    }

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
        // -1 marks a failed remote call.
        return -1;
    }

    public void setFlag(boolean providing) {
        try {
            service.setFlag(providing, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
    }

    /**
     * Returns the isEnabled result, or false if the remote call fails.
     */
    public boolean isRunning(){
        try {
            return service.isEnabled(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
        }
        return false;
    }
}
