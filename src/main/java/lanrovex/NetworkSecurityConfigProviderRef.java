package lanrovex;

import android.content.Context;

public class NetworkSecurityConfigProviderRef {

	public static Class Class = RefClass.init(NetworkSecurityConfigProviderRef.class, "android.security.net.config.NetworkSecurityConfigProvider");

	/**
	 * Static install taking a Context.
	 */
	@MethodParams(Context.class)
	public static RefStaticMethod install;
}
