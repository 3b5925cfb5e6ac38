/*
 * Works out which known third-party platform apps an installed app is tied to, by parsing the
 * app's APK and testing it against the Platform matchers supplied at construction.
 * getRelatedPackages loads the installed package info, parses the APK on disk for activities,
 * meta-data and permissions, asks every Platform whether the app matches, and unions the matching
 * platforms' package names. Results are kept in a small LRU cache keyed by package name, version
 * code and last update time, so an update that changes either number forces a fresh parse. Each
 * Platform subclass decides a match from the parsed PackageInfo alone.
 */
package lanrovex;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;
import android.util.LruCache;

import com.dralerio.helper.Log;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the third-party platforms an installed app integrates with and returns the package names of those platforms' apps.
 */
public final class PackagePlatformParser {
    /**
     * Holds at most 10 entries; the LruCache default size counts each entry as 1, so the least
     * recently used result is dropped when an eleventh distinct key is stored.
     */
    private final LruCache<String, Set<String>> cache;
    private final Context context;
    private final Set<Platform> platforms;

    public PackagePlatformParser(Context context, Collection<? extends Platform> result) {
        this.cache = new LruCache(10);
        // Platforms are copied into a set, so later changes to the passed collection have no
        // effect; Platform defines no equals, so two instances of one subclass both stay and are
        // both asked.
        this.platforms = new HashSet(5);
        this.context = context;
        this.platforms.addAll(result);
    }

    /**
     * For example, package com.example.app at version code 12 with update time 5000 gives the key
     * com.example.app.12.5000.
     */
    private String cacheKey(PackageInfo packageInfo) {
        StringBuilder prefix = new StringBuilder(packageInfo.packageName);
        prefix.append(".").append(packageInfo.versionCode);
        prefix.append(".").append(packageInfo.lastUpdateTime);
        return prefix.toString();
    }

