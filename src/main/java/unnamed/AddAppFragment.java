/*
 * Shows the installed apps a user may add, loads them off the UI thread, and hands the chosen one
 * back to the hosting activity. onCreateView builds the views and handler, then startLoadingApps
 * runs a LoadAppsThread. That thread scans packages, builds entries in builtin, white-list, then
 * regular order, and posts the new list and an adapter refresh to the handler. Clicking a tagged
 * TextView calls addApp, which picks the first group without that package and sets the activity
 * result. The eligibility caches and black list are static and shared by every instance, which is
 * why loading locks on the class object.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.magic.AddAnimationActivity;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.dialog.CommonProgressWheel;
import com.qihoo.magic.view.TransportContactListView;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.MSPluginManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Passed as the last argument of the AppAdListAdapter constructor in updateAdapter; onClick only
 * reacts to TextViews whose tag is an entry.
 */
public class AddAppFragment extends AddAnimationActivity.AddAnimationFragment implements View.OnClickListener {
    private static final String TAG = AddAppFragment.class.getSimpleName();
    /**
     * Copied once when the class initializes, so a later Environment2.setDebug call does not
     * change it.
     */
    private static final boolean DEBUG = Environment2.debug;
    /**
     * Maps each group id to the plugin records installed in it; replaced on every scan and read by
     * addApp to choose a group.
     */
    public Map<Integer, Set<UserPluginHelper.PluginRecord>> groupMap;
    /**
     * Loaded from black_list.conf on the first scan and kept for the process; if loading throws,
     * it stays null and the next scan tries again.
     */
    private static Set<String> blackListPackages;
    // 已判定可添加的包名
    private static HashMap<String, String> addedPackages = new HashMap<String, String>();
    // 已判定跳过的包名
    private static HashMap<String, String> skippedPackages = new HashMap<String, String>();
    public TransportContactListView contactList;
    private Activity activity;
    private ViewGroup loadingView;
    private CommonProgressWheel progressWheel;
    private Handler handler;
    private ListHelper listHelper;
    private AppAdListAdapter adapter;
    /**
     * Regular (type 2) packages from the latest scan; white-listed packages are not in it.
     */
    private List<PackageInfo> installedPackages = new ArrayList<PackageInfo>(
            0);
    /**
     * Read by LoadAppsThread to build type 0 entries ahead of all others; a plugin removal clears
     * it before reloading.
     */
    private ArrayList<SortItem> builtinItems = new ArrayList<SortItem>();
    /**
     * Cleared at the start of each load, then filled and sorted by white-list position in
     * scanInstalledPackages.
     */
    private ArrayList<SortItem> whiteListItems = new ArrayList<SortItem>();
    /**
     * The adapter is built over this list object, so reloads clear and refill it in place on the
     * handler thread rather than assigning a new list.
     */
    private List<unnamed.AppEntry> items = new ArrayList<unnamed.AppEntry>();
    private ArrayList<String> names = new ArrayList<String>();
    private HashMap<String, AppEntry> entriesByPackage = new HashMap<String, AppEntry>();
    private PackageManager packageManager;
    private int builtinCount = 0;
    private int whiteListCount = 0;

