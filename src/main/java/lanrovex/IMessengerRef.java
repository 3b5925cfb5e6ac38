package lanrovex;

public class IMessengerRef {

    public static class Stub {

        public static final Class Class = RefClass.init(Stub.class, "android.os.IMessenger$Stub");

        /**
         * Static int transaction code for send, read from IMessenger$Stub.
         */
        public static RefStaticInt TRANSACTION_send;
    }
}
