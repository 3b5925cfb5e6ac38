package lanrovex;

import android.os.Parcel;

public class BundleParcelRef {
   /**
    * Initialised from BundleRef.class, not from android.os.Bundle.
    */
   public static Class Class = RefClass.init(BundleParcelRef.class, BundleRef.class);
   public static RefObject<Parcel> mParcelledData;
}
