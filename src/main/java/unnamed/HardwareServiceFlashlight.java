/*
 * Switches the flashlight by reflection on the system hardware service. isAvailable fetches the
 * hardware binder through ServiceManager, builds a proxy with its nested stub's asInterface, and
 * caches it and its setFlashlightEnabled method in static fields. turnOn and isBlocked invoke that
 * method with true and false, and enabled lets turnOff skip the call when the light was not
 * switched on.
 */
package unnamed;

import android.os.IBinder;

import java.lang.reflect.Method;

public class HardwareServiceFlashlight extends TorchDriver {

    private static Object hardwareService;
    private static Method flashlightMethod;
    boolean enabled = false;

    @Override
    public boolean isAvailable() {
        try {
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, "hardware");
            Class hardwareServiceClass = Class.forName(binder.getInterfaceDescriptor());
            // The first nested class of the interface is taken as the stub; any lookup or invoke
            // failure makes isAvailable return false.
            Class stubClass = hardwareServiceClass.getClasses()[0];
            Method asInterface = stubClass.getMethod("asInterface", new Class[]{IBinder.class});
            hardwareService = asInterface.invoke(null, binder);
            flashlightMethod = hardwareServiceClass.getMethod("setFlashlightEnabled", boolean.class);
            flashlightMethod.setAccessible(true);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void turnOff() {
        if (enabled) {
            isBlocked();
        }
    }

    @Override
    public void turnOn() {
        try {
            // The static fields are filled only by isAvailable; without it flashlightMethod is
            // null, the exception is swallowed and enabled stays false.
            flashlightMethod.invoke(hardwareService, Boolean.TRUE);
            enabled = true;
        } catch (Exception ignored) {
        }
    }

    public void isBlocked() {
        try {
            flashlightMethod.invoke(hardwareService, Boolean.FALSE);
            enabled = false;
        } catch (Exception ignored) {
        }
    }
}
