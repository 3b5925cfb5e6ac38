/*
 * Defines how a caller works with an ad source. A handler requests, shows and reports ads for an
 * MSSource. A load callback receives either one AdDetail or a failure. AdDetail holds the text and
 * links of one loaded ad.
 */
package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;

public interface AdCallbacks {

    interface AdSourceHandler {

        /**
         * The two source parameters are plain Object values passed through to the handler. The
         * outcome is delivered through callback2, as onLoaded with a detail or as onFailed.
         */
        void requestAd(MSSource source, Object srcParam0, Object srcParam1, LoadCallback callback2);

        void showAd(MSSource source, AdDetail detail);

        void reportAd(MSSource source, AdDetail detail);

    }

    interface LoadCallback {

        void onLoaded(AdDetail detail);

        void onFailed();

    }


    /**
     * Immutable after construction: the fields are private and only read through getters.
     */
    class AdDetail {

        private String icon;
        private String title;
        private String description;
        private String downloadUrl;
        private String packageName;

        /**
         * The parameter order puts packageName before downloadUrl, unlike the field order above,
         * so callers must pass them in this order.
         */
        public AdDetail(String icon, String title, String description, String packageName, String downloadUrl) {
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.packageName = packageName;
            this.downloadUrl = downloadUrl;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }


        public String getDownloadUrl() {
            return downloadUrl;
        }

        @Override
        public String toString() {
            // Defers to Object.toString, so the ad's fields do not appear in the output.
            return super.toString();
        }

    }


}