    /**
     * Returns null when the package info can't be loaded (no PackageManager, the lookup throws, or
     * no applicationInfo); otherwise returns a set that may be empty, and later calls with the
     * same key return that same cached set instance, so changing it changes later results.
     */
    public Set<String> getRelatedPackages(String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = this.context.getPackageManager();
            if (pm != null) {
                packageInfo = pm.getPackageInfo(packageName, 0);
            }
        } catch (Exception e) {
            Log.e("PackagePlatformParser", "Get package info failed: ", e.getMessage());
        }
        Set<String> relateds = null;
        if (!(packageInfo == null || packageInfo.applicationInfo == null)) {
            String cacheKey = cacheKey(packageInfo);
            relateds = this.cache.get(cacheKey);
            Log.d("PackagePlatformParser", "cache key : " + cacheKey + ", cache : " + relateds);
            if (relateds == null) {
                relateds = new HashSet();
                try {
                    // Parses the APK file the app was installed from, because the PackageManager
                    // lookup above used no flags and so carries no activities or meta-data.
                    ApkFileParser applicationParser = new ApkFileParser(this.context, new File(packageInfo.applicationInfo.sourceDir), 2);
                    // activities, meta-data and permissions
                    packageInfo = applicationParser.parse(4225);
                    // When the parsed info lacks an activity array, it is rebuilt from the
                    // parser's raw activity list so the activity-based matchers still have names
                    // to check; an empty list leaves activities null.
                    if (packageInfo.activities == null) {
                        List<ActivityInfo> activityInfos = applicationParser.getActivities();
                        if (activityInfos != null && activityInfos.size() > 0) {
                            ActivityInfo[] datas = new ActivityInfo[activityInfos.size()];
                            activityInfos.toArray(datas);
                            packageInfo.activities = datas;
                        }
                    }
                } catch (Exception e2) {
                    // A failed parse is only logged: the platforms are still asked, using whatever
                    // packageInfo holds at that point, and the result is cached like any other.
                    Log.e("PackagePlatformParser", "parse apk file failed", e2, new Object[0]);
                }
                // Matches from several platforms merge into one set, and duplicate package names
                // collapse.
                for (Platform platform : this.platforms) {
                    if (platform.matches(packageInfo, cacheKey)) {
                        relateds.addAll(platform.getPackageNames());
                    }
                }
                // The queried app is never listed as related to itself: querying one of
                // AliPlatform's two packages matches by name, adds both, and this step leaves only
                // the other one.
                if (relateds.contains(packageName)) {
                    relateds.remove(packageName);
                }
                // Empty results are cached too, so an app with no matches is not parsed again
                // until its key changes.
                this.cache.put(cacheKey, relateds);
            }
        }
        return relateds;
    }

    /**
     * Subclasses add their own package names in the constructor and implement matchesPackage;
     * getName feeds only buildKey.
     */
    public static abstract class Platform {
        protected final Set<String> packageNames;
        private final Context context;

        protected abstract String getName();

        protected abstract boolean matchesPackage(PackageInfo packageInfo);

        public Platform(Context context) {
            this.packageNames = new HashSet();
            this.context = context;
        }

        public Set<String> getPackageNames() {
            return this.packageNames;
        }

        private String buildKey(String packageName) {
            StringBuilder prefix = new StringBuilder(packageName);
            prefix.append(".").append(getName());
            return prefix.toString();
        }

        /**
         * The result comes from matchesPackage in both branches, so a null cacheKey gives the same
         * answer as a non-null one.
         */
        public boolean matches(PackageInfo packageInfo, String cacheKey) {
            boolean result = true;
            if (cacheKey != null) {
                buildKey(cacheKey);
                result = matchesPackage(packageInfo);
            } else {
                result = matchesPackage(packageInfo);
            }
            return result;
        }
    }

    public static final class AliPlatform extends Platform {
        public AliPlatform(Context context) {
            super(context);
            this.packageNames.add("com.taobao.taobao");
            this.packageNames.add("com.eg.android.AlipayGphone");
        }

        @Override
        protected String getName() {
            return "Ali";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            // Matches only when the app itself is one of this platform's packages, not by any SDK
            // marker inside the APK.
            return this.packageNames.contains(info.packageName);
        }
    }

    public static final class WeiboPlatform extends Platform {
        public WeiboPlatform(Context context) {
            super(context);
            this.packageNames.add("com.sina.weibo");
        }

        @Override
        protected String getName() {
            return "Weibo";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            // A null activity array means no match; an activity name must equal the SDK class name
            // exactly, with no suffix or prefix test.
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (TextUtils.equals("com.sina.weibo.sdk.component.WeiboSdkBrowser", activity.name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final class QqPlatform extends Platform {
        public QqPlatform(Context context) {
            super(context);
            this.packageNames.add("com.tencent.mobileqq");
        }

        @Override
        protected String getName() {
            return "QQ";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            // Same exact-name test as WeiboPlatform, against a different activity class.
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (TextUtils.equals("com.tencent.tauth.AuthActivity", activity.name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final class EvernotePlatform extends Platform {
        public EvernotePlatform(Context context) {
            super(context);
            this.packageNames.add("com.evernote");
        }

        @Override
        protected String getName() {
            return "Evernote";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (TextUtils.equals(activity.name, "com.evernote.client.android.login.EvernoteLoginActivity")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final class TwitterPlatform extends Platform {
        public TwitterPlatform(Context context) {
            super(context);
            this.packageNames.add("com.twitter.android");
        }

        @Override
        protected String getName() {
            return "Twitter";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (TextUtils.equals(activity.name, "com.twitter.sdk.android.core.identity.OAuthActivity")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final class TencentPlatform extends Platform {
        public TencentPlatform(Context context) {
            super(context);
            this.packageNames.add("com.tencent.mm");
        }

        @Override
        protected String getName() {
            return "Tencent";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            // Unlike the exact-name platforms this tests a suffix, so any activity whose class
            // name ends in WXEntryActivity, in whatever package, matches, e.g.
            // com.example.app.wxapi.WXEntryActivity.
            if (info != null && info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.name.endsWith("WXEntryActivity")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final class FacebookPlatform extends Platform {
        public FacebookPlatform(Context context) {
            super(context);
            this.packageNames.add("com.facebook.katana");
            this.packageNames.add("com.facebook.orca");
        }

        @Override
        protected String getName() {
            return "Facebook";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            // Either test suffices: the app being one of this platform's own packages, or the app
            // declaring the SDK activity.
            if (this.packageNames.contains(info.packageName)) {
                return true;
            }
            if (info != null && info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (TextUtils.equals(activity.name, "com.facebook.FacebookActivity")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final class GooglePlatform extends Platform {
        public GooglePlatform(Context context) {
            super(context);
            this.packageNames.addAll(BroadcastFilterConfig.GOOGLE_SERVICE_PACKAGES);
            this.packageNames.addAll(BroadcastFilterConfig.GOOGLE_PLAY_PACKAGES);
        }

        @Override
        protected String getName() {
            return "Google";
        }

        @Override
        protected boolean matchesPackage(PackageInfo info) {
            boolean hasMeta = false;
            // Without applicationInfo the meta-data can't be read, so the answer is false even if
            // the permissions would match.
            if (info == null || info.applicationInfo == null) {
                return false;
            }
            boolean hasC2D = false;
            if (info.applicationInfo.metaData != null && info.applicationInfo.metaData.containsKey("com.google.android.gms.version")) {
                hasMeta = true;
            }
            // info.permissions lists permissions the app defines, not ones it requests; one
            // defined name ending in C2D_MESSAGE, such as com.example.app.permission.C2D_MESSAGE,
            // is enough.
            if (info.permissions != null) {
                for (PermissionInfo permission : info.permissions) {
                    if (permission.name.endsWith("C2D_MESSAGE")) {
                        hasC2D = true;
                        break;
                    }
                }
            }
            // Either signal alone matches: the meta-data key or the C2D_MESSAGE permission.
            if (hasMeta || hasC2D) {
                return true;
            }
            return false;
        }
    }
}
