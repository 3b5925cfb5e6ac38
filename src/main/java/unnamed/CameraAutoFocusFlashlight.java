/*
 * Drives the camera flash as a torch through android.hardware.Camera, choosing among three start
 * sequences by DeviceChecks flags and using a main-looper Handler for timed follow-ups. turnOn
 * opens the camera, sets flash mode on around a preview restart and requests autofocus; the
 * running flag stops a second turnOn from reopening the camera. Message 2 re-arms autofocus every
 * second on auto-focus-loop devices, and message 0 switches flash mode off 100 ms after the
 * delayed-off start. Message 1 finishes a delayed release begun by turnOff, and onAutoFocus
 * re-requests focus while running on flagged devices.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CameraAutoFocusFlashlight extends TorchDriver implements Camera.AutoFocusCallback {

    /**
     * Runs on the main thread, so its camera calls do not interleave with each other; msg.what
     * picks the action: 1 completes a delayed release, 2 repeats autofocus, 0 switches flash mode
     * off if the camera is still open.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Camera.Parameters parameters;
            switch (msg.what) {
                case 1:
                    // Posted by restartPreviewForDelayedRelease one second after turnOff; it
                    // focuses and sets flash mode once more, then stops the preview and releases
                    // the camera, clearing camera and running so a later turnOn can reopen it.
                    CameraAutoFocusFlashlight.this.camera.autoFocus(CameraAutoFocusFlashlight.this);
                    parameters = CameraAutoFocusFlashlight.this.camera
                            .getParameters();
                    parameters.setFlashMode("on");
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    running = false;
                    break;
                case 2:
                    camera.autoFocus(CameraAutoFocusFlashlight.this);
                    // Removing pending 2 messages before posting keeps at most one loop tick
                    // queued, so the loop fires about once per 1000 ms.
                    CameraAutoFocusFlashlight.this.handler.removeMessages(2);
                    CameraAutoFocusFlashlight.this.handler.sendEmptyMessageDelayed(2, 1000L);
                    break;
                case 0:
                    // Covers turnOff having released the camera within the 100 ms after
                    // startFlashWithDelayedOff posted this message.
                    if (camera != null) {
                        Camera.Parameters p = camera.getParameters();
                        p.setFlashMode("off");
                        camera.setParameters(p);
                    }
                    break;
            }
        }
    };

    /**
     * Guards each start method against opening the camera twice; it is cleared only where the
     * camera is released.
     */
    private boolean running = false;
    private Camera camera;

    public CameraAutoFocusFlashlight(Context context) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void turnOff() {
        if (camera != null) {
            // On delayed-release devices the camera is not released here;
            // restartPreviewForDelayedRelease schedules message 1, which releases it about one
            // second later.
            if (DeviceChecks.needsDelayedRelease()) {
                restartPreviewForDelayedRelease();
            } else {
                if (DeviceChecks.needsAutoFocusLoop()) {
                    // Drops any queued loop tick before the camera field is cleared, since case 2
                    // calls autoFocus on that field without a null check.
                    handler.removeMessages(2);
                }
                camera.release();
                camera = null;
                running = false;
            }
        }
    }

    private void restartPreviewForDelayedRelease() {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode("on");
            camera.setParameters(p);
            // Cancels focus and restarts the preview with flash mode still on, so the light stays
            // lit until message 1 runs.
            camera.cancelAutoFocus();
            camera.stopPreview();

            camera.startPreview();
            p.setFlashMode("on");
            camera.setParameters(p);
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    public void turnOn() {
        // Plain-flash devices get a single autofocus, loop devices get the 500 ms then 1000 ms
        // autofocus loop, and all others get the start whose flash mode message 0 sets off after
        // 100 ms.
        if (DeviceChecks.isPlainFlashModel() || DeviceChecks.isPlainFlashRom() || DeviceChecks.isPlainFlashVendor()) {
            startFlash();
        } else if (DeviceChecks.needsAutoFocusLoop()) {
            startFlashWithAutoFocusLoop();
        } else {
            startFlashWithDelayedOff();
        }
    }

    private void startFlashWithAutoFocusLoop() {
        if (!running) {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode("on");

            // The preview is started and stopped once before the parameters are applied, then
            // started again; each start method keeps this same order.
            camera.startPreview();

            camera.stopPreview();

            camera.setParameters(parameters);

            camera.startPreview();

            camera.autoFocus(this);
            handler.removeMessages(2);
            // The first loop tick comes after 500 ms; case 2 then reposts itself every 1000 ms
            // until turnOff removes it.
            handler.sendEmptyMessageDelayed(2, 500L);
            running = true;
        }
    }

    private void startFlash() {
        if (!running) {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode("on");

            camera.startPreview();

            camera.stopPreview();

            camera.setParameters(parameters);

            camera.startPreview();

            camera.autoFocus(this);

            running = true;
        }
    }

    private void startFlashWithDelayedOff() {
        if (!running) {
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode("on");
            camera.cancelAutoFocus();
            camera.startPreview();

            camera.stopPreview();
            camera.setParameters(p);
            camera.startPreview();
            camera.autoFocus(this);
            handler.sendEmptyMessageDelayed(0, 100L);
            running = true;
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera focusedCamera) {
        // Requesting focus again from the callback keeps focus cycling while running; the running
        // check ends the chain once the camera is released.
        if (focusedCamera != null && running &&
                (DeviceChecks.needsAutoFocusRepeat() || DeviceChecks.needsDelayedRelease())) {
            focusedCamera.autoFocus(this);
        }
    }
}
