/*
 * Hosts a SurfaceView, passed in through the static surfaceView field, inside a 1x1 frame, and
 * closes once the surface exists and activate has been called. Static fields share state between
 * outside callers and the live instance: activate and requestFinish reach it through instance, and
 * checkFinish decides when to end. Both onDestroy and releaseAndFinish reset the statics and set
 * CameraFlashlight.torchOn to true, so the next launch starts fresh. surfaceView must be set
 * before the activity starts, or onCreate finishes immediately.
 */
package com.qihoo.magic.notify.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import unnamed.CameraFlashlight;

public class LLCActivity extends Activity implements SurfaceHolder.Callback {
    public static SurfaceView surfaceView = null;
    private static LLCActivity instance = null;
    /**
     * Survives across instances until cancelFinish, onDestroy or releaseAndFinish clears it, so a
     * request made before the activity exists makes onCreate finish it.
     */
    private static boolean finishRequested = false;

    private boolean visible = false;
    private boolean surfaceReady = false;

    /**
     * Posting message 1 puts off the release until the current surface callback or activate call
     * has returned.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                releaseAndFinish();
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        surfaceView = null;
        CameraFlashlight.torchOn = true;
        finishRequested = false;
    }

    /**
     * There are two separate exits. A pending finish request finishes directly. Once the surface
     * is created and activate has run, message 1 detaches the surface and sends the task back.
     */
    private void checkFinish() {
        if (finishRequested) finish();
        if (surfaceReady && visible) {
            handler.sendEmptyMessage(1);
        }
    }

    private void releaseAndFinish() {
        if (surfaceView != null) {
            // Removing the callback stops further surface events from reaching a finishing
            // activity.
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }

        // true moves the whole task to the back even when this activity is not its root.
        moveTaskToBack(true);

        finish();

        instance = null;
        surfaceView = null;
        CameraFlashlight.torchOn = true;
        finishRequested = false;
    }

    /**
     * Returns false when no instance exists yet, so callers can tell that the activity has not
     * been created.
     */
    public static boolean activate() {
        if (instance != null) {
            instance.visible = true;
            instance.checkFinish();
            return true;
        }
        return false;
    }

    public static void requestFinish() {
        finishRequested = true;
        if (instance != null) instance.checkFinish();
    }

    public static void cancelFinish() {
        finishRequested = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;

        final LinearLayout lin = new LinearLayout(this);
        lin.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        setContentView(lin);

        final FrameLayout fra = new FrameLayout(this);
        // A 1x1 pixel container keeps the surface attached to a window while taking up almost no
        // screen space.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, 1);
        fra.setLayoutParams(params);
        lin.addView(fra);

        if (surfaceView == null) {
            finish();
        } else {
            final SurfaceHolder holder = surfaceView.getHolder();

            if (holder == null) {
                finish();
            } else {
                holder.addCallback(this);
                fra.addView(surfaceView, 0);

                // Catches a finish request made while the activity was still starting. Clearing
                // instance stops activate and requestFinish from reaching it.
                if (finishRequested) {
                    instance = null;
                    finish();
                } else {
                    finishRequested = false;
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        checkFinish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
