/*
 * Defines the same ad source contract for the Wdj source. A handler requests, shows and reports
 * ads, and a load callback receives a WdjAdItem or a failure. WdjAdItem holds one ad in public
 * mutable fields and, unlike AdDetail, also has an md5 value.
 */
package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;

public interface WdjAdContract {

    interface WdjAdHandler {
        /**
         * The source parameters are untyped and passed through; the result arrives through
         * callback2 as onLoaded or onFailed.
         */
        void requestAd(MSSource source, Object srcParam0, Object srcParam1, WdjLoadCallback callback2);

        void showAd(MSSource source, WdjAdItem detail);

        void reportAd(MSSource source, WdjAdItem detail);
    }

    interface WdjLoadCallback {

        void onLoaded(WdjAdItem detail);

        void onFailed();

    }

    class WdjAdItem {

        public String icon;
        public String title;
        public String description;
        public String packageName;
        public String downloadUrl;
        public String md5;

        /**
         * As in AdDetail, packageName comes before downloadUrl in the parameter list.
         */
        public WdjAdItem(String icon, String title, String description, String packageName, String downloadUrl, String md5) {
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.packageName = packageName;
            this.downloadUrl = downloadUrl;
            this.md5 = md5;
        }

        @Override
        public String toString() {
            // Prints every field, including md5; null fields appear as the text null inside the
            // quotes.
            return "WDJAdItem{" +
                    "icon='" + icon + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }

    }

}
