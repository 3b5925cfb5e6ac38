/*
 * Controls a flash LED through the sysfs brightness file under /sys/class/leds/spotlight.
 * isAvailable requires that at least one byte can be read from the file and that it can then be
 * written; turnOn and turnOff write the on or off value and ignore the result.
 */
package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SysfsFlashlight extends TorchDriver {

    public SysfsFlashlight(Context context) {
    }

    @Override
    public boolean isAvailable() {
        FileInputStream fis = null;
        try {
            try {
                fis = new FileInputStream("/sys/class/leds/spotlight/brightness");
                int read = fis.read();
                // Closing and nulling on success means the finally block closes the stream only
                // when read threw.
                fis.close();
                fis = null;
                // The availability test writes the off value, so a successful check leaves the LED
                // off.
                return read != -1 && writeBrightness(false);
            } catch (Exception ignored) {
            }
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void turnOff() {
        writeBrightness(false);
    }

    @Override
    public void turnOn() {
        writeBrightness(true);
    }

    public boolean writeBrightness(boolean bright) {
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream("/sys/class/leds/spotlight/brightness");
            // Writes two bytes: a first byte chosen by bright, followed by byte 10.
            fos.write(new byte[]{(bright ? (byte) 49 : (byte) 48), (byte) 10});
            fos.close();
            fos = null;
            result = true;
        } catch (Exception ignored) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // True only when open, write and close all succeeded.
        return result;
    }
}
