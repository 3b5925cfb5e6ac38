/*
 * Reads a channel number written into the ZIP end-of-central-directory comment of the installed
 * APK. It scans backwards from the file's end for the EOCD signature, checks that the comment is
 * long enough and starts with a fixed magic int, then reads the next int as the channel. The
 * reverse helpers turn RandomAccessFile's big-endian reads into the little-endian values that ZIP
 * stores.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 从APK的EOCD注释中读取渠道号
 */
public class ChannelReader {

	private static final String TAG = ChannelReader.class.getSimpleName();

	// EOCD签名到注释长度字段的偏移
	final private static int EOCD_COMMENT_LENGTH_OFFSET = 20;
	final private static int EOCD_CHANNEL_COMMENT_LENGTH = 8;

	public static int readChannelFromApk(Context context) {
		String apkPath = context.getApplicationInfo().sourceDir;
		int channelNo = -1;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(apkPath, "r");
			// 从文件末尾向前查找EOCD
			long index = raf.length() - EOCD_COMMENT_LENGTH_OFFSET;
			// Because of the post-decrement, the first seek is at length - 21. The scan then moves
			// back one byte per step and stops at the first signature match.
			while (index-- >= 0) {
				// 先寻找结束标志的魔数
				raf.seek(index);
				// 读取int判断 是否是0x06054b50
				int sig = reverseInt(raf.readInt());
				if (sig != 0X06054b50) {
					// 如果不是 继续循环
					continue;
				}
				raf.seek(index + EOCD_COMMENT_LENGTH_OFFSET);
				// 获取注释的长度
				short commentLen = reverseShort(raf.readShort());
				// The comment must hold the 4-byte magic plus the 4-byte channel; anything shorter
				// means no channel, and -1 is returned.
				if (commentLen < EOCD_CHANNEL_COMMENT_LENGTH) {
					break;
				}
				// 获取一下magic字段
				raf.seek(index + EOCD_COMMENT_LENGTH_OFFSET + 2);
				int magic = reverseInt(raf.readInt());
				if (magic != 2059) {
					break;
				}
				// 获取channel的值
				channelNo = reverseInt(raf.readInt());

				if (Environment2.debug) {
					Log.d(TAG, String.format("channelNo=0x%08x", channelNo));
				}
                break;
			}
		} catch (Throwable e) {
			if (Environment2.debug) Log.e(TAG, "" + e);
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				if (Environment2.debug) {
					Log.e(TAG, "" + e);
				}
			}
		}
		// Returns -1 when there is no match, a wrong magic, a short comment or any I/O error.
		return channelNo;
	}

	public static short reverseShort(short sh) {
		short sh2 = 0;
		sh2 = (short) (sh2 | (sh >> 0 & 0xFF) << 8);
		sh2 = (short) (sh2 | (sh >> 8 & 0xFF));
		return sh2;
	}

	public static int reverseInt(int i) {
		int result = 0;
		// Swaps the byte order: for example, 0x11223344 becomes 0x44332211.
		result |= (i >> 0 & 0xFF) << 24;
		result |= (i >> 8 & 0xFF) << 16;
		result |= (i >> 16 & 0xFF) << 8;
		result |= i >> 24 & 0xFF;
		return result;
	}
}
