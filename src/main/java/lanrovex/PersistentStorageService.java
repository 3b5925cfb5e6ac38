/*
 * Serves one stored byte block and one boolean flag per user over the IDockerPersistentStorage
 * binder interface, keeping both in that user's persistent.ini file as a parcelled FlaggedBytes.
 * Every call reads the file again through readFile. The setters read the record, change one field
 * and write the whole record back, so the other field is kept. The constructor registers the
 * service under the name "persistent" in the binder registry.
 */
package lanrovex;

import android.content.Context;
import android.os.Parcel;

import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.helper.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersistentStorageService extends IDockerPersistentStorage.Stub {
    private static final String TAG = PersistentStorageService.class.getSimpleName();

    private final Context context;

    public PersistentStorageService(BinderRegistryImpl serviceRegistry, Context context) {
        this.context = context;
        serviceRegistry.registerBinder("persistent", this);
    }

    /**
     * On failure the error is logged. The parcel is recycled in either case.
     */
    private void writeFile(FlaggedBytes flaggedBytes, int userId) {
        Parcel parcel = Parcel.obtain();
        try {
            flaggedBytes.writeToParcel(parcel, 0);
            FileOutputStream fos = new FileOutputStream(PluginDirHelper.getUserFile(context, "persistent.ini", userId));
            try {
                fos.write(parcel.marshall());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "writeFile error");
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public synchronized int writeData(byte[] data, int userId) {
        // Read-modify-write keeps the stored flag. The method is synchronized so that calls running
        // at once do not lose an update.
        FlaggedBytes flaggedBytes = readFile(userId);
        flaggedBytes.data = data;
        writeFile(flaggedBytes, userId);
        // Reports the length of the data passed in, or 0 for null, even if the write failed,
        // because writeFile only logs errors.
        return data != null ? data.length : 0;
    }

    @Override
    public byte[] readData(int userId) {
        FlaggedBytes flaggedBytes = readFile(userId);
        // Returns null when no data is stored or the file is missing or cannot be parsed.
        return flaggedBytes.data;
    }

    /**
     * Clears only the data field; the enabled flag is written back unchanged.
     */
    @Override
    public synchronized void remove(int userId) {
        FlaggedBytes flaggedBytes = readFile(userId);
        flaggedBytes.data = null;
        writeFile(flaggedBytes, userId);
    }

    @Override
    public int getStatus(int userId) {
        FlaggedBytes flaggedBytes = readFile(userId);
        // Returns 0 for no data and otherwise the stored length, so an empty array also reads as
        // 0.
        return flaggedBytes.data == null ? 0 : flaggedBytes.data.length;
    }

    @Override
    public long getTimestamp(int userId) {
        // Returns a fixed value whatever the user id.
        return 2097152;
    }

    @Override
    public synchronized void setFlag(boolean enabled, int userId) {
        FlaggedBytes flaggedBytes = readFile(userId);
        flaggedBytes.enabled = enabled;
        writeFile(flaggedBytes, userId);
    }

    @Override
    public boolean isEnabled(int userId) {
        FlaggedBytes flaggedBytes = readFile(userId);
        return flaggedBytes.enabled;
    }

    /**
     * Copies the whole file into memory in 4096-byte chunks and unmarshals a FlaggedBytes from it.
     * A missing or unreadable file leaves the buffer empty. Any exception while parsing falls back
     * to a record with the flag false and no data.
     */
    private FlaggedBytes readFile(int userId) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[4096];
            FileInputStream fis = new FileInputStream(PluginDirHelper.getUserFile(context, "persistent.ini", userId));
            try {
                for (int len; (len = fis.read(b)) > 0; ) {
                    bos.write(b, 0, len);
                }
            } finally {
                fis.close();
            }
        } catch (IOException e) {
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = bos.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);

            FlaggedBytes flaggedBytes = FlaggedBytes.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return flaggedBytes;
        } catch (Exception e) {
            FlaggedBytes flaggedBytes = new FlaggedBytes(false, null);
            parcel.recycle();
            return flaggedBytes;
        }
    }
}
