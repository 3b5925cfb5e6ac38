package lanrovex;

public class PersistentDataBlockServiceRef {
	/**
	 * Class handle only.
	 */
	public static Class Class = RefClass.init(PersistentDataBlockServiceRef.class, "android.service.persistentdata.IPersistentDataBlockService");
}
