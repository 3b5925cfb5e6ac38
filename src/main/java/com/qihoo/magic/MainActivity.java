/*
 * Runs the home screen of a multi-instance app launcher: it lists the packages installed inside
 * the plugin manager (LanroVex.pluginManager()) in a draggable grid, launches them, and handles
 * adding, deleting, renaming, re-iconing and shortcutting them by dragging onto control drawers.
 * refreshAppList scans plugin records on a background thread and hands the AppInfoItem list to
 * PkgGridAdapter on the UI thread, after which updatePayCounts decides which items are enabled
 * from a server-side paid count kept in preferences. Installing goes from onActivityResult through
 * installPendingPackage to the plugin manager, and launching goes through startPluginActivity.
 * When a package is still installing, waitForInstallAndStart blocks a worker thread on
 * installingPkgLock until notifyInstallFinished wakes it. Lifecycle callbacks also drive trial and
 * payment dialogs, a memory and running-app refresher that repeats every 5 seconds, and the show
 * and hide animations of the add panel.
 */
package com.qihoo.magic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.animation.SpringAnimation;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.pm.IPackageInstallCallback;
import com.dralerio.helper.Log;
import com.mutiple.utils.RefeshUserUtil;
import com.qihoo.magic.clean.CleanAnimationActivity;
import com.qihoo.magic.core.DockerFragmentActivity;
import com.qihoo.magic.disguise.ClipImageActivity;
import com.qihoo.magic.ui.ControlDrawerItem;
import com.qihoo.magic.ui.DragGridView;
import com.qihoo.magic.ui.LaunchingFloatwin;
import com.qihoo.magic.ui.MaxLengthEditText;
import com.qihoo.magic.view.PendantWebActivity;
import com.qihoo.magic.view.SuperscriptView;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.lanrovex.MSPluginManager;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ui.common.loading.CommonProgressBar1;
import com.qihoo360.mobilesafe.update.UpdateScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.DrawableConverter;
import unnamed.SupportUtils;
import unnamed.CommonDialog;
import unnamed.UpgradePrefs;
import unnamed.Environment2;
import unnamed.UserPluginHelper;
import unnamed.UserPluginHelper.PluginRecord;
import unnamed.AccountManager2;
import unnamed.PayApi;
import unnamed.AppInfoItem;
import unnamed.StartAppCounter;
import unnamed.TwoButtonDialog;
import unnamed.LoadingToastDialog;
import unnamed.PriIconCache;
import unnamed.UriFileResolver;
import unnamed.AddPackageFragment;
import unnamed.AuthGuideHelper;
import unnamed.ShortcutHandler;
import unnamed.ShortcutHandlerFactory;
import unnamed.NotifyManager2;
import unnamed.PendantHelper;
import unnamed.PendantPref;
import unnamed.TrialManager;
import unnamed.PushNotifier;
import unnamed.StatReporter;
import unnamed.UserRightPrefs;
import unnamed.DataTransferTipDialog;
import unnamed.HttpDownloader;
import unnamed.UserRightDialog;
import unnamed.TrialPromotionPrefs;
import unnamed.TrialPromotionDialogHelper;
import unnamed.NeedBuyAppNumHelper;
import unnamed.ItemBackgroundDrawable;
import unnamed.RoundedBadgeDrawable;
import unnamed.SignatureUtil;
import unnamed.DisplayUtils;
import unnamed.RomUtils2;
import unnamed.FavorUtil;
import unnamed.HomeKeyWatcher;
import unnamed.PackageUtils;

/**
 * Serves as its own ServiceConnection, so plugin-manager binding events refresh the grid, and as
 * the click, item-click and long-click listener for the views wired in onCreate; onClick tells
 * clicks apart by view id.
 */
