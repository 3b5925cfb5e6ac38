/*
 * Singleton that turns a flashlight on and off through a TorchDriver and holds a screen-dim wake
 * lock while the light is on. toggle is the entry point: ensureController obtains a driver, then
 * startTorch or stopTorch flips the on flag. The driver is dropped whenever the light goes off, so
 * each start uses a newly created one. A start within five seconds of the previous recorded start
 * is refused.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo.magic.DockerApplication;

public class TorchController {

    private static TorchController instance;
    private TorchDriver controller;
    private FrameLayout overlay;
    private WindowManager windowManager;

    private final Context context;

    /**
     * The method is synchronized, so concurrent first calls create only one controller, built with
     * the application context.
     */
    public static synchronized TorchController getInstance() {
        if (instance == null) {
            instance = new TorchController(DockerApplication.getAppContext());
        }
        return instance;
    }

    private TorchController(Context context) {

        this.context = context;
        init(context);
    }

    /** 是否可用 */
    private boolean ready = false;
    /** 是不是开着 */
    private boolean on = false;

    /**
     * 上一次 on 的时间
     */
    private long lastOnTime;

    /**
     * This probes once by creating a driver to learn whether one exists, then removes its overlay,
     * turns it off and drops it. ready is set only if that creation succeeded.
     */
    private void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 初始化工具
        if (controller == null) {
            controller = createController();
            if (controller != null) {
                ready = true;
                removeOverlay();
                controller.turnOff();
                controller = null;
            }
        } else {
            ready = false;
        }
    }

    /**
     * 同步锁
     *
     * @return true if success
     */
    private synchronized boolean ensureController() {
        // When not ready, creation is retried on every call, but ready is never set again here, so
        // success shows only in the return value. When ready and no driver is held, a failed
        // creation clears ready.
        if (!ready) {
            controller = createController();
        } else if (controller == null) {
            controller = createController();
            if (controller == null) {
                ready = false;
            }
        }
        return controller != null;
    }

    /**
     * is Light on ?
     *
     * @return true if on, else off if missing tools
     */
    public boolean isOn() {
        // This reports off whenever no driver is held, whatever the on flag says.
        return controller == null ? false : on;
    }

    /**
     * Switches the light on or off. If it's on, turn it off. If off, turn it on.
     *
     * @return returns the next flipped state or -1.
     */
    public int toggle() {
        // Return codes: -1 means no driver or a failure, 1 means turned on, 2 means turned off,
        // and 3 means a start was refused. An exception turns off and drops the driver, clears
        // ready and returns -1.
        int ret = -1;
        if (ensureController()) {
            try {
                ret = on ? stopTorch() : startTorch(false);
            } catch (Exception ex) {
                // 出错时释放控制器
                if (controller != null) {
                    controller.turnOff();
                }
                controller = null;
                ready = false;
            }
        }
        return ret;
    }

    /**
     * The wake lock is static. acquireWakeLock creates and acquires it only when none exists, and
     * releaseWakeLock drops it only while it is held.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * 开启指定装置
     *
     * @return 1 if opened, 3 if locked
     */
    private int startTorch(boolean needGrace) {
        int ret = 1;

        // 间隔 5 秒禁用
        long now = System.currentTimeMillis();
        // lastOnTime is 0 until the first start, so the first start is never refused. For example,
        // after a start at time T and an off, an on request at T+3000 ms returns 3 and leaves
        // lastOnTime at T, while one at T+6000 succeeds and records T+6000.
        if (lastOnTime > 0 && now - lastOnTime < 5000 && !needGrace) {
            ret = 3;
            stopTorch();
        } else {
            lastOnTime = now;

            // createController returns the held driver when there is one, so this normally reuses
            // the driver ensureController just made.
            controller = createController();
            controller.turnOn();

            acquireWakeLock();
            on = true;
        }
        return ret;
    }

    /**
     * 关闭指定装置
     *
     * @return 2
     */
    private int stopTorch() {
        // With no driver held, nothing changes and 2 is still returned.
        if (controller != null) {
            removeOverlay();
            controller.turnOff();
            controller = null;
            releaseWakeLock();
            on = false;
        }
        return 2;
    }

    /**
     * 创建手电筒控制器并附加覆盖窗口
     */
    private TorchDriver createController() {

        // A new driver is created only when none is held. Otherwise the held driver is returned as
        // is. The overlay is a transparent, zero-size, non-focusable frame that is created once,
        // reused while the field is set, and handed to each new driver.
        if (this.controller == null) {
            TorchDriver controller = TorchDriver.create(this.context.getApplicationContext());
            if (controller != null) {
                // 创建一个覆盖窗口

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.type = WindowManager.LayoutParams.TYPE_PHONE;
                lp.format = PixelFormat.RGBA_8888;
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                lp.width = 0;
                lp.height = 0;
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                if (overlay == null) {
                    overlay = new FrameLayout(this.context.getApplicationContext());
                    overlay.setBackgroundColor(0x00000000);
                    if (null != overlay.getParent()) {
                        windowManager.addView(overlay, lp);
                    }
                }
                controller.attachOverlay(overlay);
            }

            this.controller = controller;

        }
        return this.controller;
    }

    /**
     * The overlay is removed and the field cleared only when it has a parent. An overlay without a
     * parent is kept for reuse.
     */
    private void removeOverlay() {
        if (overlay != null && overlay.getParent() != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, at least dimmed, while the light is on.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TorchController.class.getSimpleName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
