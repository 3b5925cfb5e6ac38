/*
 * Switches the flashlight by reflection through the vibrator service. isAvailable reads the
 * Vibrator's private mService field, looks up its setFlashlightEnabled method, caches both and
 * runs a test cycle. turnOn and disableFlashlight call that method through setFlashlight and track
 * the light in enabled, so repeated turnOn or turnOff calls do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VibratorFlashlight extends TorchDriver {

    private final Context context;
    private Object service;
    private Method setFlashlightMethod;
    private boolean enabled = false;

    VibratorFlashlight(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailable() {
        try {
            Vibrator vibrator = ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE));
            // Uses the Vibrator's runtime class, so mService must be declared on that exact class;
            // if it is only inherited, getDeclaredField throws and the check fails.
            Class vibratorClass = Class.forName(vibrator.getClass().getName());
            Field serviceField = vibratorClass.getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object vibratorService = serviceField.get(vibrator);
            Method flashMethod = vibratorService.getClass().getMethod("setFlashlightEnabled",
                    new Class[]{Boolean.TYPE});
            this.service = vibratorService;
            this.setFlashlightMethod = flashMethod;
            // A test on/off cycle confirms the call works; the driver then leaves the light off.
            flashMethod.invoke(vibratorService, true);
            flashMethod.invoke(vibratorService, false);
            // Unless turnOn ran earlier, enabled is still false here and this turnOff does
            // nothing.
            turnOff();
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    @Override
    public void turnOff() {
        if (enabled) {
            disableFlashlight();
        }
    }

    @Override
    public void turnOn() {
        if (!enabled) {
            setFlashlight(true);
            // enabled is set even when the reflective call failed and its exception was swallowed.
            enabled = true;
        }
    }

    public void disableFlashlight() {
        if (enabled) {
            setFlashlight(false);
            enabled = false;
        }
    }

    private void setFlashlight(boolean active) {
        try {
            setFlashlightMethod.invoke(service, active);
            // Sets enabled to true even when the call turns the light off. disableFlashlight then clears
            // it, but only after this method returns.
            enabled = true;
        } catch (Exception ignored) {
        }
    }
}