public class MainActivity extends DockerFragmentActivity
        implements ServiceConnection
        , OnClickListener
        , OnItemClickListener, OnItemLongClickListener {


    /**
     * Lets a caller of scanInstalledApps act once the adapter holds the new list; onScanDone runs
     * on the UI thread and only while the activity is not finishing.
     */
    interface ScanCallback {
        void onScanDone();
    }

    /**
     * Created and started in initHomeKeyWatcher during onCreate and stopped in onDestroy; both of
     * its callbacks hide the launching float window.
     */
    private HomeKeyWatcher homeKeyWatcher;

    private TextView addApkTitle;
    private ImageView addOpenIcon;
    private TextView onlineNumText;
    /**
     * Written by countRunningApps, which can run on a MemoryRefreshThread, and read on the UI
     * thread by memoryRefreshTask, so the number shown can be from the previous refresh round.
     */
    private int runningAppCount;

    private TextView appRamText;

    private RelativeLayout onlineContentLayout;
    private ImageView onlineNumIcon;
    private RelativeLayout clearAppLayout;

    /**
     * Set by startPluginActivity while a launch waits for an install; the home and recent-apps
     * callbacks pass it to DrawableConverter.hideFloatwin, so it can still be null when those
     * fire.
     */
    LaunchingFloatwin launchingFloatwin;
    private ShortcutHandler shortcutHandler;
    private RelativeLayout renameLayout;
    private MaxLengthEditText renameEditText;
    private TextView renameCancelText;
    private TextView renameSubmitText;

    private Dialog guideDialog;

    /**
     * Group id used for the package being installed; it comes from the add-app result bundle or
     * from AddPackageFragment.findGroupForPackage, and installPendingPackage and showRenamePanel
     * read it.
     */
    private int userId;
    /**
     * Hand-off slot between a result or a promotion selection and installPendingPackage, which
     * reads it and then clears it so one selection installs at most once; a failed payment result
     * (request 4) also clears it.
     */
    private PackageInfo pendingPackageInfo;
    /**
     * Package name of the trial-promotion item; together with currentUserId it tells getView which
     * single grid cell shows the trial label. Paying or deleting the trial item sets it to null.
     */
    private String currentPackageName;
    private int currentUserId;
    /**
     * True once the promotion has reached its final state; getView then shows the expired label on
     * the trial item even when days remain.
     */
    private boolean trialMode;

    /**
     * Together with clipUserId and clipAppName this records which item chooseIconForSelected
     * picked, because the image picker (request 5) and the crop screen (request 6) return in later
     * onActivityResult calls.
     */
    private PackageInfo clipPackageInfo;
    private int clipUserId;
    private CharSequence clipAppName;

    /**
     * One shared rounded badge built in onCreate with a 6 dp corner radius; getView sets it as the
     * superscript image of every cell.
     */
    private RoundedBadgeDrawable defaultIcon;

    /**
     * Item under the current long-press drag; the drop handlers (shortcut, delete, rename, icon)
     * all read it, so it has to stay set until the chosen action has captured what it needs.
     */
    private AppInfoItem selectedItem;

    /**
     * Grid position where the current drag started; the drop handler sets it to -1 once delete,
     * rename or icon handling has begun, so one drag cannot trigger the delete or icon action
     * twice.
     */
    private int dragFromPosition;
    private LinearLayout topControlPanel;
    private LinearLayout bottomControlPanel;
    private ControlDrawerItem createShortcutItem;
    private Handler workHandler;

    /**
     * Number of grid items that updatePayCounts disabled because they go past the paid count;
     * showBuyAppTip and queryPayStatus read it.
     */
    private int needPayCount = 0;
    private int screenWidth;
    private ViewStub buyAppNumViewStub;
    /**
     * Created lazily in showBuyAppTip together with its ViewStub, the first time a tip is due.
     */
    private NeedBuyAppNumHelper buyAppNumTip;

    private int screenHeight;
    /**
     * Share of device memory in use, from 0 to 100, computed in refreshMemoryUsage and shown by
     * memoryRefreshTask.
     */
    private int memoryUsagePercent = 0;
    private RelativeLayout addControlPanel;

    private ControlDrawerItem deleteItem;
    private ControlDrawerItem renameItem;
    private ControlDrawerItem resetIconItem;
    private DragGridView pkgGrid;
    private boolean isEditing = false;
    private PkgGridAdapter pkgAdapter;
    private View redHotView = null;
    /**
     * Scratch map for updatePayCounts that records which package names have been seen; it is
     * cleared at the start of every pass.
     */
    private HashMap<String, Integer> pkgCountMap = new HashMap<>();
    /**
     * Set while the hide animation of the add panel runs, so repeated scroll events do not start
     * overlapping animators; cleared in onAnimationEnd.
     */
    private boolean controlPanelHiding = false;
    private RelativeLayout topNormalTitleLayout;
    /**
     * Bound to the main looper, so work posted from background threads (dialogs, delayed removals,
     * the memory task) runs on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the list produced by scanInstalledApps; setItems swaps the reference and the callers
     * then call updatePayCounts and notifyDataSetChanged themselves, in that order, so each row's
     * enabled flag is current before any row is drawn.
     */
    class PkgGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<AppInfoItem> items;

        /**
         * Besides storing the list, this reads the trial-promotion package, uid and final flag
         * into the outer activity's fields, so creating the adapter also sets the state that
         * getView relies on.
         */
        PkgGridAdapter(Context context, List<AppInfoItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            currentPackageName = TrialPromotionPrefs.getPromotionPkg();
            currentUserId = TrialPromotionPrefs.getPromotionUid();
            trialMode = TrialPromotionPrefs.isPromotionFinal();
        }

        /**
         * Replaces the reference only and does not notify the grid; the list passed in is shared,
         * so later edits such as the drag reordering in onItemChanged change the adapter's data
         * directly.
         */
        void setItems(List<AppInfoItem> items) {
            this.items = items;
        }

        public List<AppInfoItem> getItems() {
            return this.items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change when the drag handler reorders the list;
            // stable ids are not used.
            return position;
        }

        /**
         * Binds one cell: a disabled overlay with a buy hint, then an install-progress background
         * if the package has a pending install, then the trial label, name and icon. The install
         * background comes after the overlay, so it replaces the overlay for an item that has
         * both.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfoItem item = (AppInfoItem) getItem(position);
            View view = convertView;
            // Child views are looked up once per inflated view and stored as keyed tags, so
            // recycled views skip findViewById for the picture, text and trial label.
            if (null == view) {
                view = inflater.inflate(R.layout.gridview_item, parent, false);
                view.setTag(R.id.picture, view.findViewById(R.id.picture));
                view.setTag(com.qihoo360.newssdk.R.id.text, view.findViewById(com.qihoo360.newssdk.R.id.text));
                view.setTag(R.id.trialText, view.findViewById(R.id.trialText));
            }
            // The plain tag holds the bound AppInfoItem; onItemClick and onItemLongClick read it
            // back from the tapped view instead of using the position.
            view.setTag(item);
            ImageView imageView = (ImageView) view.getTag(R.id.picture);
            final TextView textView = (TextView) view.getTag(com.qihoo360.newssdk.R.id.text);
            final SuperscriptView trialView = (SuperscriptView) view.getTag(R.id.trialText);
            final ImageView superscriptView = (ImageView) view.findViewById(R.id.item_superscript);
            // Disabled items come from updatePayCounts (copies past the paid count); they get a
            // greyed background layer and a visible buy hint, and enabled items have both removed
            // because views are recycled.
            if (!item.enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.findViewById(R.id.item_layer).setBackground(getResources().getDrawable(R.drawable.no_buy_item));
                } else {
                    view.findViewById(R.id.item_layer).setBackgroundDrawable(getResources().getDrawable(R.drawable.no_buy_item));
                }

                view.findViewById(R.id.tv_go_buy).setVisibility(View.VISIBLE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.findViewById(R.id.item_layer).setBackground(null);
                } else {
                    view.findViewById(R.id.item_layer).setBackgroundDrawable(null);
                }

                view.findViewById(R.id.tv_go_buy).setVisibility(View.GONE);
            }
            if (item.packageInfo != null && !TextUtils.isEmpty(item.packageInfo.packageName)) {
                // A builder in pendingInstallTasks means showRenamePanel is still open or its 2 s
                // removal has not run yet; a new drawable is built on each bind and becomes the
                // layer background.
                ItemBackgroundDrawable.Builder builder = MainActivity.this.pendingInstallTasks.get(item.packageInfo.packageName);
                if (builder != null) {
                    ItemBackgroundDrawable drawable = builder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.findViewById(R.id.item_layer).setBackground(drawable);
                    } else {
                        view.findViewById(R.id.item_layer).setBackgroundDrawable(drawable);
                    }
                }
            }
            RelativeLayout mainFrameLayout = (RelativeLayout) view.findViewById(R.id.main_frame_layout);
            // Only the item matching both the promotion package and uid gets the trial label. For
            // example, with 3 days left and trialMode false it shows the days-left text filled
            // with 3; with 0 days left, or with trialMode true, it shows the expired text on a
            // grey background.
            if (item.packageInfo.packageName.equals(currentPackageName) && item.userId == currentUserId) {
                int leftDays = TrialPromotionPrefs.getLeftDays();

                if (trialMode || leftDays == 0) {
                    trialView.setVisibility(View.VISIBLE);
                    trialView.setBackgroundColor(Color.parseColor("#C5C7CA"));
                    trialView.setText(R.string.trial_expired_tip);
                } else {
                    trialView.setVisibility(View.VISIBLE);
                    trialView.setText(getString(R.string.trial_used_tip, "" + leftDays));
                }
            } else {
                trialView.setVisibility(View.GONE);
            }
            textView.setText(item.label);
            // Set on every bind, not only at inflation, so a recycled view always has the same
            // base background whatever it showed before.
            mainFrameLayout.setBackgroundResource(R.drawable.selector_main_pkg_icon);
            imageView.setVisibility(View.VISIBLE);
            superscriptView.setImageDrawable(defaultIcon);
            imageView.setImageDrawable(item.icon);
            return view;
        }
    }

    /**
     * Maps a package name to the progress-drawable builder of an install started from this screen;
     * getView paints it and onItemClick ignores taps on such items until showRenamePanel's delayed
     * removal runs.
     */
    private Map<String, ItemBackgroundDrawable.Builder> pendingInstallTasks = new HashMap<>();
    /**
     * Cleared by openAddAppActivity and set back when request 0 returns, so repeated taps cannot
     * open the add-app screen twice.
     */
    private boolean canAddApp = true;
    private LoadingToastDialog loadingDialog = null;
    /**
     * Shown at the end of onCreate and dismissed by the first finished scan; dismissing it
     * schedules the update screen 2 s later.
     */
    private LoadingToastDialog startupLoadingDialog = null;
    /**
     * Controls whether onResume may show trial-promotion dialogs; it is turned off when the user
     * clicks something, when the favor page or the pendant is shown, and turned back on in onStop
     * and onNewIntent.
     */
    private boolean needTrialCheck = true;
    /**
     * Set once in onResume and never cleared in this class, so the promotion and trial-expired
     * checks run at most once per activity instance.
     */
    private boolean pendingPayCheck = false;

    /**
     * Keeps showTrialExpiredDialog from stacking dialogs and keeps the device-check dialog in
     * onCreate from appearing over it; each button of the trial dialog resets it.
     */
    private boolean trialDialogShowing = false;

    /**
     * Builds the views and listeners, registers the two receivers and the plugin-manager
     * connection, starts the first scan behind a loading dialog, and runs two time-gated
     * background checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null so the superclass restores no saved state; the screen is always rebuilt from
        // a fresh scan.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        DisplayUtils.applyImmersive(this);
        DisplayUtils.setImmersiveColor(this, getResources().getColor(R.color.main_bg_start_color));

        initHomeKeyWatcher();
        redHotView = findViewById(R.id.redhot);

        defaultIcon = new RoundedBadgeDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_item_pkg_icon));
        defaultIcon.setCornerRadius(DisplayUtils.dpToPx(this, 6.0F));

        pkgGrid = (DragGridView) findViewById(R.id.pkg_grid);

        topNormalTitleLayout = (RelativeLayout) findViewById(R.id.rl_top_normal_title);
        addTagLayout = (RelativeLayout) findViewById(R.id.rl_add_tag);
        addControlPanel = (RelativeLayout) findViewById(R.id.rl_add_control_panel);

        addApkTitle = (TextView) findViewById(R.id.tv_add_apk_title);
        addOpenIcon = (ImageView) findViewById(R.id.iv_add_open);

        onlineContentLayout = (RelativeLayout) findViewById(R.id.rl_online_content);
        onlineNumIcon = (ImageView) findViewById(R.id.iv_online_num);
        appRamText = (TextView) findViewById(R.id.iv_app_ram);

        renameLayout = (RelativeLayout) findViewById(R.id.rl_rename);
        renameEditText = (MaxLengthEditText) findViewById(R.id.et_rename);
        renameCancelText = (TextView) findViewById(R.id.tv_rename_cancel);
        renameSubmitText = (TextView) findViewById(R.id.tv_rename_submit);
        onlineNumText = (TextView) findViewById(R.id.tv_online_num);
        clearAppLayout = (RelativeLayout) findViewById(R.id.rl_clear_app);

        // Starts with an empty list so the grid can be bound at once; the scan started by
        // refreshAppList fills it later.
        pkgAdapter = new PkgGridAdapter(this, new ArrayList<AppInfoItem>());
        pkgGrid.setAdapter(pkgAdapter);
        // Created on the UI thread without a looper argument, so it uses the main looper;
        // background threads in queryPayStatus post UI work to it.
        workHandler = new Handler();
        pkgGrid.setOnItemClickListener(this);
        // Any scroll state change asks to hide the add panel; with ignoreCount false,
        // animateControlPanelOut only acts when the grid holds 9 or more items.
        pkgGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                animateControlPanelOut(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        initGridListeners();

        findViewById(R.id.dopen_set).setOnClickListener(this);
        findViewById(R.id.rl_clear_app).setOnClickListener(this);
        findViewById(R.id.search_icon).setOnClickListener(this);
        findViewById(R.id.right_icon).setOnClickListener(this);
        findViewById(R.id.iv_add_open).setOnClickListener(this);
        findViewById(R.id.rl_add_tag).setOnClickListener(this);

        showPendant();

        initControlPanelViews();

        // Reacts to the silent-update download broadcast by checking the stored upgrade info;
        // handleUpdateCheckFinished may show the red dot on the settings entry.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    handleUpdateCheckFinished();
                }
            }
        };
        // From Android 13 on a runtime receiver has to declare whether it is exported; this one is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, new IntentFilter("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, new IntentFilter("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED"));
        }
        // Registers for plugin package added and removed events on the application context;
        // onDestroy unregisters it with the same context.
        packageReceiver.registerReceiver3(getApplication());
        // Once the plugin service connects, onServiceConnected runs the migration check again and
        // rescans, which covers the case where this first scan runs before the service is ready.
        LanroVex.pluginManager().addServiceConnection(this);

        //fix update bug
        boolean fixedUpgradeBug = Pref.getDefaultSharedPreferences().getBoolean("app_resolve_upgrade_bug", false);
        // Runs the migration of installed packages until the preference flag is set; the flag is
        // not written here, and the same check repeats in onServiceConnected.
        if (!fixedUpgradeBug) {
            UserPluginHelper.migrateInstalledPackages(this);
        }

        refreshAppList();

        // Dismissed by the first completed scan; its dismiss listener waits 2000 ms and then lets
        // UpdateScreen decide whether to show.
        startupLoadingDialog = new LoadingToastDialog(this, R.string.dopen_loading_app);
        startupLoadingDialog.setOnDismissListener(new DialogInterface
                .OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpdateScreen.showIfNeeded();
                    }
                }, 2000);
            }
        });
        startupLoadingDialog.show();

        shortcutHandler = ShortcutHandlerFactory.createHandler(this);

        // When the favor page opens, trial dialogs are turned off for this round so they do not
        // appear on top of it.
        if (FavorUtil.isFavorDue()) {
            needTrialCheck = false;
            FavorUtil.openFavorPage(this);
        }

        // check the login device info at most every 8 hours
        Long lastRefreshTime = System.currentTimeMillis();
        // Elapsed time since the last login-device check. With the stored time 9 hours ago the
        // difference is 32,400,000 ms, above the 28,800,000 ms limit, so the new time is saved
        // first and then the check runs on a new thread.
        Long refreshInterval = lastRefreshTime - Pref.getSharedPreferences(null).getLong("login_device_info", 0);
        if (refreshInterval > 8 * 60 * 60 * 1000) {
            Pref.getSharedPreferences(null).edit().putLong("login_device_info", lastRefreshTime).commit();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    final PayApi.ValidityResult result = PayApi.getLoginDeviceInfo(MainActivity.this);
                    // A dialog is posted only for a result without error that is flagged illegal,
                    // and only while the activity is alive and no trial dialog is up.
                    if (result != null && !result.hasError() && result.isIllegal() && !isFinishing() && !trialDialogShowing) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final CommonDialog dialog = new CommonDialog(MainActivity.this, "", getString(R.string.tip_mutiple_device));
                                dialog.adjustTitleBarHeight();
                                dialog.setButtonVisible(R.id.common_btn_left, false);
                                dialog.setOkButton(getString(R.string.common_confirm), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                }
            }).start();
        }
        // Refreshes user data when the stored report time is more than 15 days old (1,296,000,000
        // ms); a missing time of 0 always triggers it.
        if (lastRefreshTime > Pref.getDefaultSharedPreferences().getLong("user_stat_report_timestamp", 0) + 15 * 24 * 60 * 60 * 1000) {
            new RefeshUserUtil(DockerApplication.getAppContext()).refresh();
        }

    }

    private RelativeLayout addTagLayout;

    /**
     * Walks the grid list in order: the first item of each package name is always enabled, and
     * further copies use up server_count in turn. For example, with items A, A, B, A, B and a
     * count of 1, the second A takes the one slot and the third A and second B are disabled, so
     * needPayCount becomes 2.
     */
    public void updatePayCounts() {
        try {
            int ind = 0;
            pkgCountMap.clear();
            int server_count = Pref.getDefaultSharedPreferences().getInt("pay_server_count", 0);
            needPayCount = 0;
            // Changes only the enabled flags on the shared items, so the caller must still call
            // notifyDataSetChanged for the grid to show the result.
            List<AppInfoItem> list = pkgAdapter.getItems();
            if (list != null && list.size() > 0) {
                for (AppInfoItem item : list) {
                    Integer cnt = pkgCountMap.get(item.packageInfo.packageName);
                    if (cnt == null) {
                        item.enabled = true;
                        pkgCountMap.put(item.packageInfo.packageName, 0);
                    } else {
                        if (ind < server_count) {
                            item.enabled = true;
                            ind++;
                        } else {
                            item.enabled = false;
                            needPayCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires three DragGridView callbacks: the reorder of a finished drag, the long press that
     * opens the control drawers, and the touch events that decide which drawer a dragged item is
     * dropped on.
     */
    private void initGridListeners() {
        pkgGrid
                .setOnItemChangeListener(new DragGridView.OnItemChangeListener() {
                    @Override
                    public void onItemChanged(final int from, final int to) {

                        final List<AppInfoItem> items = pkgAdapter.getItems();
                        final AppInfoItem itemFrom = items.get(from);
                        final AppInfoItem itemTo = items.get(to);
                        if (from < to) {
                            for (int i = from; i < to; i++) {
                                Collections.swap(items, i, i + 1);
                            }
                        } else if (from > to) {
                            for (int i = from; i > to; i--) {
                                Collections.swap(items, i, i - 1);
                            }
                        }

                        // Reordering changes which copies of a package come first, so enabled
                        // flags are recomputed before the grid redraws.
                        updatePayCounts();
                        pkgAdapter.notifyDataSetChanged();


                        // Saves the new index of every position between the two ends, because each
                        // of them moved; the list is read off the UI thread, so another change to
                        // it during this loop could store stale positions.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int start = from < to ? from : to;
                                int end = from > to ? from : to;
                                for (int i = start; i <= end; i++) {
                                    AppInfoItem item = items.get(i);
                                    UserPluginHelper.updateRecord(MainActivity.this, item.packageInfo.packageName, i, item.userId);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotifyManager2.restart();
                                    }
                                });
                            }
                        }).start();
                    }
                });


        pkgGrid.setItemLongClickCallback(new DragGridView.ItemLongClickCallback() {
            @Override
            public void onItemLongClick2(int position) {
                // Only a long press outside edit mode starts the drag mode: it hides the add panel
                // regardless of item count, swaps the title bar for the drawers and records the
                // item and start position.
                if (!isEditing) {
                    animateControlPanelOut(true);
                    showControlPanel();
                    selectedItem = (AppInfoItem) pkgAdapter.getItem(position);
                    dragFromPosition = position;
                }

            }
        });

        // Returns true while isEditing is set without acting; otherwise it returns true only on an
        // early exit inside a drawer zone and false after normal handling or an exception.
        pkgGrid.setLongClickTouchCallback(new DragGridView.LongClickTouchCallback() {
            @Override
            public boolean onDragEvent(int event, int pos, int drawableId) {
                boolean result = true;
                if (!isEditing) {
                    try {
                        int[] location = new int[2];
                        int[] drawerLocation = new int[2];
                        switch (event) {
                            // Drop zones come from the drawer positions: shortcut is above and
                            // left of the shortcut drawer's far corner, delete is right of the
                            // delete drawer's left edge and above its bottom, rename is left of
                            // the rename drawer's right edge and below its top, reset icon is
                            // right and below its drawer's corner. Indices 0 and 1 of the drag
                            // position are checked against x and y, index 4 against x and index 5
                            // against y.
                            case MotionEvent.ACTION_UP: {
                                createShortcutItem.getLocationOnScreen(location);
                                float[] dragPos = pkgGrid.getDragFloatPos();

                                // The shortcut check does not stop the method, so the checks below
                                // still run with selectedItem now null; that null keeps delete and
                                // rename from acting.
                                if (dragPos[0] < location[0] + createShortcutItem.getWidth()
                                        && dragPos[1] < location[1] + createShortcutItem.getHeight()) {
                                    createShortcutForSelected();
                                    hideControlPanel();
                                    selectedItem = null;
                                }

                                deleteItem.getLocationOnScreen(location);
                                if (dragPos[0] > location[0]
                                        && dragPos[1] < location[1] + deleteItem.getHeight()) {
                                    // Delete and reset icon return true only while the drag is
                                    // unconsumed; otherwise they break out, skipping the later
                                    // zones and the final hide.
                                    if (dragFromPosition != -1) {
                                        View view = pkgGrid.getChildAt(dragFromPosition);

                                        if (selectedItem != null) {
                                            dragFromPosition = -1;
                                            showDeleteConfirm(view);
                                            hideControlPanel();
                                        }
                                        return true;
                                    }
                                    break;
                                }

                                renameItem.getLocationOnScreen(location);
                                if (dragPos[4] < location[0] + renameItem.getWidth()
                                        && dragPos[5] > location[1]
                                        && selectedItem != null) {
                                    dragFromPosition = -1;
                                    showRenameForSelected();
                                    hideControlPanel();
                                }

                                resetIconItem.getLocationOnScreen(location);
                                if (dragPos[0] > location[0]
                                        && dragPos[5] > location[1]) {
                                    if (dragFromPosition != -1) {
                                        chooseIconForSelected();
                                        hideControlPanel();
                                        return true;
                                    }
                                    break;
                                }
                                // Reached when no zone matched or only the shortcut or rename zone
                                // did; the drawers close either way.
                                hideControlPanel();
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                createShortcutItem.getLocationOnScreen(location);
                                renameItem.getLocationOnScreen(drawerLocation);
                                float[] dragPos = pkgGrid.getDragFloatPos();
                                // Copied once here so every zone check of this move event uses the
                                // same item.
                                final AppInfoItem item = selectedItem;
                                // 2 shows the item icon on the drag image, 1 hides it
                                if (dragPos[1] < location[1] + createShortcutItem.getHeight() + 50
                                        || dragPos[5] > drawerLocation[1]) {
                                    pkgGrid.updateDragImage(2, item.icon);
                                } else {
                                    pkgGrid.updateDragImage(1, null);
                                }
                                //create shortcut item
                                if (dragPos[0] < location[0] + createShortcutItem.getWidth()
                                        && dragPos[1] < location[1] + createShortcutItem.getHeight()) {
                                    createShortcutItem.deselect();
                                    return true;
                                }
                                createShortcutItem.select();

                                //delete item
                                deleteItem.getLocationOnScreen(location);
                                if (dragPos[0] > location[0]
                                        && dragPos[1] < location[1] + deleteItem.getHeight()) {
                                    deleteItem.deselect();
                                    return true;
                                }
                                deleteItem.select();

                                //rename item
                                renameItem.getLocationOnScreen(location);
                                if (dragPos[4] < location[0] + resetIconItem.getWidth()
                                        && dragPos[5] > location[1]) {
                                    renameItem.deselect();
                                    return true;
                                }
                                renameItem.select();

                                //reset icon item
                                resetIconItem.getLocationOnScreen(location);
                                if (dragPos[0] > location[0]
                                        && dragPos[5] > location[1]) {
                                    resetIconItem.deselect();
                                    return true;
                                }
                                resetIconItem.select();
                                break;
                            }
                            default:
                                break;
                        }
                        // Reached after normal handling, so the drag view sees the event as not
                        // consumed.
                        result = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Saves the display size for the slide animations (height for the add panel, width for the add
     * tag) and caches the four drawer views that the drag handler measures.
     */
    private void initControlPanelViews() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        topControlPanel = (LinearLayout) findViewById(R.id.rl_top_control_panel);
        bottomControlPanel = (LinearLayout) findViewById(R.id.rl_control_panel_bottom);
        createShortcutItem = (ControlDrawerItem) findViewById(R.id.di_create_short_cut);
        deleteItem = (ControlDrawerItem) findViewById(R.id.di_delete);
        renameItem = (ControlDrawerItem) findViewById(R.id.cd_rename);
        resetIconItem = (ControlDrawerItem) findViewById(R.id.reset_app_icon);
    }

    /**
     * The drawers and the normal title bar take turns in the same header area, so showing one
     * always hides the other.
     */
    private void showControlPanel() {
        topControlPanel.setVisibility(View.VISIBLE);
        bottomControlPanel.setVisibility(View.VISIBLE);
        topNormalTitleLayout.setVisibility(View.GONE);
    }

    private void hideControlPanel() {
        topControlPanel.setVisibility(View.GONE);
        bottomControlPanel.setVisibility(View.GONE);
        topNormalTitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pendant icon only for a Chinese locale, when PendantHelper allows it and a stored
     * icon path exists; an empty path returns before the view is made visible.
     */
    private void showPendant() {
        if (!SupportUtils.isChineseLocale(this)) {
            return;
        }
        if (!PendantHelper.shouldShowPendant(this)) {
            return;
        }
        final View pendant = findViewById(R.id.pendant_id);
        String iconPath = PendantPref.getIconPath();

        if (!TextUtils.isEmpty(iconPath)) {
            Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath);
            ((ImageView) pendant).setImageBitmap(iconBitmap);
        } else {
            return;
        }
        // Showing the pendant turns off the trial dialogs for this round, the same as when the
        // favor page opens.
        needTrialCheck = false;
        pendant.setVisibility(View.VISIBLE);
        pendant.setOnClickListener(this);
        StatReporter.reportEvent("main_plugin_pv");
    }

    /**
     * One-time move of saved disguise entries from app-label keys to package-name keys; entries
     * ending in ",0" are removed instead. For example, a label key holding "x,1" is copied to the
     * package name, while the label key itself stays.
     */
    private void migrateDisguiseData(List<AppInfoItem> list) {
        boolean migrated = Pref.getSharedPreferences(null).getBoolean("disguise_init_data", false);
        if (!migrated) {
            SharedPreferences sharedPreferences = Pref.getSharedPreferences("disguise_list");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (AppInfoItem item : list) {
                String name = item.label.toString();
                String text = sharedPreferences.getString(name, null);
                if (text == null) {
                    continue;
                }
                if (text.endsWith(",0")) {
                    editor.remove(name);
                } else {
                    editor.putString(item.packageInfo.packageName, text);
                }
            }
            // The done flag is written only after the editor is applied, and only on this first
            // run; later scans find it set and skip the loop.
            editor.apply();
            Pref.getSharedPreferences(null).edit().putBoolean("disguise_init_data", true).apply();
        }
    }

    /**
     * Watches the home and recent-apps keys so a launching float window does not stay on screen
     * after the user leaves.
     */
    private void initHomeKeyWatcher() {
        homeKeyWatcher = new HomeKeyWatcher(this, new HomeKeyWatcher.HomeKeyCallback() {
            @Override
            public void onHomeKey() {
                DrawableConverter.hideFloatwin(MainActivity.this, launchingFloatwin);
            }

            @Override
            public void onRecentAppsKey() {
                DrawableConverter.hideFloatwin(MainActivity.this, launchingFloatwin);
            }
        });
        homeKeyWatcher.startListening();
    }


    /**
     * Re-arms the trial check for the next resume, drops any launch loading dialog so it cannot
     * leak across the stop, and saves the launch counts.
     */
    @Override
    public void onStop() {
        super.onStop();
        needTrialCheck = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        StartAppCounter.getInstance().saveRecords();
    }

    /**
     * Shows the shortcut recommendation once, only after more than 72 hours (259,200,000 ms) since
     * the stored install time; with no stored time (-1) it waits. The used flag is saved right
     * after the dialog is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        long timestampInstalled = sp.getLong("timestamp_installed", -1L);
        boolean shortcutUsed = sp.getBoolean("shortcut_used", false);
        if (!shortcutUsed) {
            if (timestampInstalled != -1) {
                if (System.currentTimeMillis() - timestampInstalled > 72 * 3600 * 1000) {
                    final TwoButtonDialog dialog = new TwoButtonDialog(this, R.string.tips_shortcut_recommend_dialog,
                            R.string.title_shortcut_recommend_dialog, R.string.confirm_ok, 0);
                    dialog.show();
                    sp.edit().putBoolean("shortcut_used", true).apply();
                }
            }
        }
        // Authorization and notification guide dialogs are only checked when at least one plugin
        // record exists.
        int activeCount = UserPluginHelper.getRecordCount(this);
        if (activeCount > 0) {
            checkStartupDialogs();
        }
    }

    /**
     * Static, so it survives across instances; set when the user pays from the trial-expired
     * dialog, and read when request 4 returns to decide between clearing the trial and continuing
     * a pending install.
     */
    public static boolean paying = false;

    /**
     * Rescans and queries the payment state on every resume, then shows at most one promotion
     * path, restarts the memory refresher and the notification, and schedules the buy tip 1 s
     * later.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAppList();
        queryPayStatus();
        if (TrialManager.shouldShowPromotion()) {
            new PushNotifier().showPromotion(this);
        } else {
            // When the trial has ended, trialMode is set before updatePayCounts and the redraw, so
            // the trial item shows the expired label under the dialog.
            if (!pendingPayCheck) {
                pendingPayCheck = true;
                if (needTrialCheck) {
                    if (TrialPromotionPrefs.shouldShowPromotion()) {

                        new TrialPromotionDialogHelper().show(this, new TrialPromotionDialogHelper.PromotionSelectListener() {
                            @Override
                            public void onPackageSelected(String packageName) {
                                // A selected promotion package is installed with local set to
                                // true, which stores it as the trial package and uid.
                                if (packageName != null) {
                                    pendingPackageInfo = new PackageInfo();
                                    pendingPackageInfo.packageName = packageName;
                                    installPendingPackage(true);
                                }
                            }
                        });

                    } else if (TrialPromotionPrefs.isPromotionFinal()) {
                        trialMode = true;
                        if (pkgAdapter != null) {
                            updatePayCounts();
                            pkgAdapter.notifyDataSetChanged();
                        }
                        showTrialExpiredDialog();
                    }
                }
            }


            // The stop-service dialog is disabled before it is shown, so it appears at most once
            // through this path.
            if (UserRightPrefs.shouldShowStopServiceDialog(this)) {
                UserRightPrefs.disableStopServiceDialog(this);
                showStopServiceDialog();
            }
        }
        startMemoryRefresh();
        NotifyManager2.restart();

        // Waits 1 s so the scan started above has a chance to fill the adapter before
        // updatePayCounts counts the items to pay for.
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBuyAppTip();
            }
        }, 1000);
    }

    /**
     * Stops the repeating memory task while paused; onResume calls startMemoryRefresh again, which
     * removes any old task before posting a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (memoryRefreshTask != null) {
            uiHandler.removeCallbacks(memoryRefreshTask);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent brings the activity back to the front, so the trial check may run again on
        // the next resume.
        needTrialCheck = true;
    }

    /**
     * Shows the buy-more tip when items are disabled, at most once per 7 days (604,800,000 ms);
     * the show time is saved before the tip is shown, and a stored 0 counts as never shown.
     */
    public void showBuyAppTip() {
        updatePayCounts();

        if (needPayCount > 0) {
            Long show_time = Pref.getDefaultSharedPreferences().getLong("need_pay_show_time", 0);
            Long long_time = System.currentTimeMillis() - show_time;
            if (show_time == 0 || long_time > (7L * 24 * 60 * 60 * 1000)) {
                Pref.getDefaultSharedPreferences().edit().putLong("need_pay_show_time", System.currentTimeMillis()).commit();

                if (buyAppNumViewStub == null && buyAppNumTip == null) {
                    buyAppNumViewStub = (ViewStub) findViewById(R.id.need_buy_app_num_viewstub);
                    buyAppNumTip = new NeedBuyAppNumHelper(buyAppNumViewStub, this);
                }
                buyAppNumTip.show(needPayCount);
            }
        }
    }

    /**
     * Non-cancelable; paying sets the static paying flag and opens PayActivity with request 4, and
     * declining calls forceKillApps with a null package and -1, then closes.
     */
    private void showTrialExpiredDialog() {
        if (!trialDialogShowing) {
            trialDialogShowing = true;
            final CommonDialog dialog = new CommonDialog(this, getString(R.string.trial_expired_title), getString(R.string.trial_expired_content));
            dialog.setOkButton(getString(R.string.trial_expired_btn), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    paying = true;
                    trialDialogShowing = false;
                    startActivityForResult(new Intent(MainActivity.this, PayActivity.class), 4);
                }
            });
            dialog.setCancelButton(getString(R.string.trial_expired_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    trialDialogShowing = false;
                    LanroVex.pluginManager().forceKillApps(null, -1);
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Looks the views up again and springs five header views up from the bottom of the screen with
     * a delay that grows by 10 ms each, then slides the add panel up over 400 ms. With a height of
     * 1920 px and 50 dp equal to 150 px, each view starts 1770 px down.
     */
    private void animateViewsIn() {
        try {
            addApkTitle = (TextView) findViewById(R.id.tv_add_apk_title);
            addOpenIcon = (ImageView) findViewById(R.id.iv_add_open);

            onlineContentLayout = (RelativeLayout) findViewById(R.id.rl_online_content);
            onlineNumIcon = (ImageView) findViewById(R.id.iv_online_num);

            clearAppLayout = (RelativeLayout) findViewById(R.id.rl_clear_app);

            int distance = getResources().getDisplayMetrics().heightPixels - DisplayUtils.dpToPx(this, 50.0F);
            addApkTitle.setTranslationY(distance);
            final SpringAnimation xAnimation = new SpringAnimation(addApkTitle, SpringAnimation.TRANSLATION_Y, 0f);
            // Stiffness 50 and damping ratio 0.75 give a slow spring with a little overshoot; all
            // five views share these values so they move alike.
            xAnimation.getSpring().setStiffness(50);
            xAnimation.getSpring().setDampingRatio(0.75f);

            addOpenIcon.setTranslationY(distance);
            final SpringAnimation xAnimation2 = new SpringAnimation(addOpenIcon, SpringAnimation.TRANSLATION_Y, 0f);
            xAnimation2.getSpring().setStiffness(50);
            xAnimation2.getSpring().setDampingRatio(0.75f);

            onlineContentLayout.setTranslationY(distance);
            final SpringAnimation xAnimation3 = new SpringAnimation(onlineContentLayout, SpringAnimation.TRANSLATION_Y, 0f);
            xAnimation3.getSpring().setStiffness(50);
            xAnimation3.getSpring().setDampingRatio(0.75f);

            onlineNumIcon.setTranslationY(distance);
            final SpringAnimation xAnimation4 = new SpringAnimation(onlineNumIcon, SpringAnimation.TRANSLATION_Y, 0f);
            xAnimation4.getSpring().setStiffness(50);
            xAnimation4.getSpring().setDampingRatio(0.75f);

            clearAppLayout.setTranslationY(distance);
            final SpringAnimation xAnimation5 = new SpringAnimation(clearAppLayout, SpringAnimation.TRANSLATION_Y, 0f);
            xAnimation5.getSpring().setStiffness(50);
            xAnimation5.getSpring().setDampingRatio(0.75f);
            addApkTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xAnimation.start();
                }
            }, 10);

            addOpenIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xAnimation2.start();
                }
            }, 20);

            onlineContentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xAnimation3.start();
                }
            }, 30);
            onlineNumIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xAnimation4.start();
                }
            }, 40);
            clearAppLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xAnimation5.start();
                }
            }, 50);

            // The panel is made visible in onAnimationStart, so it appears already placed one
            // screen height down and then slides to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(addControlPanel, "translationY",
                    screenHeight, 0);
            animator.setDuration(400);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    addControlPanel.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Slides the add tag in from the right edge over 300 ms; it runs after the panel hide
     * animation ends, so the tag takes the panel's place.
     */
    private void slideAddTagIn() {
        try {
            ObjectAnimator animator = ObjectAnimator.ofFloat(addTagLayout, "translationX",
                    screenWidth, 0);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    addTagLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the add panel by sliding it one screen height down and then brings in the add tag. It
     * acts only when the panel is visible and not already hiding, and when ignoreCount is true or
     * the grid has at least 9 items.
     */
    private void animateControlPanelOut(boolean ignoreCount) {
        try {
            if (addControlPanel != null
                    && addControlPanel.getVisibility() == View.VISIBLE
                    && !controlPanelHiding
                    && (ignoreCount || (pkgAdapter.getCount() >= 9))) {
                controlPanelHiding = true;
                ObjectAnimator animator = ObjectAnimator.ofFloat(addControlPanel, "translationY",
                        0, screenHeight);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        addControlPanel.setVisibility(View.GONE);
                        slideAddTagIn();
                        controlPanelHiding = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The reverse of the hide: the tag slides right by its own width and becomes invisible, and
     * then animateViewsIn brings the panel and header back.
     */
    private void animateAddTagOut() {
        try {
            ObjectAnimator animator = ObjectAnimator.ofFloat(addTagLayout, "translationX",
                    0, addTagLayout.getWidth());
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    addTagLayout.setVisibility(View.INVISIBLE);

                    animateViewsIn();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Any click here counts as user activity, so the trial dialogs wait until after the next
        // stop or new intent.
        needTrialCheck = false;
        if (id == R.id.rl_add_tag) {
            animateAddTagOut();
        } else if (id == R.id.iv_add_open) {
            StatReporter.reportEvent("mutiple_user_add_click");
            Pref.getSharedPreferences(null).edit().putBoolean("show_add_pkg_guide", false).apply();
            // canAddApp stays false from openAddAppActivity until request 0 returns, so taps in
            // between do nothing.
            if (canAddApp) {
                startAddApp();
            }
        } else if (id == R.id.dopen_set) {
            StatReporter.reportEvent("mutiple_user_setting_click");

            openSettings();
        } else if (id == R.id.search_icon) {
            StatReporter.reportEvent("mutiple_user_search_click");

            SearchActivity.start(this);
        } else if (id == R.id.right_icon) {
            // A user right of -1 gets the stop-service dialog first, which then leads to the same
            // choice dialog that the other values reach directly.
            if (UserRightPrefs.getUserRight(this) == -1) {
                showStopServiceDialog();
            } else {
                showDataTransferChoice();
            }
        } else if (id == R.id.rl_clear_app) {
            StatReporter.reportEvent("mutiple_user_clear_click");
            CleanAnimationActivity.start(this);
            StatReporter.reportSleep();
        } else if (id == R.id.pendant_id) {
            onPendantClick();
        }

    }


    /**
     * Pendant type 0 opens the stored web page; type 1 shows a dialog whose button starts
     * installing a stored package file; other types do nothing.
     */
    private void onPendantClick() {
        if (PendantPref.getType() == 0) {
            Intent intent = new Intent();
            String url = PendantPref.getWebUrl();
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, R.string.pendant_invalid_activities_hit, Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("pendant_url", url);
                intent.setClass(this, PendantWebActivity.class);
                startActivity(intent);
            }
        } else if (PendantPref.getType() == 1) {
            View content = LayoutInflater.from(this).inflate(R.layout.layout_pendant_hint, null, false);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setBackgroundResource(R.drawable.common_dialog_shape);
            dialog.setContentView(content);
            ((TextView) content.findViewById(R.id.title_id)).setText(PendantPref.getTitle());
            ((TextView) content.findViewById(R.id.content_id)).setText(PendantPref.getHit());
            ((Button) content.findViewById(R.id.go_id)).setText(PendantPref.getClickText());
            content.findViewById(R.id.go_id).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    String file = PendantPref.getInstallPath();
                    if (TextUtils.isEmpty(file)) {
                        Toast.makeText(MainActivity.this, R.string.pendant_invalid_activities_hit, Toast.LENGTH_SHORT).show();
                    } else {
                        // Install type 0 opens the system installer; any other type skips it but
                        // still clears the stored install info and hides the pendant 1 s later.
                        if (PendantPref.getInstallType() == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.qihoo.magicmutiple" + ".fileprovider", new File(file));
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                startActivity(intent);
                            } else {
                                Uri contentUri = Uri.fromFile(new File(file));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                        }
                        PendantPref.clearInstallInfo();
                        StatReporter.reportEvent("main_plugin_apk_click");
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.pendant_id).setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                }
            });
            content.findViewById(R.id.close_id).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows a one-button warning only when SupportUtils.isXposedInstalled reports true; otherwise
     * nothing happens.
     */
    private void showXpWarning() {
        if (SupportUtils.isXposedInstalled(this)) {
            final CommonDialog dialog = new CommonDialog(this, "", getString(R.string.tip_mutiple_xp));
            dialog.adjustTitleBarHeight();
            dialog.setButtonVisible(R.id.common_btn_left, false);
            dialog.setOkButton(getString(R.string.common_confirm), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * With enough free space the add screen opens at once; otherwise a dialog warns first and
     * records the user's choice to go on or cancel.
     */
    private void startAddApp() {
        if (hasEnoughStorage()) {
            openAddAppActivity();
        } else {
            final CommonDialog dialog = new CommonDialog(this, "", getString(R.string.tip_mutiple_rom_less));
            dialog.adjustTitleBarHeight();
            dialog.setOkButton(getString(R.string.common_confirm), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddAppActivity();
                    StatReporter.reportBigFileInstall(true);
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton(getString(R.string.common_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatReporter.reportBigFileInstall(false);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private static long getUsableSpaceBytes(String dir) {
        return new File(dir).getUsableSpace();
    }

    private static long getDataUsableSpace() {
        return getUsableSpaceBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    /**
     * Compares free space on the data partition with 500 MB, that is 524,288,000 bytes; the
     * product fits in an int.
     */
    private boolean hasEnoughStorage() {
        // 500MB
        return (getDataUsableSpace() > 500 * 1024 * 1024);
    }

    /**
     * Opens the add-app screen with request 0. While the first-start guide flag is set, the flag
     * is cleared once a launchable plugin record exists that is not a Google package.
     */
    private void openAddAppActivity() {
        canAddApp = false;
        if (Pref.getSharedPreferences(null).getBoolean("show_start_first_guide", true)) {
            List<PluginRecord> list = UserPluginHelper.queryPluginList(this);
            PackageManager pm = getPackageManager();
            List<PluginRecord> l = new ArrayList<>();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (PluginRecord r : list) {
                intent.setPackage(r.packageName);
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                if (infos != null && infos.size() > 0) {
                    if (!PackageUtils.isGooglePackage(r.packageName)) {
                        l.add(r);
                    }
                }
            }
            if (l.size() > 0) {
                Pref.getSharedPreferences(null).edit().putBoolean("show_start_first_guide", false).apply();
            }
        }
        startActivityForResult(new Intent(this, AddAnimationActivity.class), 0);
    }

    /**
     * Wakes the threads in waitForInstallAndStart only when the package name matches the one they
     * wait for, ignoring case; other or null names are ignored.
     */
    private void notifyInstallFinished(String pkg) {
        if (pkg == null) return;
        try {
            synchronized (installingPkgLock) {
                if (installingPkgLock[0] != null
                        && installingPkgLock[0].equalsIgnoreCase(pkg)) {
                    installingPkgLock.notifyAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rename step shown right after an install. Submitting a non-empty name creates a renamed
     * shortcut and stores the name; both submit and cancel remove the install drawable 2 s later,
     * but only if it is still the same builder, so a newer install of the package keeps its own.
     */
    private void showRenamePanel(final ItemBackgroundDrawable.Builder builder, final String packageName) {
        renameLayout.setVisibility(View.VISIBLE);
        renameEditText.setText(UserPluginHelper.getDisplayName(this, packageName));
        renameSubmitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = renameEditText.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    PackageInfo packageInfo = new PackageInfo();
                    packageInfo.packageName = packageName;
                    // Shortcut type 1 is the type used after a rename; the other calls in this
                    // class use 0 for a plain shortcut and 2 for a custom icon.
                    shortcutHandler.createShortcut(packageInfo, name, 1, MainActivity.this.userId);
                    UserPluginHelper.updateMultipleName(packageName, name, MainActivity.this.userId);
                    updatePayCounts();
                    pkgAdapter.notifyDataSetChanged();
                    refreshAppList();
                    NotifyManager2.restart();
                }
                // Like cancel, drops the install drawable after 2 s so the item can be tapped.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (builder == pendingInstallTasks.get(packageName)) {
                            pendingInstallTasks.remove(packageName);
                        }
                    }
                }, 2000);
                renameLayout.setVisibility(View.GONE);
            }
        });
        renameCancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel also shows the first-start tips while the guide flag is set, and
                        // the warning dialog comes up at once.
                        if (Pref.getSharedPreferences(null).getBoolean("show_start_first_guide", true)) {
                            showStartTips();
                        }
                        if (builder == pendingInstallTasks.get(packageName)) {
                            pendingInstallTasks.remove(packageName);
                        }
                    }
                }, 2000);
                showXpWarning();
                renameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only failures are passed to notifyInstallFinished; after a success the waiting thread is
     * woken by the package-added broadcast in PackageChangeReceiver.
     */
    private IPackageInstallCallback installCallback = new IPackageInstallCallback.Stub() {
        @Override
        public void onStarted(String id) {

        }

        @Override
        public void onProgress(String id, int progress) {

        }

        @Override
        public void onFinished(String id, boolean success) {
            if (!success) {
                notifyInstallFinished(id);
            }
            NotifyManager2.restart();
        }
    };

    /**
     * A one-slot array used both as monitor and as the name of the package being waited for;
     * waitForInstallAndStart fills the slot and notifyInstallFinished compares against it.
     */
    private String[] installingPkgLock = new String[1];

    /**
     * Installs pendingPackageInfo into group userId through the system-install path, then marks it
     * as pending with a 2 s progress drawable and opens the rename panel. Passing local as true
     * also stores the package and group as the trial promotion.
     */
    private void installPendingPackage(boolean local) {
        // Returns when the signature check on this process's uid fails or nothing is pending; in
        // both cases the pending info is left as it was.
        if (!SignatureUtil.isVpnUidApp(android.os.Process.myUid(), this)
                || pendingPackageInfo == null) {
            return;
        }

        StatReporter.reportAddPageInstall();
        PackageInfo packageInfo = this.pendingPackageInfo;
        // Cleared before the install is tried, so a failed install does not leave the selection
        // behind for a later retry.
        this.pendingPackageInfo = null;
        String packageName = packageInfo.packageName;
        try {
            String[] hashes = SignatureUtil.getSignatureHashes(this, getPackageName());
            if (!hashes[0].equals("B242E83FB860E71210A97233EC8BC41E")) {
                packageName = packageInfo.packageName;
            }
        } catch (Exception e) {
        }
        if (local) {
            userId = AddPackageFragment.findGroupForPackage(packageName, this);
            TrialPromotionPrefs.setPromotionPkg(packageName);
            TrialPromotionPrefs.setPromotionUid(userId);
            TrialPromotionPrefs.savePromotionFinalTime();
            currentPackageName = packageName;
            currentUserId = userId;
        }
        packageInfo.packageName = packageName;
        // The install only runs when the host package name matches the expected one; otherwise the
        // pending info is gone without an install.
        if (getPackageName().equals("com.qihoo.magicmutiple")) {
            if (!UserPluginHelper.installFromSystem(this, packageName, userId, installCallback)) {
                Toast.makeText(this, getString(R.string.dopen_install_fail_hit), Toast.LENGTH_LONG).show();
                return;
            }
            if (!PackageUtils.isGoogleInfo(packageInfo)) {
            }
            ItemBackgroundDrawable.Builder builder = new ItemBackgroundDrawable.Builder(this);
            builder.setDuration(2000L);
            pendingInstallTasks.put(packageInfo.packageName, builder);
            showRenamePanel(builder, packageInfo.packageName);
        }
    }

    /**
     * Dispatches by request code: 0 add app, 1 install related packages, 2 redraw after a change,
     * 3 no action, 4 payment, 5 image picked, 6 icon cropped; other codes, including 7 from the
     * data transfer launch, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("MainActivity", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " mPayPackageInfo " + pendingPackageInfo);
        switch (requestCode) {
            case 0:
                canAddApp = true;
                // Result code 1 carries the chosen package and group in a bundle; if isPackagePaid
                // reports true for it, PayActivity is opened first with request 4 and the install
                // waits for that result.
                if (resultCode == 1) {
                    Bundle bundle = data.getBundleExtra("packageInfoBundle");
                    this.pendingPackageInfo = (PackageInfo) bundle.getParcelable("packageInfo");
                    userId = bundle.getInt("USER_ID");

                    String pkg = this.pendingPackageInfo.packageName;
                    if (this.pendingPackageInfo != null) {
                        if (!isPackagePaid(pkg)) {
                            installPendingPackage(false);
                        } else {
                            Intent intent = new Intent(this, PayActivity.class);
                            intent.putExtra("install_pkg", pkg);
                            startActivityForResult(intent, 4);
                        }
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // Each related package is installed into group 0; a failure shows a toast for
                    // that package and the loop continues with the rest.
                    for (String pkg : RelevantInstallActivity.getRelevantPackagesFromResult(data)) {
                        if (!UserPluginHelper.installFromSystem(MainActivity.this, pkg, 0, installCallback)) {
                            Toast.makeText(this, getString(R.string.dopen_install_relevance_fail_hit), Toast.LENGTH_LONG).show();
                        } else {
                            if (!PackageUtils.isGooglePackage(pkg)) {
                                try {
                                    getPackageManager().getPackageInfo(pkg, 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // Only result code 3 with the changed flag set causes a recount and redraw;
                // nothing is rescanned.
                if (resultCode == 3 && data.getBooleanExtra("isChanged", false)) {
                    updatePayCounts();
                    pkgAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (data != null && handleRelevantIntent(data)) {
                }
                break;
            case 4:
                // After payment, a trial payment clears the promotion and rescans; any other
                // payment with a pending package checks the server count before installing. A
                // cancelled payment drops the pending package.
                if (resultCode == RESULT_OK) {
                    //clear trial warning
                    if (paying) {
                        paying = false;
                        TrialPromotionPrefs.setPromotionPkg("");
                        Toast.makeText(this, R.string.trial_expired_paid, Toast.LENGTH_SHORT).show();
                        currentPackageName = null;
                        updatePayCounts();
                        pkgAdapter.notifyDataSetChanged();
                        refreshAppList();
                    } else {
                        if (pendingPackageInfo != null) {
                            checkPayCountAsync();
                        }

                    }

                } else {
                    pendingPackageInfo = null;
                }
                break;
            case 5:
                // A picked image goes on to cropping, and a finished crop (request 6) rescans and
                // creates a shortcut of type 2 for the item recorded in the clip fields.
                if (resultCode == RESULT_OK && data != null) {
                    Uri mUri = data.getData();
                    cropAppIcon(mUri);
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    refreshAppList();
                    if (clipPackageInfo != null) {
                        shortcutHandler.createShortcut(clipPackageInfo, "" + clipAppName, 2, clipUserId);
                    }
                    NotifyManager2.restart();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the paid count on a new thread and saves it. The trial item does not
     * count, so with a count of 5, five installed packages and an active promotion, 5 > 4 and the
     * pending install goes ahead on the UI thread.
     */
    private void checkPayCountAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final PayApi.OrderCountResult list = PayApi.queryOrderCount(MainActivity.this, 0L, 0L);
                Log.i("MainActivity", "list:" + (list != null ? list.toString() : "null"));
                if (list != null) {
                    if (list.hasError()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.net_no_connect_tips, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        final int server_count = list.getTotalPosition();
                        Pref.getDefaultSharedPreferences().edit().putInt("pay_server_count", server_count).apply();
                        int installedCount = PayActivity.countInstalledPackages(MainActivity.this);
                        boolean hasPromotion = paying || !TextUtils.isEmpty(TrialPromotionPrefs.getPromotionPkg());
                        if (hasPromotion) {
                            installedCount--;
                        }
                        if (server_count > installedCount) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    installPendingPackage(false);
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true as soon as a record with the same package name has been seen and the installed
     * count is at least the stored server count. For example, a count of 2 with 2 installed and
     * the package already present returns true; the install then goes through payment first.
     */
    public boolean isPackagePaid(String pkg) {
        try {
            List<PluginRecord> all = UserPluginHelper.queryPluginList(this);
            int server_count = Pref.getDefaultSharedPreferences().getInt("pay_server_count", 0);

            int all_count = 0;

            if (all != null) {
                for (PluginRecord item : all) {
                    if (item.packageName.equals(pkg)) {
                        all_count++;
                    }

                    if (all_count > 0 && PayActivity.countInstalledPackages(this) >= server_count) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean handleRelevantIntent(Intent intent) {

        return false;
    }

    /**
     * Passes whether the red update dot is visible, so the settings screen can show the update
     * state.
     */
    private void openSettings() {
        Intent intent = new Intent(this, SetActivity.class);
        intent.putExtra("update", redHotView.getVisibility() == View.VISIBLE);
        startActivity(intent);
    }

    /**
     * Works out a popup position above the item for positions beyond 2 and below it otherwise, but
     * then only reports the event and consumes the press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfoItem item = (AppInfoItem) view.getTag();
        int[] locationInWindow = new int[2];
        view.getLocationOnScreen(locationInWindow);
        if (position > 2) {
            locationInWindow[1] -= view.getMeasuredHeight() * 6 / 7;
        } else {
            locationInWindow[1] += view.getMeasuredHeight();
        }
        StatReporter.reportMainPopup();
        return true;
    }

    /**
     * Launches the tapped item after several gates: the host package name must pass a prefix and
     * suffix check, disabled items open PayActivity, and an ended trial item shows the expired
     * dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String pkgName = MainActivity.this.getPackageName();

        boolean debugMode = pkgName.contains("com.qihoo.magic") && (pkgName.endsWith("mutiple"));
        if (!debugMode) {
            return;
        }
        AppInfoItem item = (AppInfoItem) view.getTag();

        if (item.packageInfo != null && !TextUtils.isEmpty(item.packageInfo.packageName)) {
            if (!item.enabled) {

                Intent intent = new Intent(MainActivity.this, PayActivity.class);
                startActivity(intent);

            } else {

                final boolean promotion;
                promotion = TrialPromotionPrefs.getPromotionPkg().equals(item.packageInfo.packageName)
                        && TrialPromotionPrefs.getPromotionUid() == item.userId;


                if (promotion && TrialPromotionPrefs.isPromotionFinal()) {
                    showTrialExpiredDialog();
                } else {
                    ItemBackgroundDrawable.Builder builder = pendingInstallTasks.get(item.packageInfo.packageName);
                    // Taps are ignored while the item still has an install drawable or a launch
                    // loading dialog is up, so one launch cannot be started twice.
                    if (builder == null && loadingDialog == null) {
                        // On Lollipop and later one specific package goes through the stored user
                        // right first: 1 shows the backup tip, 2 needs a companion package for
                        // this group or else shows the data transfer guide, and any other value
                        // launches as usual.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && "com.tencent.mm".equals(item.packageInfo.packageName)) {
                            int right = UserRightPrefs.getUserRight(MainActivity.this);
                            if (right == 1) {
                                showBackupTip(item);
                            } else if (right == 2) {
                                if (PackageUtils.isInstalled(this, "com.qihoo.magic.d0WbuQnblNmblRnLt92Yk_" + item.userId)) {
                                    // The 64-bit check comes before every launch path; a 64-bit
                                    // app gets a dialog instead of being started here.
                                    if (PackageUtils.is64BitApp(MainActivity.this, item.packageInfo.packageName)) {
                                        PackageUtils.show64BitDialog(MainActivity.this, item.packageInfo.packageName, false);
                                    } else {
                                        launchPackage(item);
                                    }

                                } else {
                                    showDataTransferGuide(item);
                                }
                            } else {
                                if (PackageUtils.is64BitApp(MainActivity.this, item.packageInfo.packageName)) {
                                    PackageUtils.show64BitDialog(MainActivity.this, item.packageInfo.packageName, false);
                                } else {
                                    launchPackage(item);
                                }
                            }
                        } else {
                            if (PackageUtils.is64BitApp(MainActivity.this, item.packageInfo.packageName)) {
                                PackageUtils.show64BitDialog(MainActivity.this, item.packageInfo.packageName, false);
                            } else {
                                launchPackage(item);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Prefers the system launch intent and falls back to the plugin manager's intent for this
     * group; with neither, nothing is launched or counted.
     */
    private void launchPackage(AppInfoItem item) {
        PackageManager pm = getPackageManager();
        String pkg = item.packageInfo.packageName;
        Log.i("MainActivity", "wcl launcheActivity by realName " + pkg + " from fake " + item.packageInfo.packageName);
        Intent launcheIntent = pm.getLaunchIntentForPackage(pkg);
        Log.i("MainActivity", "wcl launcheActivity  get launcheIntent from sys" + launcheIntent + " for fakePkg " + item.packageInfo.packageName);
        if (launcheIntent == null) {
            launcheIntent = LanroVex.pluginManager().getLaunchIntentForPackage(item.packageInfo.packageName, item.userId);
            Log.i("MainActivity", "wcl launcheActivity  get launcheIntent from cache " + launcheIntent + " for fakePkg " + item.packageInfo.packageName);
        }
        if (launcheIntent != null) {
            launcheIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();
            extras.putBoolean("app_start", true);
            // The package is set on the intent whichever source it came from, so the plugin
            // manager resolves the activity inside that package.
            launcheIntent.setPackage(item.packageInfo.packageName);
            Log.i("MainActivity", "wcl launcheActivity  targetIntent " + launcheIntent);
            startPluginActivity(item, launcheIntent, extras);
            StartAppCounter.getInstance().recordStart(item.label.toString());
        }
    }

    /**
     * Non-cancelable; the part of the text that matches the red string is colored red, and both
     * buttons report the grid item count, with 0 when the adapter does not exist yet.
     */
    private void showStopServiceDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.stop_service);
        TextView textView = dialog.getContentText();
        String content = getString(R.string.stop_service_content);
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(255, 83, 82));
        String redString = getString(R.string.stop_service_red);
        int index = content.indexOf(redString);
        spannableString.setSpan(foregroundColorSpan, index, index + redString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
        dialog.setOkButton(getString(R.string.next_step), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showDataTransferChoice();
                StatReporter.reportInstallCount(pkgAdapter != null ? pkgAdapter.getCount() : 0);
            }
        });
        dialog.setCancelButton(getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatReporter.reportInstallCount(pkgAdapter != null ? pkgAdapter.getCount() : 0);
            }
        });
        dialog.show();
        StatReporter.reportEventForPackage("magic_multiple_0001");
    }

    /**
     * Right -1 offers both the refund and data-transfer dialogs; with 1 only the refund option
     * shows and with 2 only data transfer. When a right is already set, the buttons open the
     * matching page in a browser instead, with a toast when no browser handles the intent.
     */
    private void showDataTransferChoice() {
        final int right = UserRightPrefs.getUserRight(this);
        UserRightDialog dialog = new UserRightDialog(this, new UserRightDialog.UserRightListener() {
            @Override
            public void onDataTransfer() {
                if (right == -1) {
                    showDataTransferDialog();
                    StatReporter.reportEventForPackage("magic_multiple_0003");
                } else {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://docs.example/help/dataMultInformation/index.html"));
                        startActivity(in);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, getString(R.string.not_found_browser_app), Toast.LENGTH_LONG).show();
                    }

                }

            }

            @Override
            public void onRefund() {
                if (right == -1) {
                    showRefundDialog();
                    StatReporter.reportEventForPackage("magic_multiple_0004");
                } else {
                    try {
                        Intent in = new Intent("android.intent.action.VIEW", Uri.parse("https://www.wenjuan.com/s/zYNFrmA/"));
                        startActivity(in);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, getString(R.string.not_found_browser_app), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        if (right == 1) {
            dialog.showRefundOption();
        } else if (right == 2) {
            dialog.showDataTransferOption();
        }
        dialog.show();
        if (right == -1) {
            StatReporter.reportEventForPackage("magic_multiple_0002");
        }

    }

    /**
     * Confirming stores user right 1 before opening the form, so it is kept even when no browser
     * can be started.
     */
    private void showRefundDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.sweet_tip);
        dialog.setContentTextRes(R.string.user_apply_for_refund_content);
        dialog.setOkButton(getString(R.string.user_apply_for_refund),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        UserRightPrefs.setUserRight(MainActivity.this, 1);
                        try {
                            Intent in = new Intent("android.intent.action.VIEW", Uri.parse("https://www.wenjuan.com/s/zYNFrmA/"));
                            startActivity(in);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, getString(R.string.not_found_browser_app), Toast.LENGTH_LONG).show();
                        }
                        StatReporter.reportEventForPackage("magic_multiple_0005");
                    }
                });
        dialog.setCancelButton(getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Data transfer needs the agreement box, which starts checked; with it unchecked the dialog
     * stays open and shows a toast, and with it checked user right 2 is stored and the info page
     * opens.
     */
    private void showDataTransferDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.sweet_tip);
        dialog.hideContent();
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_user_right_data_transfer, null);
        TextView protocol = (TextView) contentView.findViewById(R.id.tv_user_right_protocol);
        protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocol.getPaint().setAntiAlias(true);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://docs.example/help/mult/userAgreement/index.html"));
                    startActivity(in);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.not_found_browser_app), Toast.LENGTH_LONG).show();
                }
            }
        });
        final ImageView checkBox = (ImageView) contentView.findViewById(R.id.rb_user_right_protocol);
        checkBox.setSelected(true);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = !checkBox.isSelected();
                checkBox.setSelected(check);
            }
        });
        dialog.addBodyView(contentView);
        dialog.setOkButton(getString(R.string.user_apply_for_data_transfer),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isSelected()) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            UserRightPrefs.setUserRight(MainActivity.this, 2);
                            try {
                                Intent in = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://docs.example/help/dataMultInformation/index.html"));
                                startActivity(in);
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, getString(R.string.not_found_browser_app), Toast.LENGTH_LONG).show();
                            }
                            StatReporter.reportEventForPackage("magic_multiple_0006");
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.user_apply_for_data_transfer_protocol_uncheck), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        dialog.setCancelButton(getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Only one button is shown, and after it the same 64-bit check and launch as a normal tap
     * follow.
     */
    private void showBackupTip(final AppInfoItem item) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.sweet_tip);
        dialog.setContentTextRes(R.string.backup_tip);
        dialog.setButtonVisible(R.id.common_btn_left, false);
        dialog.setOkButton(getString(R.string.i_konw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (PackageUtils.is64BitApp(MainActivity.this, item.packageInfo.packageName)) {
                    PackageUtils.show64BitDialog(MainActivity.this, item.packageInfo.packageName, false);
                } else {
                    launchPackage(item);
                }
            }
        });
        dialog.show();
    }

    /**
     * Moving the data needs the companion app at version code 2083 or higher; an older or missing
     * one (reported as below 2083) leads to the download dialog, otherwise the companion is
     * started with the package, group and label in a bundle under request 7.
     */
    private void showDataTransferGuide(final AppInfoItem item) {
        final DataTransferTipDialog dialog = new DataTransferTipDialog(this, new DataTransferTipDialog.TipDialogListener() {
            @Override
            public void onRightClick() {
                int magicVersion = PackageUtils.getVersionCode(MainActivity.this, "com.qihoo.magic");
                if (magicVersion < 2083) {
                    showInstallMagicDialog();
                } else {
                    try {
                        PackageManager pm = getPackageManager();
                        Intent magic = pm.getLaunchIntentForPackage("com.qihoo.magic");
                        if (magic != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("pkg_name", item.packageInfo.packageName);
                            bundle.putInt("user_id", item.userId);
                            if (item.label != null) {
                                bundle.putString("app_name", item.label.toString());
                            }
                            magic.putExtra("install_para", bundle);
                            magic.setPackage(null);
                            magic.setFlags(0);
                            startActivityForResult(magic, 7);
                        }
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onLeftClick() {
                if (PackageUtils.is64BitApp(MainActivity.this, item.packageInfo.packageName)) {
                    PackageUtils.show64BitDialog(MainActivity.this, item.packageInfo.packageName, false);
                } else {
                    launchPackage(item);
                }
            }
        });
        dialog.setContentTexts(getString(R.string.data_transfer_dlg_content1), "");
        dialog.setSubContentText(getString(R.string.data_transfer_dlg_content2));
        dialog.setLeftButtonText(getString(R.string.data_transfer_not_now));
        dialog.setRightButtonText(getString(R.string.data_transfer_now));
        dialog.show();
    }

    /**
     * Turns into a progress dialog when the user agrees and downloads the companion package in the
     * background; on success the system installer opens, using a FileProvider URI from Android 7
     * on.
     */
    private void showInstallMagicDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.install_magic_title);
        dialog.setContentTextRes(R.string.install_magic_hint);
        dialog.setOkButton(getString(R.string.install_magic_now),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setTitle(R.string.downlaoding_magic_title);
                        dialog.setButtonVisible(R.id.common_btn_middle, false);
                        dialog.setCancelTextRes(R.string.common_cancel);
                        dialog.hideContent();

                        View contentView = LayoutInflater.from(MainActivity.this)
                                .inflate(R.layout.dialog_progress_bar, null);
                        final TextView progressText = (TextView) contentView.findViewById(
                                R.id.install_progress_text);
                        final CommonProgressBar1 progressBar = (CommonProgressBar1) contentView.findViewById(
                                R.id.install_progress_bar);

                        dialog.addBodyView(contentView);
                        final Activity activity = MainActivity.this;
                        HttpDownloader.downloadInBackground(MainActivity.this,
                                "https://cdn.example/download/Magic.apk",
                                new HttpDownloader.DownloadListener2() {
                                    @Override
                                    public void onProgress(final int progress) {
                                        // Progress and completion are checked twice, once on the
                                        // download thread and again on the UI thread, because the
                                        // activity can finish or the dialog can close in between.
                                        if (!activity.isFinishing() && dialog.isShowing()) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!activity.isFinishing()
                                                            && dialog.isShowing()) {
                                                        progressText.setText(
                                                                activity.getString(R.string.downlaoding_magic_hint) + progress + "%");
                                                        progressBar.setProgress(progress);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onComplete(final boolean success, final String apkPath) {
                                        if (!activity.isFinishing() && dialog.isShowing()) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    if (success) {
                                                        try {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                                                                        "com.qihoo.magicmutiple" + ".fileprovider", new File(apkPath));
                                                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                                                activity.startActivity(intent);
                                                            } else {
                                                                Uri contentUri = Uri.fromFile(new File(apkPath));
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                activity.startActivity(intent);
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e("MainActivity", "" + e);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                });
        dialog.setCancelButton(getString(R.string.install_magic_not_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts the plugin's main activity. Code 1 means an upgrade is running; code 2 with install
     * state 1 or code -3 show a float window and wait for the install on a thread; code 2 with
     * state 2 tries again at once; -1 and -2 are reported as failures.
     */
    private void startPluginActivity(final AppInfoItem item, final Intent intent, Bundle extras) {
        if (item == null || item.packageInfo == null || TextUtils.isEmpty(item.packageInfo.packageName)) {
            Log.e("MainActivity", "ERROR: item is invalid!");
            return;
        }
        int ret = LanroVex.pluginManager().startMainActivityByService(intent, null, -1, extras, activityCallback, item.userId);
        if (ret == 1) {
            Toast.makeText(this, getString(R.string.dopen_upgrading_hit), Toast.LENGTH_LONG).show();
        } else if (ret == 2) {
            int state = UserPluginHelper.getInstallState(this, item.userId, item.packageInfo.packageName);
            if (state == 1) {
                // still installing: show the floating window and start once the install is done
                launchingFloatwin = UserPluginHelper.showLaunchingFloatwin(this, intent, item.userId);
                showLaunchLoading();
                waitForInstallAndStart(item, intent, extras, item.userId);
            } else if (state == 2) {
                LanroVex.pluginManager().startMainActivityByService(intent, null, -1, extras, activityCallback, item.userId);
            }
        } else if (ret == -3) {
            // For -3 an install from the system copy is started before waiting, so the waiting
            // thread is woken by the added broadcast or by a failure callback.
            LanroVex.pluginManager().installPackageFromSys(item.packageInfo, item.userId, installCallback);
            launchingFloatwin = UserPluginHelper.showLaunchingFloatwin(this, intent, item.userId);
            showLaunchLoading();
            waitForInstallAndStart(item, intent, extras, item.userId);
        } else if (ret == -1) {
            StatReporter.reportMainActivityException(item.packageInfo.packageName + ":-2");
        } else if (ret == -2) {
            Toast.makeText(this, String.format(getString(R.string.dopen_start_activity_fail_hit), Integer.valueOf(-1)), Toast.LENGTH_LONG).show();
            StatReporter.reportMainActivityException(item.packageInfo.packageName + ":-1");
            Log.e("MainActivity", "launch activity occur unknow error!");
        }
        if (item.packageInfo != null) {
            StatReporter.reportLaunchFromMain(item.packageInfo.packageName);
        }
    }

    /**
     * Passed with every start request so the plugin manager can report the launch outcome back to
     * this activity.
     */
    private IActivityCallback activityCallback = new MainActivityLaunchCallback(this);

    /**
     * Closes the launch loading dialog once; a null check makes a second run do nothing, so the 30
     * s timeout and dismissLaunchLoading can both call it.
     */
    private Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    };

    /**
     * Shows the launch loading dialog and makes sure it closes after 30 s at the latest, the same
     * limit waitForInstallAndStart waits for an install.
     */
    final void showLaunchLoading() {
        loadingDialog = new LoadingToastDialog(this, R.string.dopen_loading_launch_app);
        loadingDialog.show();
        uiHandler.postDelayed(dismissLoadingTask, 30 * 1000);
    }

    /**
     * Cancels the pending timeout before running the task at once, so it does not fire again
     * later.
     */
    final void dismissLaunchLoading() {
        uiHandler.removeCallbacks(dismissLoadingTask);
        dismissLoadingTask.run();
    }

    /**
     * Waits off the UI thread for the install of the intent's package, for 30 s at most, then
     * starts the activity in any case. wait() releases the monitor, so notifyInstallFinished can
     * get in and call notifyAll; the slot is cleared afterwards so later notifications find no
     * match.
     */
    private void waitForInstallAndStart(final AppInfoItem item, final Intent intent, final Bundle extras, final int uid) {
        new Thread() {
            @Override
            public void run() {
                synchronized (installingPkgLock) {
                    // The state is checked while holding the monitor, so an install that finished
                    // before the wait began starts the activity at once instead of waiting the
                    // full 30 s.
                    int installFlag = UserPluginHelper.getInstallState(MainActivity.this, uid, item.packageInfo.packageName);
                    if (installFlag == 2) {
                        // already installed
                        LanroVex.pluginManager().startMainActivityByService(intent, null, -1, extras, activityCallback, uid);
                    } else {
                        try {
                            installingPkgLock[0] = intent.getComponent().getPackageName();
                            installingPkgLock.wait(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        }
                        installingPkgLock[0] = null;
                        LanroVex.pluginManager().startMainActivityByService(intent, null, -1, extras, activityCallback, uid);
                    }

                }
            }
        }.start();
    }


    /**
     * Places the guide popup centered above the add panel by measuring the content first and
     * subtracting its height from the panel's top; it is skipped when the panel is not attached to
     * a window.
     */
    private void showAddPkgGuide() {
        Log.i("MainActivity", "show guide popup");
        View content = LayoutInflater.from(this).inflate(R.layout.layout_main_add_pkg_guide, null, false);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                }
                return false;
            }
        });
        int[] windowPos = new int[2];
        View anchorView = findViewById(R.id.rl_add_control_panel);
        anchorView.getLocationOnScreen(windowPos);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(widthSpec, heightSpec);
        if (anchorView.getWindowToken() != null) {
            popup.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, windowPos[1] - content.getMeasuredHeight());
        }

    }

    /**
     * Anchors the tip under the superscript of the first grid child; a missing grid, child or
     * superscript makes it return quietly. Closing the tip by tap or outside touch clears the
     * first-start guide flag.
     */
    private void showStartTips() {
        Log.i("MainActivity", "showStartTips");
        GridView gridView = (GridView) findViewById(R.id.gridview);
        if (gridView == null) {
            return;
        }
        View view = gridView.getChildAt(0);
        if (view == null) {
            return;
        }
        final View anchorView = view.findViewById(R.id.item_superscript);
        if (anchorView == null) {
            return;
        }
        View content = LayoutInflater.from(this).inflate(R.layout.layout_show_tips, null, false);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.ShowTipsAnimation);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Pref.getSharedPreferences(null).edit().putBoolean("show_start_first_guide", false).apply();
            }
        });
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    Pref.getSharedPreferences(null).edit().putBoolean("show_start_first_guide", false).apply();
                }
                return false;
            }
        });
        int[] windowPos = new int[2];
        anchorView.getLocationOnScreen(windowPos);
        int offsetX = 0;
        int offsetY = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(widthSpec, heightSpec);
        if (anchorView.getWindowToken() != null) {
            popup.showAsDropDown(anchorView, offsetX, offsetY);
        }
    }

    /**
     * Runs the migration check again and rescans once the plugin service is bound, since scans
     * made before the binding can return too little.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        boolean fixedUpgradeBug = Pref.getDefaultSharedPreferences().getBoolean("app_resolve_upgrade_bug", false);
        if (!fixedUpgradeBug) {
            UserPluginHelper.migrateInstalledPackages(this);
        }
        refreshAppList();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    private Runnable memoryRefreshTask;

    /**
     * Undoes what onCreate registered, in reverse: the service connection, the package receiver,
     * the update receiver and the home key watcher.
     */
    @Override
    public void onDestroy() {
        LanroVex.pluginManager().removeServiceConnection(this);
        packageReceiver.unregisterReceiver2(getApplication());

        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        homeKeyWatcher.stopListening();
        super.onDestroy();
    }

    private void refreshAppList() {
        scanInstalledApps((ScanCallback) null);
    }

    /**
     * Builds the list on a thread named "ApkScanner" and keeps only records that have a launcher
     * activity and are not Google packages. The UI part swaps the adapter list, recounts, redraws,
     * migrates disguise data, closes the startup dialog and then calls the callback.
     */
    private void scanInstalledApps(final ScanCallback callback) {
        Thread scanThread = new Thread("ApkScanner") {
            @Override
            public void run() {
                List<PluginRecord> list = UserPluginHelper.queryPluginList(MainActivity.this);
                PackageManager pm = getPackageManager();
                final List<AppInfoItem> allItems = new ArrayList<>();
                List<PluginRecord> l = new ArrayList<>();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                for (PluginRecord r : list) {
                    Log.i("MainActivity", "wcl scan installed pkg" + r.packageName);
                    intent.setPackage(r.packageName);
                    if (pm.queryIntentActivities(intent, 0).size() > 0 && !PackageUtils.isGooglePackage(r.packageName)) {
                        l.add(r);
                    }
                }
                for (PluginRecord r : l) {
                    // Each item gets the record's package info, APK path, stored display name and
                    // group id; an empty scan gives an empty grid.
                    allItems.add(new AppInfoItem(MainActivity.this, r.packageInfo, r.packageInfo.applicationInfo.publicSourceDir, r.multipleName, r.groupId));
                }
                Log.i("MainActivity", "wcl scan all data " + allItems);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the activity is finishing, so a late scan does not touch
                        // views that are going away.
                        if (!isFinishing()) {
                            pkgAdapter.setItems(allItems);
                            updatePayCounts();
                            pkgAdapter.notifyDataSetChanged();
                            migrateDisguiseData(allItems);
                            if (startupLoadingDialog != null) {
                                startupLoadingDialog.dismiss();
                                startupLoadingDialog = null;
                            }
                            if (callback != null) {
                                callback.onScanDone();
                            }
                            // The add guide stays until the add button is clicked, which turns its
                            // flag off; until then each finished scan shows it again.
                            if (Pref.getSharedPreferences(null).getBoolean("show_add_pkg_guide", true)) {
                                showAddPkgGuide();
                            }
                        }
                    }
                });
            }
        };
        scanThread.start();
    }

    /**
     * Opens a picker for any image with request 5; when no picker handles the intent, the
     * exception is caught and nothing happens.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 5);
        } catch (Exception e) {

        }
    }

    /**
     * Turns the picked URI into a file and opens the crop screen with request 6, writing to the
     * icon cache file named by package name plus group id; a missing URI, clip item, file or cache
     * file ends it quietly.
     */
    private void cropAppIcon(Uri uri) {
        if (uri == null || clipPackageInfo == null) {
            return;
        }
        File file = UriFileResolver.resolveFile(this, getContentResolver(), uri);
        if (file != null) {
            String path = file.getAbsolutePath();
            File cache = PriIconCache.getIconFile(this, clipPackageInfo.packageName + clipUserId);
            if (cache != null) {
                ClipImageActivity.startForResult(this, path, 6, cache.getAbsolutePath());
            }
        }
    }

    private BroadcastReceiver updateReceiver = null;

    /**
     * Inner receiver for plugin package events; the private constructor limits creation to this
     * activity, which keeps one instance in packageReceiver for both register and unregister.
     */
    class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeReceiver() {
        }

        void registerReceiver3(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(MSPluginManager.ACTION_PACKAGE_ADDED);
            filter.addAction(MSPluginManager.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }

        void unregisterReceiver2(Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An added package first wakes any thread waiting for that install and then rescans; a
            // removed one only rescans. Both restart the notification.
            if (MSPluginManager.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                try {
                    String pkg = SupportUtils.getPackageNameFromIntent(intent);
                    notifyInstallFinished(pkg);
                    refreshAppList();
                    NotifyManager2.restart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MSPluginManager.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                refreshAppList();
                NotifyManager2.restart();
            }
        }
    }

    private PackageChangeReceiver packageReceiver = new PackageChangeReceiver();

    /**
     * The first call with records saves the check flag and shows the notification guide if
     * notifications are off; later calls show another guide at most once per 24 hours, and only
     * when the default language is Chinese.
     */
    public void checkStartupDialogs() {
        List<PluginRecord> list = UserPluginHelper.queryPluginList(this);
        if (list == null || list.size() <= 0) {
            return;
        }
        boolean checkNotification = Pref.getSharedPreferences(null).getBoolean("check_notification", false);
        if (!checkNotification) {
            //check notification authorization dialog
            Pref.getSharedPreferences(null).edit().putBoolean("check_notification", true).commit();
            if (!NotifyManager2.isNotificationAllowed(this)) {

                guideDialog = AuthGuideHelper.getInstance().showDialog(MainActivity.this, 27, true, true, false);
                if (guideDialog != null) {
                }
            }
        } else {
            // The time is saved before the language check, so a non-Chinese locale still uses up
            // the day's slot.
            long lastTimestamp = SupportUtils.getTimestamp("auth_dialog_timestamp");
            long interval = 24 * 60 * 60 * 1000;
            if (System.currentTimeMillis() - lastTimestamp > interval) {
                SupportUtils.saveTimestamp("auth_dialog_timestamp");
                String lang = Locale.CHINESE.getLanguage();
                String defaultLang = Locale.getDefault().getLanguage();
                if (lang.equals(defaultLang)) {
                    guideDialog = AuthGuideHelper.getInstance().showDialog(MainActivity.this, 12, true, true, false);
                    if (guideDialog != null) {
                    }
                }
            }
        }
    }

    /**
     * A negative files status is reset to 0 and nothing else happens; otherwise, when the stored
     * version differs from the fixed version string and there is a description with a status of 0
     * or more, the red dot is shown on the UI thread.
     */
    private void handleUpdateCheckFinished() {
        Log.i("MainActivity", "handleUpdateCheckFinished");
        final String desc = UpgradePrefs.getDesc();
        final String version = UpgradePrefs.getVersion();
        final int status = UpgradePrefs.getUpdateStatus();
        int filesStatus = UpgradePrefs.getFilesUpdateStatus();
        if (filesStatus < 0) {
            UpgradePrefs.setFilesUpdateStatus(0);
        } else {
            if (TextUtils.isEmpty(version) || !version.equalsIgnoreCase("DUOKAI_1.3.1.1010")) {
                if (status >= 0 && !TextUtils.isEmpty(desc)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (redHotView != null) {
                                    redHotView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Creates a plain shortcut (type 0) for the dragged item; on Vivo ROMs that are not also OPPO
     * 3 or later, a permission guide follows.
     */
    private void createShortcutForSelected() {
        final PackageInfo info = selectedItem.packageInfo;

        shortcutHandler.createShortcut(info, "" + selectedItem.label, 0, selectedItem.userId);
        if ((!RomUtils2.isOppo() || RomUtils2.getOppoRomVersionCode() < 3) && RomUtils2.isVivo()) {
            AuthGuideHelper.getInstance().showDialog(this, 26, true, true, false);
        }
    }

    /**
     * Asks before removing the dragged item; the trial item gets its own warning while the trial
     * runs. Confirming clears the trial package and deletes the custom icon file before the remove
     * starts.
     */
    private void showDeleteConfirm(final View view) {
        StatReporter.reportEvent("mutiple_popwin_delete_click");
        final PackageInfo info = selectedItem.packageInfo;
        boolean promotion = TrialPromotionPrefs.getPromotionPkg().equals(info.packageName)
                && TrialPromotionPrefs.getPromotionUid() == selectedItem.userId;

        String hit;
        if (promotion && !TrialPromotionPrefs.isPromotionFinal()) {
            hit = getString(R.string.dopen_uninstall_trail_hit);
        } else {
            hit = getString(R.string.dopen_uninstall_hit);
        }
        final CommonDialog dialog = new CommonDialog(MainActivity.this, "", hit);
        dialog.adjustTitleBarHeight();
        final boolean finalPromotion = promotion;
        dialog.setOkButton(getString(R.string.dopen_uninstall_comfirm), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalPromotion) {
                    TrialPromotionPrefs.setPromotionPkg("");
                }
                File file = PriIconCache.getIconFile(MainActivity.this, info.packageName + selectedItem.userId);
                if (file.exists()) file.delete();

                StatReporter.reportEvent("mutiple_popwin_delete_suc");
                dialog.dismiss();
                // The remove result arrives on a binder thread, so view and data work is posted to
                // the UI thread; only a successful remove replaces the shortcut, reports and
                // rescans.
                IPackageInstallCallback.Stub callback = new IPackageInstallCallback.Stub() {
                    @Override
                    public void onStarted(String id) {

                    }

                    @Override
                    public void onProgress(String id, int progress) {

                    }

                    @Override
                    public void onFinished(String id, final boolean success) {
                        if (finalPromotion) {
                            TrialPromotionPrefs.setPromotionPkg("");
                            currentPackageName = null;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.setVisibility(View.VISIBLE);
                                }
                                if (!isFinishing()) {
                                    if (success && info != null) {
                                        boolean googlePkg = PackageUtils.isGoogleInfo(info);
                                        if (!googlePkg) {
                                            if (Environment2.debug)
                                                Log.i("MainActivity", "delete shortCut:" + info.packageName);
                                            shortcutHandler.createDisguisedShortcut(info, info.packageName, selectedItem.userId);
                                        }
                                        StatReporter.reportRemoveFromPopup(info.packageName);
                                        refreshAppList();
                                        NotifyManager2.restart();
                                    }
                                }
                            }
                        });
                    }
                };
                UserPluginHelper.removePlugin(MainActivity.this, selectedItem.userId, selectedItem.packageInfo.packageName, callback);
            }
        });
        dialog.setCancelButton(getString(R.string.dopen_uninstall_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                refreshAppList();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Renames the dragged item; the text field starts with its current label and an empty name
     * just closes the panel.
     */
    private void showRenameForSelected() {
        StatReporter.reportEvent("mutiple_popwin_rename_click");
        renameLayout.setVisibility(View.VISIBLE);
        renameEditText.setText(selectedItem.label);
        renameSubmitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = renameEditText.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    StatReporter.reportEvent("mutiple_popwin_rename_suc");
                    PackageInfo packageInfo = selectedItem.packageInfo;
                    shortcutHandler.createShortcut(packageInfo, name, 1, selectedItem.userId);
                    UserPluginHelper.updateMultipleName(packageInfo.packageName, name, selectedItem.userId);
                    refreshAppList();
                    NotifyManager2.restart();
                }
                renameLayout.setVisibility(View.GONE);
            }
        });
        renameCancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                renameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies the dragged item into the clip fields before the picker opens, because selectedItem
     * can change before requests 5 and 6 return.
     */
    private void chooseIconForSelected() {
        StatReporter.reportPopupLogo();
        clipPackageInfo = selectedItem.packageInfo;
        clipUserId = selectedItem.userId;
        clipAppName = selectedItem.label;
        openImagePicker();
    }

    /**
     * Computes memory use as 100 minus the free share, with integer division. For example, 1000 MB
     * free of 4000 MB gives 100 - 25 = 75; any failure keeps the old value.
     */
    private void refreshMemoryUsage() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // used memory in percent
            memoryUsagePercent = 100 - (int) (mi.availMem * 100L / mi.totalMem);
            countRunningApps();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes any older task so only one repeat loop runs, counts once synchronously, then posts a
     * task that shows the values, reschedules itself every 5000 ms and counts again on a new
     * thread.
     */
    private void startMemoryRefresh() {
        if (memoryRefreshTask != null) {
            uiHandler.removeCallbacks(memoryRefreshTask);
        }
        refreshMemoryUsage();

        memoryRefreshTask = new Runnable() {
            @Override
            public void run() {
                // Each tick also recounts the enabled items and redraws the grid, so the grid
                // picks up a change in the stored paid count within 5 s.
                updatePayCounts();
                pkgAdapter.notifyDataSetChanged();
                onlineNumText.setText("" + runningAppCount);
                appRamText.setText("" + memoryUsagePercent);
                uiHandler.postDelayed(memoryRefreshTask, 5000);
                new MemoryRefreshThread().start();
            }
        };
        uiHandler.post(memoryRefreshTask);
    }

    /**
     * Runs the memory and running-app count off the UI thread; the values only appear on screen at
     * the next tick.
     */
    class MemoryRefreshThread extends Thread {
        @Override
        public void run() {
            try {
                MainActivity.this.refreshMemoryUsage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the plugin manager for processes once per distinct group id and adds up the package
     * names returned. For example, items in groups 0, 0 and 1 make two calls; lists of 2 and 1
     * names give a count of 3.
     */
    private boolean countRunningApps() {
        try {
            List<AppInfoItem> list = pkgAdapter.getItems();
            HashMap<Integer, Integer> map = new HashMap<>();
            runningAppCount = 0;
            for (AppInfoItem item : list) {
                Integer flag = map.get(item.userId);
                if (flag == null) {
                    map.put(item.userId, item.userId);
                    Bundle bundle = LanroVex.pluginManager().getAllAppProcessInfo(item.userId);
                    ArrayList<String> pkgs = bundle.getStringArrayList("pkg");
                    if (pkgs != null) {
                        runningAppCount += pkgs.size();
                    }

                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only for a logged-in account: queries the paid count on a new thread and posts results to
     * the UI thread. Error -202, or a specific error message, opens PayActivity; a new count is
     * saved and triggers a rescan, and while items are disabled the counts and package list are
     * reported.
     */
    private void queryPayStatus() {
        if (AccountManager2.isLoggedIn(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final PayApi.OrderCountResult result = PayApi.queryOrderCount(MainActivity.this, 0L, 0L);
                    if (result != null) {
                        if (result.hasError()) {
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, result != null ? ("pay query fail :" + result.getErrorMessage()) : "pay query fail", Toast.LENGTH_LONG).show();
                                    if (-202 == result.errorCode || "用户信息错误".equals(result.getErrorMessage())) {
                                        Intent intent = new Intent(MainActivity.this, PayActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // The old local count is read before the new one is saved, so the
                            // report below sends the value from before this query.
                            final int serverCount = result.getTotalPosition();
                            final int localCount = Pref.getDefaultSharedPreferences().getInt("pay_server_count", 0);
                            Pref.getDefaultSharedPreferences().edit().putBoolean("has_reload_account", true).commit();
                            if (serverCount != localCount) {
                                Pref.getDefaultSharedPreferences().edit().putInt("pay_server_count", serverCount).apply();
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshAppList();

                                    }

                                });

                            }
                            if (needPayCount > 0 && workHandler != null) {
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (pkgAdapter != null) {
                                                StatReporter.reportBuyAndAddNum(AccountManager2.getQid(), "" + localCount, "" + pkgAdapter.getCount(), AccountManager2.loadAccount(MainActivity.this).getAccountName());
                                                StringBuilder builder = new StringBuilder(" packages: ");
                                                List<AppInfoItem> pkgs = pkgAdapter.getItems();
                                                if (pkgs != null && pkgs.size() > 0) {
                                                    for (AppInfoItem item : pkgs) {
                                                        builder.append(" : ").append(item.packageInfo.packageName).append(" : ");
                                                    }
                                                }
                                                StatReporter.reportBuyAndUsedBuy(AccountManager2.getQid(), "" + localCount, builder.toString(), AccountManager2.loadAccount(MainActivity.this).getAccountName());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });


                            }
                        }
                    } else {
                        if (workHandler != null) {
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, R.string.check_order_error, Toast.LENGTH_LONG).show();
                                }

                            });
                        }
                    }
                }
            }).start();

        }
    }
}
