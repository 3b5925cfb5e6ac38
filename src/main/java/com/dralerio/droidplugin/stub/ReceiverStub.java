package com.dralerio.droidplugin.stub;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.PendingResultInfo;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.utils.SecExtraUtil;

import java.lang.reflect.Field;

import lanrovex.IntentRef;
import lanrovex.PluginIntent;

public class ReceiverStub extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        prepareReceiver(context, intent);
    }

    private void prepareReceiver(Context context, Intent intent) {
        Log.i("BaseReceiverStub", "receiverPrepare");
        try {
            Intent targetIntent = (Intent) SecExtraUtil.getParcelableExtra(intent, "com.dralerio.droidplugin.OldIntent");
            if (targetIntent != null) {
                if (targetIntent.getAction() == null || targetIntent.getAction().equalsIgnoreCase("")) {
                    Log.i("BaseReceiverStub", "targetIntent:" + targetIntent.toString());
                }

                Log.i("BaseReceiverStub", "targetIntent.action=" + (targetIntent.getAction() != null ? targetIntent.getAction() : "null"));
                String packageName = intent.getStringExtra("com.dralerio.droidplugin.target.receiver.packagename");
                String className = intent.getStringExtra("com.dralerio.droidplugin.peceiver");
                String processName = intent.getStringExtra("com.dralerio.droidplugin.target.receiver.processname");
                String stubProcessName = intent.getStringExtra("com.dralerio.droidplugin.stub.receiver.processname");
                PendingResultInfo info = (PendingResultInfo) intent.getParcelableExtra("com.dralerio.droidplugin.broadcast.param");
                ActivityInfo activityInfo = (ActivityInfo) intent.getParcelableExtra("target_info");
                int userId = intent.getIntExtra("USER_ID", 0);
                if (!PluginManagerClient.getInstance().isPackageDisabled(packageName, userId)) {
                    ComponentName componentName = new ComponentName(packageName, className);
                    if (activityInfo == null) {
                        activityInfo = PluginManagerClient.getInstance().getReceiverInfo(componentName, 0, userId);
                    }

                    Log.i("BaseReceiverStub", "receiverPrepare OK packageName:%s  receiverName:%s, stubProcessName:%s  targetProcessName:%s", new Object[]{packageName, className, stubProcessName, processName});
                    if (PluginProcessManager.prepareProcess(context, intent.getIntExtra("target_vuid", -1), packageName, processName) && TextUtils.equals(processName, PluginClient.getProcessName())) {
                        ClassLoader classLoader;
                        if (activityInfo != null) {
                            if (componentName.getClassName().startsWith(".")) {
                                targetIntent.setClassName(componentName.getPackageName(), componentName.getPackageName() + componentName.getClassName());
                            }

                            classLoader = PluginProcessManager.getPluginClassLoader(componentName.getPackageName());
                            this.attachClassLoader(targetIntent, classLoader);
                            this.attachClassLoader(intent, classLoader);
                            Log.i("BaseReceiverStub", "receiverPrepare  start process targetProcessName:%s", new Object[]{processName});
                        } else {
                            Log.i("BaseReceiverStub", "receiverPrepare  process already run");
                            classLoader = PluginProcessManager.getPluginClassLoader(componentName.getPackageName());
                        }

                        if (classLoader != null) {
                            BroadcastReceiver target = (BroadcastReceiver)classLoader.loadClass(className).newInstance();
                            Field pendingResultField = null;
                            PendingResultInfo oldPendingResult = null;
                            BroadcastReceiver.PendingResult pendingResult = null;
                            // Hand this stub's pending result to the plugin receiver
                            if (info != null) {
                                try {
                                    pendingResultField = BroadcastReceiver.class.getDeclaredField("mPendingResult");
                                    if (pendingResultField != null) {
                                        pendingResultField.setAccessible(true);
                                        pendingResult = (BroadcastReceiver.PendingResult)pendingResultField.get(this);
                                        if (pendingResult != null) {
                                            oldPendingResult = new PendingResultInfo(pendingResult);
                                            info.mToken = oldPendingResult.mToken;
                                            PendingResultInfo.SetPendingResult(pendingResult, info);
                                            pendingResultField.set(target, pendingResult);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Application application = PluginProcessManager.getOrCreateApplication(packageName);
                            if (application != null) {
                                target.onReceive(application, PluginIntent.setClassLoaderForIntent(targetIntent, classLoader));
                            }

                            // Restore the stub's own pending result afterwards
                            if (info != null && pendingResultField != null) {
                                try {
                                    if (pendingResultField.get(target) == null) {
                                        pendingResultField.set(this, null);
                                    } else if (pendingResult != null) {
                                        PendingResultInfo.SetPendingResult(pendingResult, oldPendingResult);
                                        pendingResultField.set(this, pendingResult);
                                    }
                                } catch (Exception e) {
                                    Log.e("BaseReceiverStub", "Error: " + e.getMessage());
                                }
                            }
                        }
                    } else {
                        Log.e("BaseReceiverStub", "Error: Run in wrong stub!!!");
                    }
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } else {
                Log.e("BaseReceiverStub", "receiverPrepare targetIntent==null");
            }
        } catch (Exception e) {
            Log.e("BaseReceiverStub", "receiverPrepare FAIL", e, new Object[0]);
        }

    }

    private void attachClassLoader(Intent intent, ClassLoader classLoader) {
        try {
            Bundle mExtras = IntentRef.mExtras.get(intent);
            if (mExtras != null) {
                mExtras.setClassLoader(classLoader);
            } else {
                Bundle newExtras = new Bundle();
                newExtras.setClassLoader(classLoader);
                IntentRef.mExtras.set(intent, newExtras);
            }
        } catch (Exception e) {
            Log.e("BaseReceiverStub", "Error: " + e.getMessage());
        } finally {
            intent.setExtrasClassLoader(classLoader);
        }

    }

    /**
     * The receiver slots of the stub processes, one per ":Plugin<n>" process in the manifest, as
     * ServiceStub's. Only the class name differs; ReceiverStub holds all the behaviour.
     */
    public static class P0 extends ReceiverStub {
    }

    public static class P1 extends ReceiverStub {
    }

    public static class P2 extends ReceiverStub {
    }

    public static class P3 extends ReceiverStub {
    }

    public static class P4 extends ReceiverStub {
    }

    public static class P5 extends ReceiverStub {
    }

    public static class P6 extends ReceiverStub {
    }

    public static class P7 extends ReceiverStub {
    }

    public static class P8 extends ReceiverStub {
    }

    public static class P9 extends ReceiverStub {
    }
}
