/*
 * Keeps a local model of activity tasks for plugin activities so that launch flags, caller lookups
 * and running-task listings can be adjusted. A launch first goes through prepareLaunch or
 * tryUpdateMatchStack, which store a pair task and a pending result keyed by the launched
 * component and return the intent flags to use. When the activity is actually created,
 * addNodeToStack consumes that pair task, places the record in a task and binds the pending result
 * to the new token. removeNodeFromStack and removeNodesByPid undo this as activities or processes
 * go away, and the launch and node methods are synchronized on the instance.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.IPluginClient;
import com.dralerio.helper.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ActivityStack {
    private final PluginResolver resolver;
    /**
     * Keyed by the component about to be launched and holding the launcher's token and intent
     * until addNodeToStack pops it; whether an entry exists decides if the new record joins an
     * existing task.
     */
    private final Map<ComponentName, PairTask> pairTasks = new HashMap<>(1);
    /**
     * Maps a recorded activity's token to the token and request code of the activity that started
     * it for a result.
     */
    private final Map<IBinder, ResultRecord> tokenResults = new HashMap<>(1);
    /**
     * Results registered at launch time that are not yet tied to a token; bindPendingResult moves
     * them into tokenResults.
     */
    private final List<PendingResult> pendingResults = new ArrayList<>(1);
    /**
     * Newest task sits at index 0 because tasks are added with push, so every front-to-back search
     * prefers the most recently created task.
     */
    private final LinkedList<TaskRecord> stacks = new LinkedList<>();
    private final int userId;
    private final Context context;
    /**
     * Set only by setPreventForwardResult and cleared by removeTokenResult when the activity
     * awaiting the result is removed.
     */
    private PreventForwardRecord preventForwardRecord;
    /**
     * Task of the most recently added activity; it is not cleared when that task empties.
     */
    private TaskRecord currentStack;
    /**
     * Set by prepareLaunch and cleared by the next addNodeToStack, so it is non-null only while a
     * launch is in flight.
     */
    private ForwardPair forwardPair;

    ActivityStack(PluginResolver resolver, Context context, int userId) {
        this.context = context;
        this.resolver = resolver;
        this.userId = userId;
    }

    int getCurrentTaskId() {
        // -1 means no activity has been added yet.
        return currentStack != null ? currentStack.taskId : -1;
    }

    String getTopPackageName() {
        // Returns the package of the current task's base activity, not its top activity.
        return currentStack == null ? null : currentStack.baseActivity.getPackageName();
    }

    /**
     * 处理activity的登记
     */
    private void addPendingResult(IBinder activityToken, ComponentName componentName, int requestCode) {
        pendingResults.add(new PendingResult(activityToken, componentName, requestCode));
    }


    /**
     * 绑定已经准备好数据的activityResult
     */
    private void bindPendingResult(IBinder activityToken, ComponentName componentName) {
        // Only the first pending result for the component is bound, so two outstanding requests
        // for the same component are consumed in the order they were registered.
        if (pendingResults.size() != 0) {
            Iterator<PendingResult> iterator = pendingResults.iterator();
            while (iterator.hasNext()) {
                PendingResult pendingResult = iterator.next();
                if (pendingResult.componentName.equals(componentName)) {
                    tokenResults.put(activityToken, new ResultRecord(pendingResult.token, pendingResult.requestCode));
                    // Removing through the list while iterating is followed straight away by
                    // break, so the iterator is never advanced again.
                    pendingResults.remove(pendingResult);
                    break;
                }
            }
        }
    }

    /**
     * 删除已经绑定的activityResult
     */
    private void removeTokenResult(IBinder activityToken) {
        if (tokenResults.containsKey(activityToken)) {
            tokenResults.remove(activityToken);
        }
        // Identity comparison: the record is dropped when the activity that was to receive the
        // preserved result is destroyed.
        if (preventForwardRecord != null && preventForwardRecord.result.token == activityToken) {
            preventForwardRecord = null;
        }
    }

    /**
     * getCallingActivity getCallingPackage
     */
    ComponentName getComponentByToken(IBinder activityToken) {
        // Example: A (token tA) starts B with request code 5, so tokenResults maps tB to (tA, 5);
        // this then scans every task for tA and returns A's component, or null once A's record is
        // gone.
        ComponentName componentName = null;
        ResultRecord resultRecord = tokenResults.get(activityToken);
        if (resultRecord == null) {
            return componentName;
        }
        IBinder token = resultRecord.token;
        if (token != null) {
            for (int i = 0, N = stacks.size(); i < N; i++) {
                TaskRecord taskRecord = stacks.get(i);
                Iterator<ActivityRecord> iterator = taskRecord.records.iterator();
                while (iterator.hasNext()) {
                    ActivityRecord activityRecord = iterator.next();
                    // Tokens are compared by identity, which matches the binder objects stored
                    // when records were added.
                    if (token == activityRecord.token) {
                        return new ComponentName(activityRecord.targetInfo.packageName, activityRecord.targetInfo.name);
                    }
                }
            }
        }
        return componentName;
    }

    /**
     * 根据activityToken获取caller的activity,如果caller已经被销毁，可能找不到
     */
    ActivityInfo getActivityInfoByToken(IBinder activityToken) {
        ResultRecord resultRecord = tokenResults.get(activityToken);
        if (resultRecord == null) {
            return null;
        }
        IBinder token = resultRecord.token;
        if (token != null) {
            for (int i = 0, N = stacks.size(); i < N; i++) {
                TaskRecord taskRecord = stacks.get(i);
                Iterator<ActivityRecord> iterator = taskRecord.records.iterator();
                ActivityRecord record;
                while (iterator.hasNext()) {
                    record = iterator.next();
                    if (token == record.token) {
                        return record.targetInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据当前的token获取caller的token
     */
    ResultRecord getResultRecord(IBinder activityToken) {
        return tokenResults.get(activityToken);

    }

    /**
     * 记录不再转发结果的页面
     */
    void setPreventForwardResult(IBinder activityToken) {
        // Keeps the activity's own caller record so that a later forward-result launch from it can
        // still reach the original requester when getComponentByToken finds nothing.
        ResultRecord call = getResultRecord(activityToken);
        if (call != null) {
            preventForwardRecord = new PreventForwardRecord(call, activityToken);
        } else {
            Log.w("ActivityStack", "setPreventForwardResult fail");
        }
    }

    /**
     * 准备要插入的数据，主要用于修改launch_flag
     */
    synchronized int prepareLaunch(ActivityInfo sourceInfo, Intent targetIntent, ActivityInfo targetInfo, IBinder activityToken, int requestCode) {
        // Remembered so fillRunningTaskInfo can show the target instead of the source until
        // addNodeToStack records the new activity.
        forwardPair = new ForwardPair(sourceInfo, targetInfo);
        addLastPairTask(activityToken, targetIntent, targetInfo);
        dealForwardRelation(requestCode, activityToken, targetIntent, targetInfo);
        // Only the five intent flags copied by mergeIntentFlags are carried into the result; any
        // launch-mode flags the intent had are dropped here.
        int result_flags = 0x0;
        result_flags = mergeIntentFlags(targetIntent, result_flags);
        return result_flags;
    }

    /**
     * 填补对应的 ActivityName
     */
    TaskInfoList fillRunningTaskInfo(TaskInfoList runningTaskInfos) {
        // Rewrites the system's task entries in place and returns the same list object.
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos.getTaskInfos()) {
            boolean found = false;
            for (TaskRecord record : stacks) {
                // A tracked task with the same id takes priority and its base and top components
                // replace the system's values.
                if (record.taskId == runningTaskInfo.id) {
                    runningTaskInfo.baseActivity = record.baseActivity;
                    runningTaskInfo.topActivity = record.topActivity;
                    found = true;
                    break;
                }
            }
            // Without a tracked task, an in-flight launch is shown as already done: a task holding
            // only the source activity reports the target as both base and top, while a task whose
            // top is the source only gets its top replaced.
            if (!found && forwardPair != null) {
                if (runningTaskInfo.baseActivity.getPackageName().equalsIgnoreCase(forwardPair.source.packageName)
                        && runningTaskInfo.baseActivity.getClassName().equalsIgnoreCase(forwardPair.source.name)
                        && runningTaskInfo.numActivities == 1) {
                    runningTaskInfo.baseActivity = new ComponentName(forwardPair.target.packageName,
                            forwardPair.target.name);
                    runningTaskInfo.topActivity = runningTaskInfo.baseActivity;
                } else if (runningTaskInfo.topActivity.getPackageName().equalsIgnoreCase(
                        forwardPair.source.packageName)
                        && runningTaskInfo.topActivity.getClassName().equalsIgnoreCase(forwardPair.source.name)) {
                    runningTaskInfo.topActivity = new ComponentName(forwardPair.target.packageName,
                            forwardPair.target.name);
                }
            }
        }
        return runningTaskInfos;
    }

    /**
     * 尝试匹配栈的数据，并修正启动模式
     */
    synchronized int tryUpdateMatchStack(Intent intent, ActivityInfo sourceInfo, ActivityInfo targetInfo, IBinder activityToken, int requestCode) {
        // The resulting flags are built from the intent's copied flags plus SINGLE_TOP, NEW_TASK
        // or MULTIPLE_TASK added below, and the launch mode read from sourceInfo drives the
        // choice.
        TaskScope sim = TaskScope.CURRENT;
        TaskRecord match = findTaskForLaunch(sourceInfo, targetInfo, activityToken, intent);
        int result_flags = 0x0;
        // Stored under sourceInfo's component, which is the key addNodeToStack looks up when that
        // activity is later recorded as its targetInfo.
        addLastPairTask(activityToken, intent, sourceInfo);
        result_flags = mergeIntentFlags(intent, result_flags);
        // No matching task: only a singleInstance activity is forced into a new task, and the
        // result relation is always recorded.
        if (match == null) {
            if (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                result_flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
            }
            dealForwardRelation(requestCode, activityToken, intent, sourceInfo);
        } else {
            // Modes that reuse an existing instance: singleTask, singleInstance, singleTop with
            // CLEAR_TOP, any non-standard mode with SINGLE_TOP, or a main launcher intent.
            if (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                    || (sourceInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                    || (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_MAIN) && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER))) {
                // Example: task records [C, B, A] with A at index 2 and A being launched as
                // singleTask; C and B are asked to finish, clearActivity returns true and
                // SINGLE_TOP is added so the existing A receives the intent.
                if (clearActivity(match, sourceInfo) || isBaseActivityMatch(match, sourceInfo)) {
                    result_flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                }
            } else if (sourceInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                if (clearActivity(match, sourceInfo)) {
                    result_flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                }
            } else if (sourceInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                if (isBaseActivityMatch(match, sourceInfo)) {
                    result_flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                }
            } else if (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                if (isBaseActivityMatch(match, sourceInfo)) {
                    result_flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                }
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                clearActivityIncludeSelf(match, sourceInfo);
            }
            result_flags = applyLaunchFlag(result_flags, match, sourceInfo);
            // With SINGLE_TOP the existing instance is reused and no new token will be created to
            // bind a result to, so no pending result is registered.
            if ((result_flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                dealForwardRelation(requestCode, activityToken, intent, sourceInfo);
            }

            // A single hard-coded activity class gets MULTIPLE_TASK whenever NEW_TASK is set, so
            // every such launch opens a separate task.
            if(sourceInfo.name.equalsIgnoreCase("jp.naver.line.android.groupcall.GroupCallActivity")
                    && (result_flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0){
                result_flags |= Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            }
            Log.i("ActivityStack", "tryUpdateMatchStack  activityInfo.launchMode=%s   result_flags=%s   token=%s", sourceInfo.launchMode, result_flags,activityToken!=null?activityToken.toString():"null");
        }
        return result_flags;
    }

    private int applyLaunchFlag(int result_flags, TaskRecord match, ActivityInfo sourceInfo) {
        // Only a singleInstance activity whose matching task is not the current one gains
        // NEW_TASK; a null current stack or match adds nothing.
        if (currentStack != null && (match != null && match != currentStack) && sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            result_flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        return result_flags;
    }

    private int mergeIntentFlags(Intent intent, int result_flags) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_FORWARD_RESULT;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_NO_USER_ACTION;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        return result_flags;
    }

    /**
     * 保存上一个Intent的信息
     */
    private void addLastPairTask(IBinder activityToken, Intent targetIntent, ActivityInfo targetInfo) {
        // A null targetInfo records nothing; for an existing key the earlier entry wins and the
        // new token and intent are discarded.
        if (targetInfo != null) {
            ComponentName cn = new ComponentName(targetInfo.packageName, targetInfo.name);
            Log.i("ActivityStack", "addLastPairTask cn=" + cn.toString());
            if (!pairTasks.containsKey(cn)) {
                pairTasks.put(new ComponentName(targetInfo.packageName, targetInfo.name),
                        new PairTask(activityToken, targetIntent));
            }
        }
    }

    /**
     * 处理回调关系
     */
    private void dealForwardRelation(int requestCode, IBinder activityToken, @NonNull Intent targetIntent, @NonNull ActivityInfo targetInfo) {
        Log.i("ActivityStack", "dealForwardRelation  requestCode=%s  token=%s targetIntent=%s  activityInfo=%s", requestCode, activityToken != null ? activityToken.toString() : "null", targetIntent.toString(), targetInfo.toString());
        // A non-negative request code registers a result for the launched component, due back to
        // activityToken.
        if (requestCode >= 0) {
            this.addPendingResult(activityToken, new ComponentName(targetInfo.packageName, targetInfo.name), requestCode);
        } else if ((targetIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            ComponentName componentName = this.getComponentByToken(activityToken);
            Log.i("ActivityStack", "dealForwardRelation  getCallingActivity:" + (componentName != null ? componentName.toString() : "null"));
            if (componentName != null) {
                ResultRecord record = this.tokenResults.get(activityToken);
                this.addPendingResult(record.token, new ComponentName(targetInfo.packageName, targetInfo.name), record.requestCode);
            } else if (preventForwardRecord != null && preventForwardRecord.token == activityToken) {
                this.addPendingResult(preventForwardRecord.result.token, new ComponentName(targetInfo.packageName, targetInfo.name), preventForwardRecord.result.requestCode);
            }
        }
    }

    /**
     * 判断任务栈最上面的activity是否与之相同
     */
    private boolean isBaseActivityMatch(TaskRecord targetTask, ActivityInfo sourceInfo) {
        // Index 0 is the record added most recently, because addRecord pushes to the front, so
        // this compares against the task's top activity.
        return targetTask.getRecordCount() > 0 && targetTask.getRecord(0).getTargetInfo().name.equalsIgnoreCase(sourceInfo.name);
    }

    /**
     * 清空自身前的所有栈的activity
     */
    private boolean clearActivity(TaskRecord targetTask, ActivityInfo sourceInfo) {
        // Scans from the newest record and stops at the first activity whose class name matches,
        // ignoring case.
        int index = -1;
        for (int i = 0, size = targetTask.getRecordCount(); i < size; i++) {
            ActivityRecord record = targetTask.getRecord(i);
            ActivityInfo targetInfo = record.getTargetInfo();
            if (targetInfo.name.equalsIgnoreCase(sourceInfo.name)) {
                index = i;
                break;
            }
        }
        boolean isCleanTop = false;
        if (index != -1) {
            // Only records newer than the match are asked to finish, and they are not removed
            // here; their removal comes through removeNodeFromStack when the plugin process
            // reports them gone.
            for (int i = 0; i < index; i++) {
                ActivityRecord record = targetTask.getRecord(i);
                PluginResolver.PluginInfo pluginInfo = resolver.getProcessByPid(record.pid);
                if (pluginInfo != null) {
                    IPluginClient client = IPluginClient.PluginClientStub.asInterface(pluginInfo.getBinder());
                    if (client != null) {
                        // 通知所在进程结束该activity
                        try {
                            client.finishActivity(record.token);
                            // True once any finish request succeeds; remote failures are printed
                            // and do not stop the loop.
                            isCleanTop = true;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.i("ActivityStack", "clearActivity  activityInfo.launchMode=%s   isCleanTop=%s", sourceInfo.launchMode, isCleanTop);
        return isCleanTop;
    }

    /**
     * 清空自身前的所有栈的activity，并包含自身
     */
    private boolean clearActivityIncludeSelf(TaskRecord targetTask, ActivityInfo sourceInfo) {
        int index = -1;
        for (int i = 0, size = targetTask.getRecordCount(); i < size; i++) {
            ActivityRecord record = targetTask.getRecord(i);
            ActivityInfo targetInfo = record.getTargetInfo();
            if (targetInfo.name.equalsIgnoreCase(sourceInfo.name)) {
                index = i;
                break;
            }
        }
        boolean isCleanTop = false;
        if (index != -1) {
            List<ActivityRecord> needDel = new ArrayList();
            // Unlike clearActivity, the bound is inclusive, so the matched activity itself is
            // finished as well.
            for (int i = 0; i <= index; i++) {
                ActivityRecord record = targetTask.getRecord(i);
                PluginResolver.PluginInfo pluginInfo = resolver.getProcessByPid(record.pid);
                // A record whose process is not known to the resolver cannot be finished remotely,
                // so only the local record is dropped.
                if (pluginInfo == null) {
                    needDel.add(record);
                    continue;
                }
                IPluginClient client = IPluginClient.PluginClientStub.asInterface(pluginInfo.getBinder());
                // 通知所在进程结束该activity，失败时手动移除记录
                try {
                    client.finishActivity(record.token);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    needDel.add(record);
                }
                // Set for every record whose process was found, even if its finish call threw.
                isCleanTop = true;
            }
            // Removal waits until after the loop because removing during it would shift the
            // indices being read with getRecord.
            if (needDel.size() > 0) {
                for (ActivityRecord record : needDel) {
                    targetTask.removeRecord(record.token);
                }
            }
        }
        Log.i("ActivityStack", "clearActivityIncludeSelf  activityInfo.launchMode=%s   isCleanTop=%s", sourceInfo.launchMode, isCleanTop);
        return isCleanTop;
    }

    /**
     * 读取之前保存上一个信息
     */
    private PairTask popLastPairTask(String pkg, String className) {
        ComponentName cn = new ComponentName(pkg, className);
        Log.i("ActivityStack", "popLastPairTask  cn:" + cn.toString());
        PairTask task;
        // The entry is removed, so each stored pair task is consumed by at most one addNodeToStack
        // call.
        if (pairTasks.containsKey(cn)) {
            task = pairTasks.remove(cn);
        } else {
            Log.i("ActivityStack", "popLastPairTask  not found task");
            task = null;
        }
        return task;
    }

    /**
     * 将activity数据保存到Stack中
     */
    synchronized void addNodeToStack(ActivityInfo sourceInfo, ActivityInfo targetInfo, int pid, IBinder token, int taskId) {
        // A pair task exists only if a launch for this component went through prepareLaunch or
        // tryUpdateMatchStack; without one the activity always starts a new task record.
        PairTask pairTask = popLastPairTask(targetInfo.packageName, targetInfo.name);
        ActivityRecord targetRecord = new ActivityRecord(sourceInfo, targetInfo, pid, token, pairTask != null ? pairTask.token : null);
        TaskRecord targetTask = null;
        if (pairTask != null) {
            targetTask = this.findTaskById(taskId);
        }
        // Joining an existing task pushes the record on top and moves the top component, but the
        // base component and affinities stay as they were.
        if (targetTask != null) {
            if (taskId != targetTask.taskId) {
                Log.e("ActivityStack", "addNodeToStack: taskId is ERROR!!! -- is " + taskId + " -> but not " + targetTask.taskId);
                targetTask.taskId = taskId;
            }
            targetRecord.taskId = taskId;
            targetTask.addRecord(targetRecord);
            targetTask.topActivity = new ComponentName(targetInfo.packageName, targetInfo.name);
        } else {
            // A new task takes its affinity from sourceInfo and its root affinity from targetInfo,
            // which is what findTaskByAffinity later matches against.
            targetTask = new TaskRecord(targetRecord.baseAffinity, targetRecord.targetAffinity);
            targetTask.baseActivity = new ComponentName(targetInfo.packageName, targetInfo.name);
            targetTask.topActivity = new ComponentName(targetInfo.packageName, targetInfo.name);
            targetTask.taskId = taskId;
            targetRecord.taskId = targetTask.taskId;
            targetTask.addRecord(targetRecord);
            // New tasks go to the front of stacks, so later searches see them first.
            this.stacks.push(targetTask);
        }
        this.currentStack = targetTask;
        if (forwardPair != null) {
            forwardPair = null;
        }
        // Must run after the record is in place so that a pending result for this component
        // becomes tied to the new token.
        this.bindPendingResult(token, new ComponentName(targetInfo.packageName, targetInfo.name));
        Log.i("ActivityStack", "addNodeToStack  activityInfo=%s   activityToken=%s  pid=%s", targetInfo.toString(), token.toString(), pid);
    }

    private TaskRecord findTaskByToken(IBinder token) {
        // The current task is checked first as a shortcut; the full scan below also covers it if
        // the token is elsewhere.
        if (this.currentStack != null && this.currentStack.getRecordCount() > 0) {
            for (int i = 0; i < currentStack.getRecordCount(); i++) {
                ActivityRecord record = currentStack.getRecord(i);
                if (record.getToken() == token) {
                    return currentStack;
                }
            }
        }
        int N = stacks.size();
        if (N != 0) {
            for (int i = 0; i < N; i++) {
                TaskRecord task = stacks.get(i);
                for (int j = 0; j < task.getRecordCount(); j++) {
                    ActivityRecord record = task.getRecord(j);
                    if (record.token == token) {
                        return task;
                    }

                }
            }
        }
        return null;
    }

    /**
     * 删除节点
     */
    synchronized void removeNodeFromStack(ActivityInfo sourceInfo, ActivityInfo targetInfo, int pid, IBinder token) {
        // Only the first task found to contain the token is changed.
        TaskRecord targetTask = this.findTaskByToken(token);
        // 只剩两个记录且其中有微信启动页时不删除
        if (targetTask != null && targetTask.getRecordCount() == 2) {
            boolean containsToken = false;
            boolean containsSplash = false;
            for (int i = 0; i < targetTask.getRecordCount(); i++) {
                ActivityRecord record = targetTask.getRecord(i);
                if (record.getToken() == token) {
                    containsToken = true;
                }
                if (record.targetInfo.name.contains("com.tencent.mm.app.WeChatSplashActivity")) {
                    containsSplash = true;
                }
            }
            if (containsToken && containsSplash) {
                return;
            }
        }
        // The token's result mapping is removed even when no task holds the token.
        if (targetTask != null) {
            targetTask.removeRecord(token);
        }
        removeTokenResult(token);
        Log.i("ActivityStack", "removeNodeFromStack  activityInfo=%s   activityToken=%s  pid=%s", targetInfo.toString(), token.toString(), pid);
    }


    private TaskRecord findTaskById(int taskId) {
        TaskRecord retVal = null;
        // Returns the newest task with this id, or null.
        for (TaskRecord record : stacks) {
            if (record.taskId == taskId) {
                retVal = record;
                break;
            }
        }
        return retVal;
    }

    /**
     * 尝试寻找TaskRecord，可能没有
     */
    private TaskRecord findTaskForLaunch(ActivityInfo sourceInfo, ActivityInfo targetInfo, IBinder token, Intent intent) {
        // With no tasks there is nothing to match, so tryUpdateMatchStack takes its no-match
        // branch.
        int N = stacks.size();
        if (N == 0) {
            return null;
        }
        // singleInstance looks for any task already holding an activity with the same package and
        // class name, regardless of affinity.
        if (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            for (int i = 0; i < N; i++) {
                TaskRecord task = stacks.get(i);
                for (int j = 0; j < task.getRecordCount(); j++) {
                    ActivityRecord record = task.getRecord(j);
                    if (TextUtils.equals(record.targetInfo.packageName, sourceInfo.packageName) && TextUtils.equals(record.targetInfo.name, sourceInfo.name)) {
                        return task;
                    }
                }
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            String taskAffinity = targetInfo.taskAffinity;
            for (int i = 0; i < N; i++) {
                TaskRecord task = stacks.get(i);
                if (task.affinity.equalsIgnoreCase(taskAffinity)) {
                    return task;
                }
            }
        } else {
            // Otherwise the launcher's own task is preferred, checked in the current stack first,
            // then in any compatible task, and finally in any task with the target's affinity.
            if (this.currentStack != null && this.currentStack.getRecordCount() > 0 && this.isAffinityCompatible(currentStack, sourceInfo)) {
                for (int j = 0; j < currentStack.getRecordCount(); j++) {
                    if (currentStack.getRecord(j).getToken() == token) {
                        return currentStack;
                    }
                }
            }

            for (int i = 0; i < N; i++) {
                TaskRecord task = stacks.get(i);
                if (this.isAffinityCompatible(task, sourceInfo)) {
                    for (int j = 0; j < task.getRecordCount(); j++) {
                        if (task.getRecord(j).getToken() == token) {
                            return task;
                        }
                    }
                }
            }
            for (int i = 0; i < N; i++) {
                TaskRecord task = stacks.get(i);
                if (task.affinity.equalsIgnoreCase(targetInfo.taskAffinity)) {
                    return task;
                }
            }

        }
        return null;
    }

    private boolean isAffinityCompatible(TaskRecord task, ActivityInfo sourceInfo) {
        // Only singleInstance activities are restricted: the task's base activity must come from
        // the same package.
        return sourceInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE || task.baseActivity.getPackageName().equalsIgnoreCase(sourceInfo.packageName);
    }

    /**
     * 按taskAffinity查找任务栈
     */
    private TaskRecord findTaskByAffinity(Intent intent, ActivityInfo sourceInfo) {
        int N = stacks.size();
        for (int i = 0; i < N; i++) {
            TaskRecord task = stacks.get(i);
            // Matches on rootAffinity, not affinity; the intent argument is not read.
            if (task.rootAffinity.equalsIgnoreCase(sourceInfo.taskAffinity)) {
                return task;
            }
        }
        return null;
    }

    PluginResolver.PluginInfo resolvePlugin(ActivityInfo sourceInfo) {
        return resolver.findProcessForActivity(sourceInfo);
    }

    int getTaskIdForIntent(Intent intent, ActivityInfo sourceInfo) {
        TaskRecord task = findTaskByAffinity(intent, sourceInfo);
        if (task != null) {
            return task.taskId;
        } else {
            // -1 signals that no tracked task has the activity's affinity.
            return -1;
        }
    }

    boolean tryMoveTaskToFront(Intent intent, ActivityInfo sourceInfo) {
        TaskRecord task = findTaskByAffinity(intent, sourceInfo);
        if (task != null) {
            // An empty tracked task is never brought forward.
            if (task.getRecordCount() <= 0) {
                return false;
            }
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PluginResolver.PluginInfo resolvePlugin = resolver.findProcessForActivity(sourceInfo);
            // Only the first 30 running tasks reported by the system are checked for the tracked
            // task id.
            for (ActivityManager.RunningTaskInfo runningTask : activityManager.getRunningTasks(30)) {
                if (runningTask.id == task.taskId && resolvePlugin != null) {
                    // Returns true only after the system was asked to move the task to the front.
                    if (runningTask.id != -1) {
                        Log.i("ActivityStack", "tryMoveTaskToFront  runningTask.id=%s   activityTask.taskId =%s  runningTask.baseActivity.getPackageName()=%s  activityInfo.packageName=%s", runningTask.id, task.taskId, runningTask.baseActivity.getPackageName(), sourceInfo.packageName);
                        activityManager.moveTaskToFront(runningTask.id, 0);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    synchronized void removeNodesByPid(int pid, int userId) {
        List<IBinder> needDelRecords = null;
        List<TaskRecord> delRecord = null;
        for (int i = 0, N = this.stacks.size(); i < N; i++) {
            TaskRecord record = this.stacks.get(i);
            int count = record.getRecordCount();
            // One list is reused for every task, so it is cleared before collecting that task's
            // tokens.
            if (needDelRecords != null) {
                needDelRecords.clear();
            }
            for (int j = 0; j < count; j++) {
                ActivityRecord activityRecord = record.getRecord(j);
                if (activityRecord.pid == pid) {
                    if (needDelRecords == null) {
                        needDelRecords = new ArrayList<>();
                    }
                    needDelRecords.add(activityRecord.token);
                }
            }
            // Tokens are collected first and removed afterwards, so the indices used by getRecord
            // stay valid during the scan.
            int needDelRecordsCount = needDelRecords != null ? needDelRecords.size() : 0;
            for (int j = 0; j < needDelRecordsCount; j++) {
                record.removeRecord(needDelRecords.get(j));
            }
            // Tasks left empty are gathered and removed after the loop, so the indexed loop over
            // stacks never sees its size change.
            if (record.getRecordCount() == 0) {
                if (delRecord == null) {
                    delRecord = new LinkedList<>();
                }
                delRecord.add(record);
            }
        }
        if (delRecord != null && delRecord.size() > 0) {
            this.stacks.removeAll(delRecord);
        }
    }

    /**
     * Only CURRENT is used in the shown code, as a local variable that is never read.
     */
    enum TaskScope {CURRENT, AFFINITY, DOCUMENT, MULTIPLE}

    /**
     * Source and target of the launch in flight, used to rewrite running-task entries before the
     * target is recorded.
     */
    static class ForwardPair {
        final ActivityInfo source;
        final ActivityInfo target;

        ForwardPair(ActivityInfo source, ActivityInfo target) {
            this.source = source;
            this.target = target;
        }
    }

    /**
     * Pairs an activity's token with its own caller record so a forward-result launch from it can
     * still reach that caller.
     */
    static class PreventForwardRecord {
        final ResultRecord result;
        final IBinder token;

        PreventForwardRecord(ResultRecord result, IBinder activityToken) {
            this.result = result;
            this.token = activityToken;
        }
    }

    static class PairTask {
        final IBinder token;
        final Intent intent;

        public PairTask(IBinder token, Intent intent) {
            this.token = token;
            this.intent = intent;
        }
    }

    /**
     * One activity instance: its token, owning process id, task id and the task affinities of both
     * infos, which TaskRecord.removeRecord copies when this record becomes the base.
     */
    static class ActivityRecord {
        public final IBinder token;
        private final IBinder pairToken;
        final String baseAffinity;
        final String targetAffinity;
        private final ActivityInfo sourceInfo;
        public final int pid;
        private ActivityInfo targetInfo;
        int taskId;

        ActivityRecord(ActivityInfo sourceInfo, ActivityInfo targetInfo, int pid, IBinder token, IBinder pairToken) {
            this.sourceInfo = sourceInfo;
            this.targetInfo = targetInfo;
            this.pid = pid;
            this.token = token;
            this.pairToken = pairToken;
            this.baseAffinity = sourceInfo.taskAffinity;
            this.targetAffinity = targetInfo.taskAffinity;
        }

        public IBinder getToken() {
            return token;
        }

        public ActivityInfo getTargetInfo() {
            return targetInfo;
        }
    }

    /**
     * 模拟taskRecord
     */
    static class TaskRecord {
        int taskId;
        ComponentName baseActivity;
        ComponentName topActivity;
        String affinity;
        String rootAffinity;
        private final LinkedList<ActivityRecord> records = new LinkedList<>();

        TaskRecord(String affinity, String rootAffinity) {
            this.affinity = affinity;
            this.rootAffinity = rootAffinity;
        }

        public void addRecord(ActivityRecord record) {
            records.push(record);
        }

        /**
         * Removing the base (last) record promotes the next oldest record to base and copies its
         * affinities onto the task; removing any other record leaves base and top components
         * unchanged.
         */
        void removeRecord(IBinder token) {
            for (int i = 0, N = records.size(); i < N; i++) {
                ActivityRecord record = records.get(i);
                if (token == record.token) {
                    records.remove(i);
                    // N is the size before removal, so this tests whether the removed record was
                    // the last, oldest one.
                    if (i == N - 1) {
                        int count = records.size();
                        if (count > 0) {
                            ActivityRecord last = records.get(count - 1);
                            baseActivity = new ComponentName(last.targetInfo.packageName, last.targetInfo.name);
                            this.affinity = last.baseAffinity;
                            this.rootAffinity = last.targetAffinity;
                        }
                    }
                    break;
                }
            }
        }

        public int getRecordCount() {
            return records.size();
        }

        public ActivityRecord getRecord(int i) {
            return records.get(i);
        }
    }

    /**
     * Holds who asked for a result and the request code until an activity of the given component
     * is recorded.
     */
    static class PendingResult {
        final IBinder token;
        final int requestCode;
        final ComponentName componentName;

        PendingResult(IBinder token, ComponentName componentName, int requestCode) {
            this.token = token;
            this.componentName = componentName;
            this.requestCode = requestCode;
        }
    }

    /**
     * Caller token and request code tied to a recorded activity's token.
     */
    static class ResultRecord {
        final IBinder token;
        final int requestCode;

        ResultRecord(IBinder token, int requestCode) {
            this.token = token;
            this.requestCode = requestCode;
        }
    }
}
