package lanrovex;

import android.os.IBinder;

import java.util.Map;

public class ServiceManagerRef {

	public static Class Class = RefClass.init(ServiceManagerRef.class, "android.os.ServiceManager");
	/**
	 * sCache maps service names to binders. checkService, getService and addService take the name
	 * first.
	 */
	public static RefStaticObject<Map<String, IBinder>> sCache;
	
	@MethodParams(String.class)
	public static RefStaticMethod checkService;
	@MethodParams(String.class)
	public static RefStaticMethod getService;
	@MethodParams({})
	public static RefStaticMethod listServices;

	@MethodParams({String.class, IBinder.class})
	public static RefStaticMethod addService;

	/**
	 * getIServiceManager takes no arguments.
	 */
	@MethodParams({})
	public static RefStaticMethod getIServiceManager;
}
