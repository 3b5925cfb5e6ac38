package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 提供流处理的工具类
 */
public final class IoUtils2 {

    /**
     * 拷贝流
     * 
     * @param in 本地或者网络流
     * @param out 保存到的本地文件流
     * @param listener 进度条拦截回调
     */
    public static boolean copyStream(InputStream in, OutputStream out, ProgressListener listener)
            throws IOException {
        // The 32768-byte default buffer is passed through as both the array size and the maximum
        // read length per call.
        return copyStream(in, out, listener, 32768);
    }

    public static boolean copyStream(InputStream in, OutputStream out, ProgressListener listener,
            int inBufSizes) throws IOException {
        boolean result = false;
        // available() is only an estimate of unread bytes, so totalSizes can be 0 or smaller than
        // the real stream length.
        int totalSizes = in.available();
        int sizes = 0;
        byte[] buff = new byte[inBufSizes];

        // The listener is consulted once before any byte is read, with sizes 0, so it can cancel
        // the copy up front.
        if (shouldContinue(listener, sizes, totalSizes))
            return result;

        while (true) {
            int inLen = in.read(buff, 0, inBufSizes);
            if (inLen == -1) {
                break;
            }
            out.write(buff, 0, inLen);

            sizes += inLen;

            // Returning here leaves the output partly written and reports false; bytes already
            // written stay in out.
            if (shouldContinue(listener, sizes, totalSizes))
                return result;
        }

        // Reaching this point means read() returned -1, so the whole stream was copied.
        result = true;

        return result;
    }

    private static boolean shouldContinue(ProgressListener listener, int sizes, int totalSizes) {
        // Stops only if the listener returns false and progress is under 75%. With totalSizes 1000
        // and sizes 700, 700*100/1000 = 70, so it stops. With totalSizes 0 the progress is unknown,
        // so a false return from the listener stops the copy.
        return listener != null && !listener.onProgress(sizes, totalSizes)
                && (totalSizes <= 0 || sizes * 100 / totalSizes < 75);
    }

    public static void drain(InputStream in) {
        byte[] buff = new byte[32768];
        int inLen = 0;
        try {
            do {
                // The bytes read here are thrown away. The loop only advances the stream to its
                // end.
                inLen = in.read(buff, 0, 32768);
            } while (inLen != -1);
        } catch (IOException e) {
        } finally {
            // The stream is closed in every case, including when a read fails.
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // Any exception from close() is swallowed, so callers cannot tell whether closing
            // failed.
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * 拦截下载的接口
     */
    public interface ProgressListener {
        /**
         * 返回 false 且进度不足 75% 时停止拷贝
         */
        public boolean onProgress(int sizes, int totalSizes);
    }
}
