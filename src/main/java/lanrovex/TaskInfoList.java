package lanrovex;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcel layout is a count followed by each RunningTaskInfo; the reading constructor must consume
 * in exactly the same order.
 */
public class TaskInfoList implements Parcelable {
    public static final Creator<TaskInfoList> CREATOR = new Creator<TaskInfoList>() {
        public TaskInfoList createFromParcel(Parcel source) {
            return new TaskInfoList(source);
        }

        public TaskInfoList[] newArray(int size) {
            return new TaskInfoList[size];
        }
    };
    private final List<ActivityManager.RunningTaskInfo> taskInfos;

    public TaskInfoList(List<ActivityManager.RunningTaskInfo> taskInfos) {
        // A null list becomes an empty one, so writeToParcel never needs a null check and writes a
        // count of 0.
        this.taskInfos = (taskInfos == null ? new ArrayList<ActivityManager.RunningTaskInfo>() : taskInfos);
    }

    /**
     * Returns the live list; changes by callers affect what is parceled.
     */
    public List<ActivityManager.RunningTaskInfo> getTaskInfos() {
        return taskInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = taskInfos.size();
        dest.writeInt(size);

        for (int i = 0; i < size; i++) {
            taskInfos.get(i).writeToParcel(dest, flags);
        }

    }

    private TaskInfoList(Parcel in) {
        final int N = in.readInt();
        taskInfos = new ArrayList<ActivityManager.RunningTaskInfo>(N);
        for (int i = 0; i < N; i++) {
            ActivityManager.RunningTaskInfo it = ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(in);
            taskInfos.add(it);
        }
    }
}
