package lanrovex;

import java.util.List;

public class ParceledListSliceRef {

	/**
	 * Handle for the hidden ParceledListSlice class. ctor takes a List; getList reads that list
	 * back.
	 */
	public static Class Class = RefClass.init(ParceledListSliceRef.class, "android.content.pm.ParceledListSlice");
	@MethodParams(List.class)
	public static RefConstructor ctor;
	public static RefMethod<List<?>> getList;
}
