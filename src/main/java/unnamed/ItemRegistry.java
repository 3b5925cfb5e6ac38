package unnamed;

public final class ItemRegistry {

    public static class ItemEntry {
        public ItemEntry(String title) {
            this.title = title;
        }

        public ItemEntry(String title, int resId, String target) {
            this.title = title;
            this.code = resId;
            this.data = target;
        }

        public String title;
        public int code;
        public String data;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static final Class<?>[] styleClasses = new Class<?>[]{
            LogoNotify.class, CleanNotify.class,
            AppNotify1.class, AppNotify2.class, AppNotify3.class,
            FileNotify.class, PhotoNotify.class, TorchNotify.class
    };

}
