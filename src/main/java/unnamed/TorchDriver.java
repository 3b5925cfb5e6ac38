/*
 * Base type for flashlight back ends, plus a factory that picks one for the running device. create
 * returns null on blocked models. Otherwise it checks DeviceModel groups in a fixed order:
 * hardware-service models, auto-focus models, LED models not excluded, and finally a chain of
 * CameraFlashlight, VibratorFlashlight and SysfsFlashlight. Every branch except the auto-focus one
 * keeps its driver only if isAvailable is true, so callers must handle null.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 手电筒控制器抽象类
 */
public abstract class TorchDriver {

    /**
     * Turns the torch off. After calling {@link #turnOff()} you should not use
     * the initialized object anymore.
     */
    public abstract void turnOff();

    /**
     * Turns the torch on.
     */
    public abstract void turnOn();

    /**
     * Get the availability of the torch.
     *
     * @return the availability of the torch.
     */
    public abstract boolean isAvailable();

    /**
     * Attaches an overlay to this driver.
     *
     * @param overlay
     *            the overlay.
     */
    public void attachOverlay(FrameLayout overlay) {
    }

    /**
     * 作用：通过DeviceModel判断使用哪种手电筒控制器来实现基本功能
     *
     * @return TorchDriver 返回使用到的手电筒控制器实例
     */
    public static TorchDriver create(Context context) {
        TorchDriver d = null;
        // Blocked models get no driver, even if some back end would work on them.
        if (isBlocked()) {
            return null;
        }
        // The first matching group decides the result. If that group's driver is unavailable, null
        // is returned without trying the other groups.
        if (DeviceModel.isHardwareServiceModel1() || DeviceModel.isHardwareServiceModel2()
                || DeviceModel.isHardwareServiceModel3() || DeviceModel.isHardwareServiceModel4()
                || DeviceModel.isHardwareServiceModel5() || DeviceModel.isHardwareServiceModel6()
                || DeviceModel.isHardwareServiceModel7()) {// 需要用系统方法实现的
            HardwareServiceFlashlight torch = new HardwareServiceFlashlight();
            if (torch.isAvailable()) {
                d = torch;
            }
        } else if (DeviceModel.isAutoFocusModel1() || DeviceModel.isAutoFocusModel2()
                || DeviceModel.isAutoFocusModel3() || DeviceModel.isAutoFocusModel4()
                || DeviceModel.isAutoFocusModel5() || DeviceModel.isAutoFocusModel6()
                || DeviceModel.isAutoFocusModel7()) {// 需要使用Camera.setPara()方法实现的
            // The auto-focus driver is returned without an isAvailable check.
            d = new CameraAutoFocusFlashlight(context);
        } else if (DeviceModel.isLedTorchModel() && !DeviceModel.isLedExcludedModel1()
                && !DeviceModel.isLedExcludedModel2() && !DeviceModel.isLedExcludedModel3()) {// 使用LED灯实现
            SysfsFlashlight torch = new SysfsFlashlight(context);
            if (torch.isAvailable()) {
                d = torch;
            }
        } else {// 全都不是的，使用通用方法
            // For models in no group, the first of the three drivers that reports available is
            // used. If none does, null is returned.
            CameraFlashlight torch = new CameraFlashlight(context);
            if (torch.isAvailable()) {
                d = torch;
            } else {
                VibratorFlashlight torch2 = new VibratorFlashlight(context);
                if (torch2.isAvailable()) {
                    d = torch2;
                } else {
                    SysfsFlashlight sysFlash = new SysfsFlashlight(context);
                    if (sysFlash.isAvailable()) {
                        d = sysFlash;
                    }
                }
            }
        }
        return d;
    }

    /**
     * 比较特殊的手机
     * 
     * @return 如果是被屏蔽的手机，返回true
     */
    private static boolean isBlocked() {
        // This is true when any of the four blocked-model checks matches, which makes create
        // return null.
        return DeviceModel.isBlockedModel1() || DeviceModel.isBlockedModel2()
                || DeviceModel.isBlockedModel3() || DeviceModel.isBlockedModel4();
    }

}
