package com.qihoo.lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.dralerio.droidplugin.PluginApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The request bus between the app's processes: a request goes out as a broadcast, a registered
 * handler answers it, and the answer comes back to the requester's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IPCUtilsTest.App.class)
public class IPCUtilsTest {
    public static class App extends PluginApplication {
    }

    @Test
    public void aRequestReachesTheHandlerAndItsAnswerTheListener() throws Exception {
        IPCUtils.registerRequestHandler(new IPCUtils.RequestHandlerListener() {
            @Override
            public Bundle onRequest(int requestCode, Bundle bundle) {
                if (requestCode != 7) {
                    return null;
                }
                Bundle answer = new Bundle();
                answer.putInt("sum", bundle.getInt("a") + bundle.getInt("b"));
                return answer;
            }
        });
        final CountDownLatch done = new CountDownLatch(1);
        final int[] result = new int[3];
        Bundle request = new Bundle();
        request.putInt("a", 2);
        request.putInt("b", 3);
        IPCUtils.invokeRequest(7, request, new IPCUtils.RequestResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Bundle resultData) {
                result[0] = requestCode;
                result[1] = resultCode;
                result[2] = resultData.getInt("sum");
                done.countDown();
            }
        });
        // Broadcasts are delivered on the main looper, the dispatcher works on its own thread.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getCount() == 0);
        assertEquals(7, result[0]);
        assertEquals(0, result[1]);
        assertEquals(5, result[2]);
    }
}
