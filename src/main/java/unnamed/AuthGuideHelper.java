/*
 * Maps guide ids to guide items that decide whether to show a permission-guide prompt and what tip
 * to give. All items share one AuthGuideManager, which the private constructor of a lazily created
 * singleton builds. showDialog looks up the item for a type. The item's createDialog checks the
 * manager's availability and guide level, then can enforce a once-per-day, capped-count limit kept
 * in the default preferences under per-id keys. Depending on the silent flag it either starts the
 * guide at once or shows a confirm dialog that does so. Starting the guide also posts the tip
 * through TipToastHelper and sets the counter to its cap.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * @desc 权限引导
 */
public class AuthGuideHelper {
    private static final String TAG = AuthGuideHelper.class.getSimpleName();
    /**
     * Stays null until the first getInstance call builds it.
     */
    private static AuthGuideHelper instance;
    /**
     * Stays null if its constructor throws, and then guideItems is never built.
     */
    private AuthGuideManager authManager = null;
    /**
     * Keyed by guide id, which is the same number callers pass as the type to showDialog; an id
     * with no entry makes showDialog return null.
     */
    private SparseArray<GuideItem> guideItems;

    /**
     * The four callback fields passed here are field initializers, which Java runs before this
     * constructor body, so they are already non-null when the manager receives them.
     */
    private AuthGuideHelper() {
        try {
            authManager = new AuthGuideManager(
                    DockerApplication.getAppContext(),
                    false,
                    prefProvider,
                    receiverRegistrar,
                    suggestListener,
                    authCallback);
        } catch (Exception e) {
            if (Environment2.debug) {
                Log.e(TAG, "AuthGuideHelper: ", e);
            }
        }
        // Without a manager no items exist, so a later showDialog lookup throws on the null map
        // and its catch returns null.
        if (authManager != null) {
            // The capacity of 6 is only a sizing hint; seven items are put below.
            guideItems = new SparseArray<>(6);
            guideItems.put(12, new BaseGuideItem(authManager, 12) {
                @Override
                public Dialog createDialog(Context context, boolean silent, boolean checkLimit, boolean showCloseTip) {
                    // Once the auth_backgroud_guided flag is true, this item returns null before
                    // any level or limit check in the base class runs.
                    SharedPreferences preferences = Pref.getDefaultSharedPreferences();
                    if (preferences.getBoolean("auth_backgroud_guided", false)) {
                        return null;
                    }
                    return super.createDialog(context, silent, checkLimit, showCloseTip);
                }

                @Override
                protected int getTitleResId() {
                    return R.string.cannot_receive_message_timely;
                }

                @Override
                public String getTip() {
                    // Picks the text by the first matching ROM check; most format strings take the
                    // app name as their single argument.
                    Context appContext = DockerApplication.getAppContext();
                    String tip = "";
                    if (RomUtils2.isOppo()) {
                        tip = appContext.getString(R.string.authguide_float_tip_oppo_background);
                    } else if (RomUtils2.isVivo()) {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_vivo_background),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else {
                        if (RomUtils2.isXiaomi()) {
                            int miuiVersionCode = RomUtils2.getMiuiVersionCode();
                            // Only version codes 7 and 8 return here; any other value falls
                            // through to the remaining checks and, if none of them matches, to the
                            // final fallback.
                            switch (miuiVersionCode) {
                                case 7:
                                    return String.format(appContext.getString(R.string.authguide_float_tip_miuiv7_background),
                                            appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                                case 8:
                                    return appContext.getString(R.string.authguide_float_tip_miuiv8_background);
                                default:
                                    break;
                            }
                        }
                        if (RomUtils2.isMeizu()) {
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_meizu_background),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        } else if (RomUtils2.isSamsung()) {
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_samsung_background),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        } else if (RomUtils2.isLetv()) {
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_letv_background),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        } else if (RomUtils2.isGionee()) {
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_gionee_background),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        } else if (RomUtils2.isHuawei()) {
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_huawei_background),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        } else {
                            // The fallback reuses the same background string as the second branch
                            // above.
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_vivo_background),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        }
                    }
                    return tip;
                }
            });

            guideItems.put(11, new BaseGuideItem(authManager, 11) {
                @Override
                protected int getTitleResId() {
                    return R.string.important_permission_denied;
                }

                @Override
                public String getTip() {
                    String tip;
                    Context appContext = DockerApplication.getAppContext();
                    // Two of the ROM checks pick their own autostart strings; every other branch,
                    // and the fallback, formats the default autostart text with the app name.
                    if (RomUtils2.isOppo()) {
                        //oppo直接用默认的提示
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_default_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (RomUtils2.isVivo()) {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_default_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (RomUtils2.isXiaomi()) {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_default_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (RomUtils2.isMeizu()) {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_default_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (RomUtils2.isLetv()) {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_default_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (RomUtils2.isGionee()) {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_default_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (RomUtils2.isSamsung()) {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_samsung_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (RomUtils2.isHuawei()) {
                        // A version code of 4 or lower selects the older autostart text; any
                        // higher code selects the newer variant.
                        if (RomUtils2.getEmuiVersionCode() <= 4) {
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_huawei_autostart),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        } else {
                            tip = String.format(appContext.getString(R.string.authguide_float_tip_huawei_autostart_emui5),
                                    appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                        }
                    } else {
                        tip = String.format(appContext.getString(R.string.authguide_float_tip_default_autostart),
                                appContext.getString(com.qihoo360.newssdk.R.string.app_name));
                    }
                    return tip;
                }
            });

            guideItems.put(24, new BaseGuideItem(authManager, 24) {

                @Override
                protected int getTitleResId() {
                    return R.string.important_permission_denied;
                }

                @Override
                public String getTip() {
                    return String.format(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_usg_stats),
                            DockerApplication.getAppContext().getString(com.qihoo360.newssdk.R.string.app_name));
                }
            });

            guideItems.put(26, new BaseGuideItem(authManager, 26) {

                @Override
                protected int getTitleResId() {
                    return R.string.tips_shortcut_permission_dialog;
                }

                @Override
                public String getTip() {
                    String strTip = "";
                    Context context = DockerApplication.getAppContext();
                    // Device detection here goes through DeviceUtils2 while the version comes from
                    // RomUtils2. Only a version code of exactly 4 gets the formatted text; other
                    // versions get a plain string with no app name.
                    if (DeviceUtils2.isVivo()) {
                        strTip = String.format(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_vivo_shortcut),
                                DockerApplication.getAppContext().getString(com.qihoo360.newssdk.R.string.app_name));
                    } else if (DeviceUtils2.isHuawei()) {
                        if (RomUtils2.getEmuiVersionCode() == 4) {
                            strTip = String.format(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_emotion4_shortcut),
                                    DockerApplication.getAppContext().getString(com.qihoo360.newssdk.R.string.app_name));
                        } else {
                            strTip = context.getString(R.string.authguide_float_tip_huawei_shortcut);
                        }
                    } else {
                        strTip = String.format(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_xiaomi_shortcut),
                                DockerApplication.getAppContext().getString(com.qihoo360.newssdk.R.string.app_name));
                    }
                    return strTip;
                }
            });

            // Items 27 and 28 have the same title and tip; only the id given to the manager
            // differs.
            guideItems.put(27, new BaseGuideItem(authManager, 27) {

                @Override
                protected int getTitleResId() {
                    return R.string.authorize_notifi_for_receive_message_timely;
                }

                @Override
                public String getTip() {
                    return String.format(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_notification),
                            DockerApplication.getAppContext().getString(com.qihoo360.newssdk.R.string.app_name));
                }
            });

            guideItems.put(28, new BaseGuideItem(authManager, 28) {
                @Override
                protected int getTitleResId() {
                    return R.string.authorize_notifi_for_receive_message_timely;
                }

                @Override
                public String getTip() {
                    return String.format(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_notification),
                            DockerApplication.getAppContext().getString(com.qihoo360.newssdk.R.string.app_name));
                }
            });

            // Has no title resource and a null tip. In silent mode the confirm dialog gets title
            // id 0, and the null tip posted after the guide starts is dropped by TipToastHelper's
            // handler because the bundle value is null.
            guideItems.put(5, new BaseGuideItem(authManager, 5) {

                @Override
                protected int getTitleResId() {
                    return 0;
                }

                @Override
                public String getTip() {
                    return null;
                }
            });
        }
    }

    /**
     * Routes the manager's named preference lookups to Pref and ignores the context argument.
     */
    private AuthGuideManager.DataCallback prefProvider = new AuthGuideManager.DataCallback() {
        @Override
        public SharedPreferences getSharedPreferences(Context context, String sp) {
            return Pref.getSharedPreferences(sp);
        }
    };

    private AuthGuideManager.AuthCallback receiverRegistrar = new AuthGuideManager.AuthCallback() {
        @Override
        public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        }

        @Override
        public void sendBroadcast(Context context, Intent intent) {
        }
    };

    /**
     * Only logs the suggestion, and only when Environment2.debug is set.
     */
    private AuthGuideManager.StateCallback suggestListener = new AuthGuideManager.StateCallback() {
        @Override
        public void onSuggest(int suggestType, int authCode, String pkgName) {
            if (Environment2.debug) {
                LogUtil.logDebug(TAG, "suggest type " + suggestType + " authCode " + authCode + " extra " + pkgName);
            }
        }
    };

    private AuthGuideManager.AuthCallback2 authCallback = new AuthGuideManager.AuthCallback2() {

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public byte[] requestData(String msg, List<String> permissions, long flag) {
            return null;
        }
    };

    /**
     * Double-checked creation: the outer check avoids locking once the instance exists, and the
     * inner check, made under the class lock, stops two racing threads from both constructing it.
     */
    @NonNull
    public static AuthGuideHelper getInstance() {
        if (instance == null) {
            synchronized (AuthGuideHelper.class) {
                if (instance == null) {
                    instance = new AuthGuideHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a dialog only in silent mode. It returns null when the type has no item, the item
     * declines, the guide starts directly, or anything throws, including the lookup on a null
     * guideItems.
     */
    public Dialog showDialog(Context context, int type, boolean silent, boolean checkLimit, boolean showCloseTip) {
        try {
            GuideItem item = guideItems.get(type);
            if (item != null) {
                return item.createDialog(context, silent, checkLimit, showCloseTip);
            }
        } catch (Exception e) {
            if (Environment2.debug) {
                Log.e(TAG, "guideAuthority: ", e);
            }
        }
        return null;
    }

    /**
     * Contract for each guide id: the tip text posted after the guide starts, and the gated entry
     * point that may show a prompt.
     */
    interface GuideItem {
        String getTip();

        Dialog createDialog(Context context, boolean silent, boolean checkLimit, boolean showCloseTip);
    }

    /**
     * Holds the per-id preference keys and the gating rules; subclasses supply the title and tip
     * and may override getMaxTimes or createDialog.
     */
    static abstract class BaseGuideItem implements GuideItem {
        /**
         * Day-level stamp: two calls on the same calendar day give equal strings whatever their
         * time of day.
         */
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Stores how many limited prompts have fired for this id; goToGuide raises it to
         * getMaxTimes.
         */
        private String timesKey;
        /**
         * Stores the yyyy-MM-dd day of the last limited prompt for this id.
         */
        private String lastDateKey;
        private AuthGuideManager authManager;
        private final int guideId;

        /**
         * Cap for the limited path; goToGuide also writes this value so that no further limited
         * prompts appear.
         */
        protected int getMaxTimes() {
            return 3;
        }

        BaseGuideItem(AuthGuideManager authManager, int guideId) {
            this.authManager = authManager;
            this.guideId = guideId;
            timesKey = "auth_guide_times_" + guideId;
            lastDateKey = "auth_guide_last_date_" + guideId;
        }

        @Override
        public Dialog createDialog(Context context, boolean silent, boolean checkLimit, boolean showCloseTip) {
            Dialog dialog = null;
            // Returns null before touching any counter when the manager is unavailable or reports
            // level 6 or 1 for this id.
            if (!authManager.isAvailable() || authManager.getGuideLevel(guideId) == 6 || authManager.getGuideLevel(guideId) == 1) {
                return dialog;
            }
            // The unlimited path neither reads nor updates the stored counters.
            if (!checkLimit) {
                dialog = showDialog(context, silent, showCloseTip);

            } else {
                SharedPreferences preferences = Pref.getDefaultSharedPreferences();
                // Example with the default cap of 3: the first call stores today's date and times
                // 1, then shows. A second call the same day finds the same date and returns null.
                // On the next two distinct days times becomes 2, then 3, after which times < 3
                // fails and nothing more is shown.
                int times = preferences.getInt(timesKey, 0);
                if (times < getMaxTimes()) {
                    String lastDateStr = preferences.getString(lastDateKey, null);
                    String currentDataStr = DATE_FORMAT.format(Calendar.getInstance().getTime());
                    if (lastDateStr == null || !lastDateStr.equals(currentDataStr)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // The counters are saved before the prompt is shown, so the attempt still
                        // counts if showing throws.
                        editor.putString(lastDateKey, currentDataStr);
                        editor.putInt(timesKey, ++times);
                        editor.apply();
                        dialog = showDialog(context, silent, showCloseTip);
                    }
                }
            }
            return dialog;
        }

        /**
         * When silent is false the guide starts immediately and null is returned. When silent is
         * true a confirm dialog is shown and returned, and only its confirm button starts the
         * guide.
         */
        private Dialog showDialog(Context context, boolean silent, boolean showCloseTip) {
            Dialog dialog = null;
            if (!silent) {
                goToGuide();
            } else {
                // The close tip text is passed only when showCloseTip is set; otherwise 0 is
                // passed.
                ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(context,
                        R.drawable.alert_confirm_dialog_title,
                        getTitleResId(),
                        showCloseTip ? R.string.guide_install_close_tip : 0,
                        R.string.go_to_authorize,
                        true);

                confirmDialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        goToGuide();
                    }
                });
                confirmDialog2.show();
                dialog = confirmDialog2;
            }
            return dialog;
        }

        /**
         * Reports the confirm statistic, starts the guide for this id, then posts the tip. A
         * RemoteException from startGuide skips the tip but not the counter write below.
         */
        private void goToGuide() {
            if (Environment2.debug) {
                Log.d(TAG, "goToGuide: ");
            }
            StatReporter.reportGuideAuthorityConfirm();
            try {
                authManager.startGuide(guideId);
                TipToastHelper.showTip(getTip());
            } catch (RemoteException e) {
                if (Environment2.debug) {
                    Log.e(TAG, "", e);
                }
            }
            // Setting the count to the cap blocks every later limited prompt for this id, whether
            // or not startGuide succeeded; calls with checkLimit false are unaffected.
            Pref.getDefaultSharedPreferences()
                    .edit()
                    .putInt(timesKey, getMaxTimes())
                    .apply();
        }

        /**
         * String resource for the title of the silent-mode confirm dialog.
         */
        protected abstract int getTitleResId();
    }
}