    public void onPackageEvent(String action, String name) {
        // Removal drops the package from installedPackages, entriesByPackage and the displayed
        // items, and refreshes the adapter.
        if (installedPackages == null || action == null || name == null) {
            return;
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            boolean removed = false;
            PackageInfo pkg = null;
            for (PackageInfo pi : installedPackages) {
                if (TextUtils.equals(name, pi.packageName)) {
                    pkg = pi;
                    removed = true;
                    break;
                }

            }
            // Only the first PackageInfo with that name is dropped from installedPackages.
            if (removed) {
                installedPackages.remove(pkg);
                entriesByPackage.remove(pkg.packageName);
            }
            // items is scanned separately because builtin and white-list entries in it never
            // appear in installedPackages.
            Iterator<unnamed.AppEntry> it = items.iterator();
            while (it.hasNext()) {
                unnamed.AppEntry entry = it.next();
                if (entry != null && entry.packageInfo != null
                        && TextUtils.equals(name, entry.packageInfo.packageName)) {
                    it.remove();
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (MSPluginManager.ACTION_PACKAGE_REMOVED.equals(action)) {
            // For a plugin removal, builtin items are cleared and a full reload starts. The
            // reloaded entries replace items once loading finishes.
            builtinItems.clear();
            startLoadingApps();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a PackageManager no view is returned and nothing is loaded.
        packageManager = getActivity().getApplication().getPackageManager();
        if (packageManager == null) {
            if (DEBUG) {
                Log.e(TAG, "get pm failed!");
            }
            return null;
        }
        activity = getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        contactList = (TransportContactListView) view
                .findViewById(R.id.lv_contact_list);
        listHelper = new ListHelper(getActivity(), contactList);
        loadingView = (ViewGroup) view.findViewById(R.id.list_loading);
        progressWheel = (CommonProgressWheel) loadingView
                .findViewById(R.id.loading_progress);
        progressWheel
                .setWheelColor(activity.getResources().getColor(R.color.common_dialog_gray));
        loadingView.setVisibility(View.VISIBLE);
        // handler is created before the loader thread starts, so updateAdapter can always post.
        handler = new Handler();
        startLoadingApps();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each call starts a new thread; overlapping loads run one after another because
     * LoadAppsThread holds the class lock while scanning and building.
     */
    private void startLoadingApps() {
        loadingView.setVisibility(View.VISIBLE);
        new LoadAppsThread().start();
    }

    /**
     * Builds a nested AppEntry to resolve label and icon, records it in entriesByPackage, then
     * returns a new unnamed.AppEntry with the same data. The label falls back to the package name
     * when applicationInfo is missing or its label is empty. Only type 2, the regular installed
     * apps, gets a Pinyin key from the label; types 0 and 1 get an empty string. Any exception
     * makes it return null.
     */
    public unnamed.AppEntry buildItem(PackageInfo packageInfo, int type) {
        try {
            // This is the nested AddAppFragment.AppEntry, not unnamed.AppEntry.
            AppEntry entry = new AppEntry();
            entry.info = packageInfo;
            if (packageInfo.applicationInfo != null) {
                CharSequence label = packageInfo.applicationInfo
                        .loadLabel(packageManager);
                if (!TextUtils.isEmpty(label)) {
                    entry.label = label.toString();
                }
                entry.icon = packageInfo.applicationInfo
                        .loadIcon(packageManager);
            }
            if (TextUtils.isEmpty(entry.label)) {
                entry.label = packageInfo.packageName;
            }
            entriesByPackage.put(packageInfo.packageName, entry);
            String firstChar = "";
            if (type == 2) {
                firstChar = Pinyin.toPinyin(entry.label);
            }
            return new unnamed.AppEntry(firstChar, packageInfo, entry.label, entry.icon, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callable from the loader thread because all view work happens inside the posted task.
     */
    public void updateAdapter() {
        // Runs on the handler's thread, after LoadAppsThread has replaced items there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The post may run after the fragment has gone, so it does nothing without an
                    // attached activity.
                    if (getActivity() == null || isDetached()) {
                        return;
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // The first completed load creates the adapter and enables the list; later
                    // loads only notify it, as it already holds the same items list.
                    if (adapter == null) {
                        adapter = new AppAdListAdapter(getActivity(), 0,
                                items, AddAppFragment.this);
                        listHelper.setEnabled(true);
                        listHelper.listView.setVisibility(View.VISIBLE);
                        listHelper.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private int getLayoutId() {
        return R.layout.fragment_add_app;
    }

    /**
     * Returns the package's position in the white list file, used as its sort order; for [a, b]
     * and b it returns 1, and for a null list it returns -1.
     */
    private int findWhiteListIndex(List<String> whiteList, String packageName) {
        // An empty white list is treated as absent.
        if (whiteList != null && whiteList.size() > 0) {
            return whiteList.indexOf(packageName);
        }
        return -1;
    }

    /**
     * Returns the regular packages that pass the filters and, as side effects, refills
     * whiteListItems, replaces groupMap and updates the static caches. Each package is checked in
     * this order: black list, missing applicationInfo, white list, cached as addable, then a fresh
     * check whose verdict is cached. It appends to whiteListItems, so it must run with that list
     * already cleared, as LoadAppsThread does.
     */
    private List<PackageInfo> scanInstalledPackages() {
        List<PackageInfo> allPkgs;
        // If the first query throws, it waits 200 ms and tries once more through the parent
        // fragment's activity; a second failure propagates out of the scan.
        try {
            allPkgs = packageManager
                    .getInstalledPackages(0);
        } catch (Throwable t) {
            SystemClock.sleep(200);
            allPkgs = getParentFragment().getActivity().getPackageManager()
                    .getInstalledPackages(0);
        }
        List<String> whiteList = readListFromAssets("white_list.conf");
        groupMap = UserPluginHelper.getInstalledPackages(activity);
        Set<String> appSet = new HashSet<>();
        for (Map.Entry<Integer, Set<UserPluginHelper.PluginRecord>> entry : groupMap.entrySet()) {
            Set<UserPluginHelper.PluginRecord> records = entry.getValue();
            for (UserPluginHelper.PluginRecord record : records) {
                appSet.add(record.packageName);
            }
        }
        if (blackListPackages == null) {
            try {
                List<String> list = readListFromAssets("black_list.conf");
                Set<String> packages = new HashSet<>();
                for (int i = 0; i < list.size(); i++) {
                    packages.add(list.get(i));
                }
                blackListPackages = packages;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<PackageInfo> result = new ArrayList<PackageInfo>(allPkgs.size());
        for (PackageInfo pkg : allPkgs) {
            // 过滤黑名单
            if ((blackListPackages != null && blackListPackages.contains(pkg.packageName))) {
                continue;
            } else if (pkg == null || pkg.applicationInfo == null) {
                continue;
            } else {
                // White-listed packages skip the launchable checks and are listed separately,
                // ordered by their place in the file.
                int cursor = findWhiteListIndex(whiteList, pkg.packageName);
                if (cursor != -1) {
                    SortItem item = new SortItem();
                    item.info = pkg;
                    item.order = cursor;
                    whiteListItems.add(item);
                    continue;
                }
                // A package judged addable before is kept without repeating any check, including
                // the enabled check.
                String isAdded = addedPackages.get(pkg.packageName);
                if (isAdded != null) {
                    result.add(pkg);
                    if (DEBUG) {
                        Log.d(TAG, "Package " + pkg.packageName + " isn't added");
                    }
                    continue;
                }
                String isSkipped = skippedPackages.get(pkg.packageName);
                // Previously skipped packages stay out. Disabled packages are left out without
                // being cached, so they are checked again on the next scan.
                if (isSkipped == null && pkg.applicationInfo.enabled == true) {
                    // Addable when isGoogleTail holds, or when the package is not this app and is
                    // launchable; the verdict is cached for the process.
                    if (PackageUtils.isGoogleTail(pkg)
                            || (!PackageUtils.isSelf(pkg, activity) && PackageUtils
                            .isLaunchable(pkg, activity))) {
                        addedPackages.put(pkg.packageName, pkg.packageName);
                        result.add(pkg);
                        Log.e(TAG, "Package " + pkg.packageName + " is added");
                    } else {
                        skippedPackages.put(pkg.packageName, pkg.packageName);

                    }
                }
            }
        }

        // Ascending by white-list index; orders 3 and 1 give 3 - 1 = 2, so the item at index 1
        // comes first.
        Collections.sort(whiteListItems, new Comparator<SortItem>() {
            @Override
            public int compare(SortItem lhs, SortItem rhs) {
                int lv = lhs.order;
                int rv = rhs.order;
                return lv - rv;
            }
        });

        return result;
    }

    /**
     * When the package is not in WhiteListConfig's app set, addApp adds installCloneApp to the
     * result.
     */
    public boolean isInstalledClone(String packageName) {
        return WhiteListConfig.getInstance().getApps().contains(packageName);
    }

    /**
     * Returns null when no stream is opened or reading throws; findWhiteListIndex treats null as
     * no white list.
     */
    private List<String> readListFromAssets(String fileName) {
        List<String> list = null;
        try {
            InputStream input = ConfigStreams.openStream(
                    DockerApplication.getAppContext(), fileName);
            if (input != null) {
                list = SupportUtils.readLines(new InputStreamReader(input));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Disables the button so the same entry is not added twice, then reports the package, its
     * label and the chosen group id to the activity with result code 1 and calls onAppAdded.
     */
    private void addApp(TextView btn, unnamed.AppEntry info) {
        if (DEBUG) {
            Log.d(TAG, "addpkg  add app " + info.label);
        }
        StatReporter.reportAddPageInstall();
        btn.setEnabled(false);
        Intent result = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("packageInfo", info.packageInfo);
        b.putString("appName", info.label);
        if (!isInstalledClone(info.packageInfo.packageName)) {
            b.putBoolean("installCloneApp", true);
        }
        // 第一个未包含该应用的分组
        int groupId = 0;
        // Picks the lowest group id that is either missing from groupMap or lacks the package.
        // With groups 0 {A, B} and 1 {A}, adding B gives 1 and adding A gives 2; if ids 0 to 999
        // all hold the package, the id stays 0.
        for (int i = 0; i < 1000; i++) {
            if (!groupMap.containsKey(i)) {
                groupId = i;
                break;
            }
            boolean found = false;
            Set<UserPluginHelper.PluginRecord> set = groupMap.get(i);
            for (UserPluginHelper.PluginRecord record : set) {
                if (record.packageName.equals(info.packageInfo.packageName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                groupId = i;
                break;
            }
        }
        if (DEBUG) {
            Log.i(TAG, "groupId ----> " + groupId);
        }
        b.putInt("USER_ID", groupId);
        result.putExtra("packageInfoBundle", b);
        activity.setResult(1, result);
        ((AddAnimationActivity) activity).onAppAdded();

    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Clicks on other views, or on views without an entry tag, are ignored.
        if (tag instanceof unnamed.AppEntry && v instanceof TextView) {
            unnamed.AppEntry info = (unnamed.AppEntry) tag;
            addApp((TextView) v, info);
        }
    }

    /**
     * Pairs a white-listed package with its index in the white list file.
     */
    static class SortItem {
        int order;
        PackageInfo info;

        private SortItem() {
        }
    }

    static class AppEntry {

        String label;
        Drawable icon;
        PackageInfo info;

        private AppEntry() {
        }
    }

    /**
     * Scans and builds under the AddAppFragment class lock, since the caches it updates are static
     * and shared with every instance. Results are collected in a local list so items is changed
     * only on the handler thread.
     */
    class LoadAppsThread extends Thread {
        @Override
        public void run() {
            try {
                final List<unnamed.AppEntry> loaded = new ArrayList<unnamed.AppEntry>();
                synchronized (AddAppFragment.class) {
                    whiteListItems.clear();
                    installedPackages = scanInstalledPackages();
                    builtinCount = builtinItems.size();
                    whiteListCount = whiteListItems.size();
                    // Entries are built in builtin, white-list, regular order, with types 0, 1 and
                    // 2 matching what buildItem expects.
                    for (int i = 0; i < builtinCount; ++i) {
                        unnamed.AppEntry item = null;
                        PackageInfo packageInfo = builtinItems.get(i).info;
                        item = buildItem(packageInfo, 0);
                        loaded.add(item);
                    }

                    for (int i = 0; i < whiteListCount; ++i) {
                        unnamed.AppEntry item = null;
                        PackageInfo packageInfo = whiteListItems.get(i).info;
                        item = buildItem(packageInfo, 1);
                        loaded.add(item);
                    }
                    int count = installedPackages.size();
                    for (int i = 0; i < count; ++i) {
                        unnamed.AppEntry item = null;
                        PackageInfo packageInfo = installedPackages.get(i);
                        item = buildItem(packageInfo, 2);
                        loaded.add(item);
                    }
                }
                // Posted before updateAdapter's own post, and the handler runs posts in order, so
                // the adapter refresh sees the new list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(loaded);
                    }
                });
                updateAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
