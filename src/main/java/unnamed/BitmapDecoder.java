package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images downsampled close to a requested size to limit memory.
 */
public class BitmapDecoder {

    /**
     * 解析压缩后的位图
     */
    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        // 第一次解析，inJustDecodeBounds 设置为 true 来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // 计算 inSampleSize 的优化值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 第二次解析，inJustDecodeBounds 设置为 false
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高、宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Downsampling is considered only when the image exceeds the request in some dimension.
        if (reqWidth < width || reqHeight < height) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
