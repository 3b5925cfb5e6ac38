package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class NotifyService extends INotificationManager.Stub {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void postNotification(final String dont_use_id, final Bundle args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NotifyManager2.getInstance().handleEvent(dont_use_id, args);
            }
        });
    }

    @Override
    public void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NotifyManager2.getInstance().release();
            }
        });
    }

    @Override
    public void cancelAll() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NotifyManager2.getInstance().hideAll();
            }
        });
    }

    @Override
    public void cancel(int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

}
