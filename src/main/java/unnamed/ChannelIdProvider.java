/*
 * Resolves the app's channel id once per process and caches it in a static field. It tries the
 * persisted preference first, then a cid.dat asset, then the APK's EOCD comment via ChannelReader,
 * and finally the fixed default 100001. A value found by the asset, EOCD or default path is
 * written back through CidStore, so later launches stop at the first step.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.DataInputStream;

public class ChannelIdProvider {
	private static final String TAG = ChannelIdProvider.class.getSimpleName();

	/**
	 * -1 marks "not resolved yet"; any non-negative value makes getChannelId return the cache
	 * directly.
	 */
	private static int cachedCid = -1;

	public static int getChannelId(Context context) {
		int cid;
		if (cachedCid < 0) {
			cid = CidStore.getCid();
			if (cid != -1) { // 已初始化
                if (Environment2.debug) {
					Log.d(TAG, "Init from Pref CID = " + cid);
				}
                cachedCid = cid;
                return cid;
            }

            cid = readCidFromAssets(context);
            if (cid != -1) { // 已初始化
                CidStore.saveCid(context, cid);

                if (Environment2.debug) {
                    Log.d(TAG, "Init from Assets CID = " + cid);
                }

                cachedCid = cid;
                return cid;
            }

            // 默认从EOCD中读数据
            cachedCid = ChannelReader.readChannelFromApk(context);
            // An EOCD result of -1 means no usable channel, so the default is stored instead and
            // -1 is never cached on this path.
            if (cachedCid == -1) { // EOCD中未拿到渠道号，给定默认值
                cachedCid = 100001;
            }
            // 将缓存值写入SP
            CidStore.saveCid(context, cachedCid);

            if (Environment2.debug) {
                Log.d(TAG, "Init from EOCD CID = " + cachedCid);
            }
        }
        return cachedCid;
	}

    private static int readCidFromAssets(Context context) {
        int cid = -1;
        AssetManager assetManager = context.getAssets();
        DataInputStream inputStream = null;

        try {
            // Only the first line is read. A missing asset, missing line or non-numeric text lands
            // in the catch, and the method returns -1.
            inputStream = new DataInputStream(assetManager.open("cid.dat"));
            String data = inputStream.readLine();
            data = data.trim();
            cid = Integer.parseInt(data);

            if (Environment2.debug) {
                Log.d(TAG, "readChannelFromAssets cid = " + cid);
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        return cid;
    }
}
