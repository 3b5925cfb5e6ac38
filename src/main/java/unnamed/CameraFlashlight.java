/*
 * Runs the torch by keeping a camera preview open with flash mode torch, optionally shown on a
 * SurfaceView hosted by LLCActivity. isAvailable must succeed first: it opens the camera, checks
 * torch support, saves the original flash and focus modes, and picks the smallest-height picture
 * size for later use as preview size. turnOn starts the preview with those settings and may launch
 * the activity; turnOff restores the saved modes, detaches the surface, asks the activity to
 * finish and releases the camera. enabled tracks whether the preview runs, and torchOn is static
 * state shared across instances.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.qihoo.magic.notify.flashlight.LLCActivity;

import java.io.IOException;
import java.util.List;

public class CameraFlashlight extends TorchDriver implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Shared across instances; set false when the camera is prepared and when the torch is
     * restored in disableFlashlight.
     */
    public static boolean torchOn = false;
    /**
     * Used to create the SurfaceView and to start LLCActivity.
     */
    private final Context context;
    /**
     * True from turnOn until turnOff or disableFlashlight; it stops turnOn from starting the
     * preview twice.
     */
    private boolean enabled = false;

    private Camera camera;
    /**
     * Chosen in isAvailable and reused as the preview size in startPreview, so startPreview relies
     * on isAvailable having succeeded.
     */
    private Camera.Size pictureSize = null;
    /**
     * The camera's current preview frame rate, reapplied in startPreview only when positive.
     */
    private int previewFrameRate = 0;
    private String savedFlashMode;
    private String savedFocusMode;
    private SurfaceView preview;
    private FrameLayout container;

    public CameraFlashlight(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailable() {
        try {
            // isBusy returns false, so this branch runs whenever isAvailable is called.
            if (!isBusy()) {
                // Camera.open returns null when the device has no back-facing camera, which is
                // handled just below.
                camera = Camera.open();

                if (camera == null) {
                    return false;
                } else {
                    Camera.Parameters params = camera.getParameters();
                    List<String> flashModes = params.getSupportedFlashModes();
                    savedFocusMode = params.getFocusMode();
                    // Torch must be listed among the supported flash modes; otherwise the camera
                    // is released and the check fails.
                    if (flashModes == null || flashModes.indexOf(Camera.Parameters.FLASH_MODE_TORCH) == -1) {
                        //没有可用的闪关灯模式,释放资源
                        camera.release();
                        camera = null;

                        return false;
                    } else {
                        // The original flash and focus modes are saved so disableFlashlight can put them
                        // back on turn-off.
                        savedFlashMode = params.getFlashMode();
                        // These changes go only into the local params and are not applied with
                        // setParameters here; startPreview sets them again.
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        previewFrameRate = params.getPreviewFrameRate();
                        List<Integer> framerates = params.getSupportedPreviewFrameRates();
                        if (framerates == null) {
                            //不支持获取帧率?释放资源
                            camera.release();
                            camera = null;

                            return false;
                        }
                        List<Camera.Size> sizes = params.getSupportedPictureSizes();
                        if (sizes == null) {
                            //不支持获取照片尺寸?释放资源
                            camera.release();
                            camera = null;

                            return false;
                        }
                        // Starts from the current picture size and keeps the smallest height seen;
                        // with a current height of 1080 and supported heights 720 and 480, the
                        // loop settles on the 480 size. The strict comparison keeps the earlier
                        // size on ties.
                        pictureSize = params.getPictureSize();
                        int currentHeight = pictureSize.height;
                        for (Camera.Size size : sizes) {
                            if (size.height < currentHeight) {
                                pictureSize = size;
                                currentHeight = pictureSize.height;
                            }
                        }
                        torchOn = false;
                        // Registering the preview callback lets onPreviewFrame reach LLCActivity
                        // once frames arrive.
                        camera.setPreviewCallback(this);
                        return true;
                    }
                }
            }
        } catch (Exception exc) {
            //发生异常释放资源
            if (camera != null) {
                // Any exception while opening or querying releases the camera so it is not left
                // held open.
                camera.release();
                camera = null;
            }

            return false;
        }

        return false;
    }

    @Override
    public void turnOff() {
        // When DeviceChecks.keepsTorchOnRelease is true, the saved modes are not restored before
        // release.
        if (this.enabled && !DeviceChecks.keepsTorchOnRelease()) {
            this.disableFlashlight();
        }
        if (preview != null) {
            removePreview();
        }
        // Asks LLCActivity to finish whether or not a preview surface was shown.
        LLCActivity.requestFinish();
        if (this.camera != null) {
            // The callback and display are detached before release; release sits in finally so the
            // camera is freed even if setPreviewDisplay throws.
            this.camera.setPreviewCallback(null);
            try {
                this.camera.setPreviewDisplay(null);
            } catch (IOException ignored) {
            } finally {
                camera.release();
                camera = null;
            }
        }
        preview = null;
        enabled = false;
    }

    @Override
    public void turnOn() {
        // A second turnOn while enabled does nothing; if isAvailable never succeeded, camera is
        // null and startPreview does nothing, yet enabled still becomes true.
        if (!enabled) {
            startPreview();
            enabled = true;
        }
    }

    public void disableFlashlight() {
        if (this.enabled) {
            try {
                Camera.Parameters params = camera.getParameters();
                // Restores the flash mode saved in isAvailable; any failure while restoring is
                // ignored so the preview still stops.
                params.setFlashMode(savedFlashMode);
                // These are value comparisons against the constants; any other saved mode falls
                // back to auto.
                if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(savedFocusMode) &&
                        !Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(savedFocusMode) &&
                        !Camera.Parameters.FOCUS_MODE_EDOF.equals(savedFocusMode) &&
                        !Camera.Parameters.FOCUS_MODE_FIXED.equals(savedFocusMode) &&
                        !Camera.Parameters.FOCUS_MODE_INFINITY.equals(savedFocusMode) &&
                        !Camera.Parameters.FOCUS_MODE_MACRO.equals(savedFocusMode)) {
                    savedFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
                params.setFocusMode(savedFocusMode);
                camera.setParameters(params);
            } catch (Exception ignored) {
            }
            // Stops the preview but keeps the camera open; turnOff releases it.
            camera.stopPreview();
            this.enabled = false;
            torchOn = false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Once LLCActivity.activate returns true the callback is removed, so later frames are no
        // longer delivered here.
        if (LLCActivity.activate()) {
            this.camera.setPreviewCallback(null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The camera draws its preview onto the new surface; an IOException leaves the preview
            // without a display.
            camera.setPreviewDisplay(holder);
        } catch (IOException ignored) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    // 开启预览
    private void startPreview() {
        if (this.camera != null) {
            this.camera.setPreviewCallback(this);
            Camera.Parameters params = camera.getParameters();
            if (previewFrameRate > 0) {
                params.setPreviewFrameRate(previewFrameRate);
            }
            // Uses the smallest picture size picked in isAvailable as the preview size.
            params.setPreviewSize(pictureSize.width, pictureSize.height);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            // OnePlus + cyanogenmod：逐个尝试照片尺寸作为预览尺寸，直到参数设置成功
            if ("oneplus".equals(DeviceChecks.manufacturer) && "cyanogenmod".equals(DeviceChecks.romName)) {
                // Each supported picture size is tried in turn as the preview size; the first one
                // for which setParameters does not throw is kept, and if all throw the camera
                // keeps its earlier parameters.
                List<Camera.Size> sizes = params.getSupportedPictureSizes();
                for (Camera.Size size : sizes) {
                    params.setPreviewSize(size.width, size.height);
                    try {
                        camera.setParameters(params);
                        break;
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    camera.setParameters(params);
                } catch (Exception ignored) {
                }
            }
            camera.startPreview();

            // The surface is shown only when DeviceChecks.skipsPreviewSurface is false.
            if (this.needsPreviewSurface()) {
                this.showPreviewActivity();
            }
        }
    }

    private boolean needsPreviewSurface() {
        return !DeviceChecks.skipsPreviewSurface();
    }

    private void showPreviewActivity() {
        preview = new SurfaceView(this.context);
        // Color value 0 is a fully transparent background.
        preview.setBackgroundColor(0);

        final SurfaceHolder previewHolder = preview.getHolder();
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); //设置缓冲类型（后台接受图像数据）
        previewHolder.setSizeFromLayout(); //尺寸跟随布局
        previewHolder.addCallback(this); //给Holder添加状态回调
        // Called before the activity is launched, pairing with the requestFinish that turnOff
        // makes.
        LLCActivity.cancelFinish();
        LLCActivity.surfaceView = preview;
        Intent intent = new Intent(this.context, LLCActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.context.startActivity(intent);
    }

    @Override
    public void attachOverlay(FrameLayout container) { //移除当前预览并记录用户指定的容器
        // The current preview is detached from the old container before the new one is recorded,
        // since removePreview uses whichever container is stored.
        removePreview();
        this.container = container;
    }

    //将SurfaceView移除容器
    private void removePreview() {
        if (preview != null) {
            // 获得SurfaceView的容器，随后将其移除
            if (this.container != null) {
                // The view is removed only from the stored container; without one, only the holder
                // callback is dropped.
                this.container.removeView(preview);
            }
            preview.getHolder().removeCallback(this);
            preview = null;
        }
    }

    //闪光灯是否在使用中..每台手机都简单返回false
    private boolean isBusy() {
        return false;
    }
}
