package lanrovex;

import android.provider.Settings;

import com.dralerio.droidplugin.client.CpuAbiDetector;

public class SettingsRef {
	public static Class Class = RefClass.init(SettingsRef.class, Settings.class);

	public static class ContentProviderHolder {
		/**
		 * Wraps the provider inside Settings$ContentProviderHolder.
		 */
		public static Class Class = RefClass.init(ContentProviderHolder.class, "android.provider.Settings$ContentProviderHolder");

		public static RefObject mContentProvider;
	}

	public static class GlobalSettings {
		public static Class Class = RefClass.init(GlobalSettings.class, "android.provider.Settings$Global");

		/**
		 * Static cache field of Settings$Global.
		 */
		public static RefStaticObject sNameValueCache;
	}

	public static class NameValueCache {
		public static Class Class = RefClass.init(NameValueCache.class, "android.provider.Settings$NameValueCache");

		public static RefObject mValues;
		public static RefObject mContentProvider;
	}

	/**
	 * Same NameValueCache class as above, used only for the holder field read in
	 * setNameValueCacheContentProvider.
	 */
	public static class OreoNameValueCache {
		public static Class Class = RefClass.init(OreoNameValueCache.class, "android.provider.Settings$NameValueCache");

		public static RefObject mProviderHolder;
	}

	public static class SecureSettings {
		public static Class Class = RefClass.init(SecureSettings.class, Settings.Secure.class);

		public static RefStaticObject sNameValueCache;
	}
	
	public static class SystemSettings {
        public static Class Class = RefClass.init(SystemSettings.class, Settings.System.class);

        public static RefStaticObject sNameValueCache;
    }

	/**
	 * Replaces the content provider inside a settings NameValueCache. From O on, the provider is
	 * set on the holder read from the cache. On earlier releases it is set directly on the cache.
	 */
	public static void setNameValueCacheContentProvider(Object cache, Object provider) {
		if (CpuAbiDetector.isOreoOrLater()) {
			// the provider sits inside a ContentProviderHolder on newer releases
			Object providerHolder = OreoNameValueCache.mProviderHolder.get(cache);
			ContentProviderHolder.mContentProvider.set(providerHolder, provider);
		} else {
			NameValueCache.mContentProvider.set(cache, provider);
		}
	}
}
