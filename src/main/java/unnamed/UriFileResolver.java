/*
 * Turns a file or content Uri into a java.io.File. A file Uri maps straight to its path. A content
 * Uri is queried for a MediaStore path column, and when the provider rejects the query with
 * IllegalArgumentException, the stream is copied into a temp file in the cache directory. Other
 * schemes, missing rows, empty paths and permission errors yield null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UriFileResolver {

    /**
     * Swallows any Throwable from close, so cleanup never replaces the caller's result with an
     * error.
     */
    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (Throwable e) {
            }
        }
    }

    @Nullable
    public static File resolveFile(Context context, ContentResolver resolver, @NonNull Uri uri) {
        File file = null;
        // Schemes are compared case-sensitively, so a scheme that is neither exactly file nor
        // content falls through and returns null.
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        }
        else if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                cursor = resolver.query(uri, filePathColumn, null, null, null);
                int columnIndex = -1;
                if (cursor != null && cursor.moveToFirst()) {
                    // For this gallery provider the display name is used as the path instead of
                    // the DATA column.
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    }
                    else {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    }
                    // getColumnIndex returns -1 when the cursor lacks the column, and then file
                    // stays null.
                    if (columnIndex != -1) {
                        String picturePath = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(picturePath)) {
                            file = new File(picturePath);
                        }
                    }
                }
            }
            catch (IllegalArgumentException e) {
                // the provider has no path columns; copy the content into a temp file instead
                file = copyToTempFile(context, resolver, uri);
            }
            catch (SecurityException e) {
            }
            finally {
                // The cursor is closed on every path, including after the temp-file copy has run.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return file;
    }

    private static String createTempFilePath(Context context) throws IOException {
        // The suffix has no dot, so names look like image<digits>tmp; createTempFile also creates
        // the empty file on disk.
        File tempFile = File.createTempFile("image", "tmp", context.getCacheDir());
        return tempFile.getAbsolutePath();
    }

    @Nullable
    private static File copyToTempFile(Context context, ContentResolver resolver, Uri uri) {
        // Returns null when openFileDescriptor gives null or any IOException occurs. A temp file
        // created before a failed copy stays in the cache directory and is not returned.
        File tempFile = null;
        if (uri != null) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            String tempFilePath = null;
            try {
                parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    fileInputStream = new FileInputStream(fileDescriptor);
                    tempFilePath = createTempFilePath(context);
                    fileOutputStream = new FileOutputStream(tempFilePath);
                    // Copies in chunks of 4096 bytes until read returns -1, writing only count
                    // bytes of each chunk, so a short final read adds no stray bytes.
                    byte[] buff = new byte[4096];
                    int count;
                    while ((count = fileInputStream.read(buff)) != -1) {
                        fileOutputStream.write(buff, 0, count);
                    }
                    tempFile = new File(tempFilePath);
                }
            }
            catch (IOException e) {
            }
            finally {
                // Both streams are closed before the descriptor that backs the input stream.
                IoUtils4.closeQuietly((Closeable) fileInputStream);
                closeQuietly(fileOutputStream);
                closeQuietly(parcelFileDescriptor);
            }
        }
        return tempFile;
    }
}
