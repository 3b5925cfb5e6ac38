/*
 * Forwards PackageInstaller session calls from plug-in code to the PackageInstallerService
 * obtained from PluginManagerClient. Parameters and results are converted through
 * SessionParamsWrapper, SessionInfoWrapper and ParceledListSliceCompat so they can cross the
 * remote interface. Calls that create, list or watch sessions, or that uninstall, add the default
 * vuid; calls that address a session by id do not. One instance is created lazily and shared.
 */
package com.dralerio.droidplugin.client;

import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Singleton;

import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.PackageInstallerService;
import lanrovex.ParceledListSliceCompat;
import lanrovex.SessionInfoWrapper;
import lanrovex.SessionParamsWrapper;

public class PackageInstallerClient {

    /**
     * Fetched once in the constructor, so every call below goes through this same reference.
     */
    private final PackageInstallerService installer;

    private static final Singleton<PackageInstallerClient> instance = new Singleton<PackageInstallerClient>() {
        @Override
        protected PackageInstallerClient create() {
            return createInstance();
        }

        protected PackageInstallerClient createInstance() {
            return new PackageInstallerClient();
        }
    };

    public static PackageInstallerClient getInstance() {
        return instance.get();
    }

    private PackageInstallerClient() {
        installer = PluginManagerClient.getInstance().getPackageInstaller();
    }

    public int createSession(final PackageInstaller.SessionParams params, String installerPackageName) throws RemoteException {
        // The params are converted to a SessionParamsWrapper before sending. The returned int is
        // the session id that the other methods take.
        return installer.createSession(SessionParamsWrapper.create(params), installerPackageName, DockerClient.getDefaultVuid());
    }

    public void setSessionIcon(int sessionId, Bitmap icon) throws RemoteException {
        installer.setSessionIcon(sessionId, icon);
    }

    public void setSessionAppLabel(int sessionId, String appLabel) throws RemoteException {
        installer.setSessionAppLabel(sessionId, appLabel);
    }

    public void abandonSession(int sessionId) throws RemoteException {
        installer.abandonSession(sessionId);
    }

    public IPackageInstallerSession openSession(int sessionId) throws RemoteException {
        return installer.openSession(sessionId);
    }

    public PackageInstaller.SessionInfo getSessionInfo(int sessionId) throws RemoteException {
        // A null wrapper from the service is passed on as null; otherwise it is converted back to
        // a platform SessionInfo.
        SessionInfoWrapper info = installer.getSessionInfo(sessionId);
        if (info != null) {
            return info.toSessionInfo();
        }
        return null;
    }

    public Object getAllSessions() throws RemoteException {
        // The remote list is unwrapped with getList and rebuilt by ParceledListSliceCompat, so the
        // result is typed as Object.
        return ParceledListSliceCompat.create(installer.getAllSessions(DockerClient.getDefaultVuid()).getList());
    }

    public Object getSessionsForPackage(String packageName) throws RemoteException {
        return ParceledListSliceCompat.create(installer.getSessionsForPackage(packageName, DockerClient.getDefaultVuid()).getList());
    }

    public void registerCallback(IPackageInstallerCallback callback) throws RemoteException {
        // The callback is registered under the default vuid, while unregisterCallback sends no
        // vuid.
        installer.registerCallback(callback, DockerClient.getDefaultVuid());
    }

    public void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException {
        installer.unregisterCallback(callback);
    }

    public void setSessionActive(int sessionId, boolean active) throws RemoteException {
        installer.setSessionActive(sessionId, active);
    }

    public void uninstall(@NonNull String packageName, IntentSender statusReceiver) throws RemoteException {
        installer.uninstall(packageName, statusReceiver, DockerClient.getDefaultVuid());
    }
}
