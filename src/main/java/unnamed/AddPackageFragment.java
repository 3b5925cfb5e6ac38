/*
 * Shows installed apps the user can pick to add, with a ranked "hot" group taken from a config
 * list and a collapsible group of other launchable apps below it. startLoad runs
 * PackageListLoadTask, whose background loadInstalledPackages fills whiteListPackages and
 * userPackages, reads groupedApps and returns the ranked hot list. onPackagesLoaded then sets
 * shownPackages, hotCount and userCount on the main thread and refreshes the adapter. The adapter
 * puts an expand/collapse row at position hotCount and loads each app row's label and icon in a
 * per-row AsyncTask kept in the view tag. Tapping a row's add button hands its AppEntry to
 * returnPackage, which picks a group id, sets the activity result and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.magic.AddAnimationActivity;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.dialog.CommonProgressWheel;
import com.qihoo.magicmutiple.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加应用
 */
public class AddPackageFragment extends AddAnimationActivity.AddAnimationFragment implements View.OnClickListener {

    private static final String logTag = AddPackageFragment.class.getSimpleName();
    private static final boolean debug = Environment2.debug;
    private Activity activity;
    private PackageManager packageManager;
    private ListView listView;
    private TextView emptyView;
    private ViewGroup loadingLayout;
    private CommonProgressWheel loadingWheel;
    //展示列表
    private List<PackageInfo> shownPackages = new ArrayList<>(0);
    //备用列表
    private ArrayList<SortedPackage> whiteListPackages = new ArrayList<>();
    //用户安装
    private ArrayList<PackageInfo> userPackages = new ArrayList<>();
    /**
     * Maps group id to the plugin records installed in that group; filled on the background thread
     * in loadInstalledPackages and read by returnPackage to choose a group for the new app.
     */
    private Map<Integer, Set<UserPluginHelper.PluginRecord>> groupedApps;
    private PackageListLoadTask loadTask;
    /**
     * Number of white-listed (hot) packages, which is also the adapter position of the
     * expand/collapse row.
     */
    private int hotCount = 0;
    /**
     * Number of other launchable packages; getCount uses it so the expand row can still appear
     * when the hot list is empty.
     */
    private int userCount = 0;
    private TextView headerText;
    /**
     * True while userPackages are appended to shownPackages; set on load when there are no hot
     * packages, and flipped by the expand row.
     */
    private boolean expanded = false;

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getViewTypeCount() {
            // Type 0 is an app row and type 1 is the single expand/collapse row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 hot packages, positions 0–2 are hot apps, position 3 is the expand
            // row, and position 4 onward maps to user apps.
            return position == hotCount ? 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Shown packages plus one for the expand row, or zero when both lists are empty; e.g.
            // 3 hot packages collapsed gives 4 rows. Each call also toggles the empty-list tip, so
            // the tip follows every data change.
            int count = shownPackages.size() == 0 && userCount == 0 ? 0 : shownPackages.size() + 1;
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (debug) {
                Log.d(logTag, "getView, position:" + position);
            }

            View currentView = null;
            if (getItemViewType(position) == 1) {
                // The expand row is inflated anew on every call rather than taken from
                // convertView.
                currentView = LayoutInflater.from(activity).inflate(R.layout.layout_add_pacakge_expand_view, new LinearLayout(activity));
                final ViewGroup expandLayout = (ViewGroup) currentView.findViewById(R.id.expand_layout);
                final ImageView expandingImage = (ImageView) currentView.findViewById(R.id.expand_img);

                final TextView expandText = (TextView) currentView.findViewById(R.id.expand_text);

                // The icon and text show the action the next tap will do, based on the current
                // state.
                if (expanded) {
                    expandingImage.setBackgroundResource(R.drawable.add_app_shrink);
                    expandText.setText(activity.getResources().getText(R.string.add_shrink));
                } else {
                    expandingImage.setBackgroundResource(R.drawable.add_app_expand);
                    expandText.setText(R.string.add_expand);
                }

                expandLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing removes each user package from shownPackages by equality;
                        // expanding appends them after the hot entries, so hot packages keep
                        // positions 0 to hotCount-1 and getItemAt stays valid.
                        if (AddPackageFragment.this.expanded) {
                            for (PackageInfo userPackage : userPackages) {
                                AddPackageFragment.this.shownPackages.remove(userPackage);
                            }
                            expanded = false;
                            adapter.notifyDataSetChanged();

                        } else {
                            for (PackageInfo userPackage : userPackages) {
                                AddPackageFragment.this.shownPackages.add(userPackage);
                            }
                            expanded = true;
                            adapter.notifyDataSetChanged();
                            // After expanding, the list jumps to position hotCount - 2; with two
                            // or fewer hot rows the scroll is skipped.
                            if (hotCount > 2) {
                                listView.setSelection(hotCount - 2);
                            }
                        }
                    }
                });
            } else {
                // A recycled view is reused only when its tag holds an earlier loader task, which
                // is cancelled so its late result cannot overwrite this row. Expand-row views
                // carry no such tag and are never reused here.
                if (convertView != null) {
                    Object convertTag = convertView.getTag();
                    if (convertTag instanceof AsyncTask) {
                        ((AsyncTask) convertTag).cancel(true);
                        currentView = convertView;
                    }
                }

                if (currentView == null) {
                    currentView = LayoutInflater.from(activity).inflate(R.layout.layout_package_item_view, new LinearLayout(activity));
                }
                final PackageInfo packageInfo = getItemAt(position);
                final TextView label = (TextView) currentView.findViewById(R.id.img_app_name);
                final ImageView icon = (ImageView) currentView.findViewById(R.id.img_app_icon);
                final TextView addButton = (TextView) currentView.findViewById(R.id.btn_add);

                final View viewSaved = currentView;

                addButton.setOnClickListener(AddPackageFragment.this);
                // The row stays hidden until bindEntry fills it, so a recycled view never shows
                // the previous app's label or icon.
                currentView.setVisibility(View.INVISIBLE);
                // execute() returns the task itself, so the running task becomes the view tag that
                // a later recycle cancels.
                currentView.setTag(new AsyncTask<Void, Void, AppEntry>() {

                    @Override
                    protected AppEntry doInBackground(Void... params) {
                        return buildEntry(params);
                    }

                    @Override
                    protected void onPostExecute(AppEntry appEntry) {
                        bindEntry(appEntry);
                    }

                    // Runs off the main thread. Label and icon come from the PackageManager, and
                    // an empty label falls back to the package name. It returns null only when
                    // packageInfo is null.
                    protected AppEntry buildEntry(Void... params) {
                        AppEntry appEntry = new AppEntry();
                        if (packageInfo != null) {
                            appEntry.packageInfo = packageInfo;
                            if (packageInfo.applicationInfo != null) {
                                CharSequence label = packageInfo.applicationInfo.loadLabel(packageManager);
                                if (!TextUtils.isEmpty(label)) {
                                    appEntry.label = label.toString();
                                }
                                appEntry.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                            }

                            if (TextUtils.isEmpty(appEntry.label)) {
                                appEntry.label = packageInfo.packageName;
                            }
                            return appEntry;
                        }
                        return null;
                    }

                    protected void bindEntry(AppEntry appEntry) {
                        // Cancelled tasks, rows without a package and a detached fragment are
                        // skipped. The packageInfo check also covers the null entry that
                        // buildEntry returns in that case.
                        if (isCancelled() || packageInfo == null || AddPackageFragment.this.getActivity() == null) {
                            return;
                        }
                        label.setText(appEntry.label);
                        icon.setImageDrawable(appEntry.icon);
                        // Position is compared with the hot count: positions above it are user
                        // apps and get the secondary style. Position equal to it is the expand
                        // row, so the hot style covers positions 0 to hotCount-1. Example: with 3
                        // hot apps, position 4 is styled as a user app.
                        if (position > whiteListPackages.size()) {
                            addButton.setBackgroundResource(R.drawable.selector_btn_add_other_app);
                            addButton.setTextColor(activity.getResources().getColor(R.color.common_font_color_15));
                        } else {
                            addButton.setBackgroundResource(R.drawable.selector_btn_add_hot_app);
                            addButton.setTextColor(activity.getResources().getColor(com.qihoo360.newssdk.R.color.common_bg_white));
                        }

                        // onClick reads this tag. The button has no AppEntry tag until loading
                        // finishes, so a tap before that does nothing.
                        addButton.setTag(appEntry);
                        viewSaved.setVisibility(View.VISIBLE);
                        super.onPostExecute(appEntry);
                    }
                }.execute());
            }

            return currentView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If no PackageManager is available, no view is created at all.
        packageManager = getActivity().getApplication().getPackageManager();
        if (packageManager == null) {
            if (debug) {
                Log.e(logTag, "get pm failed!");
            }
            return null;
        }
        // Cached for the adapter and the background load, which run while the fragment may be
        // detaching.
        activity = getActivity();

        //加载当前Activity布局文件
        View currentContainer = inflater.inflate(getLayoutId(), container, false);
        View headerView = inflater.inflate(R.layout.layout_header_view, null);
        emptyView = (TextView) currentContainer.findViewById(R.id.txt_empty_list_tips);
        headerText = (TextView) headerView.findViewById(com.qihoo360.newssdk.R.id.text);
        //获取listView
        listView = (ListView) currentContainer.findViewById(R.id.package_list);
        // The list stays hidden behind the loading wheel until onPackagesLoaded shows it.
        listView.setVisibility(View.GONE);
        loadingLayout = (ViewGroup) currentContainer.findViewById(R.id.list_loading);
        loadingWheel = (CommonProgressWheel) loadingLayout.findViewById(R.id.loading_progress);
        loadingWheel.setWheelColor(activity.getResources().getColor(R.color.common_dialog_gray));
        loadingLayout.setVisibility(View.VISIBLE);
        //load the installed packages, ordered by white_list.conf
        startLoad();

        // listView Head
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        return currentContainer;
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the load does not
        // touch views after they are destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    private void startLoad() {
        // Any earlier load is cancelled so that only the newest task delivers results.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new PackageListLoadTask();
        loadTask.execute();
    }

    class PackageListLoadTask extends AsyncTask<Void, Void, List<PackageInfo>> {

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<PackageInfo> doInBackground(Void... params) {
            return loadPackages(params);
        }

        @Override
        protected void onPostExecute(List<PackageInfo> packageInfos) {
            onPackagesLoaded(packageInfos);
        }

        protected List<PackageInfo> loadPackages(Void... params) {
            return loadInstalledPackages();
        }

        /**
         * Runs on the main thread. The returned hot list becomes shownPackages directly. With no
         * hot packages, all user packages are shown at once, the list counts as expanded and the
         * header is hidden.
         */
        protected void onPackagesLoaded(List<PackageInfo> packageInfos) {
            super.onPostExecute(null);
            shownPackages = packageInfos;
            hotCount = whiteListPackages.size();
            userCount = userPackages.size();
            if (hotCount == 0) {
                for (PackageInfo userPackage : userPackages) {
                    shownPackages.add(userPackage);
                }
                expanded = true;
                headerText.setVisibility(View.GONE);
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();

            listView.setVisibility(View.VISIBLE);
        }
    }

    private int getLayoutId() {
        return R.layout.fragment_add_package;
    }

    /**
     * A failed first query waits 200 ms and retries through the parent fragment's activity; a
     * second failure is not caught. Packages found in the white list become ranked hot entries,
     * qualifying others go to userPackages, and only the sorted hot entries are returned.
     */
    private List<PackageInfo> loadInstalledPackages() {
        List<PackageInfo> packageInfos = null;

        //on failure, retry through the parent fragment's package manager
        try {
            packageInfos = packageManager.getInstalledPackages(0);
        } catch (Throwable e) {
            SystemClock.sleep(200);
            packageInfos = getParentFragment().getActivity().getPackageManager().getInstalledPackages(0);
        }

        //白名单包名
        final List<String> whiteListTails = readLines("white_list.conf");
        groupedApps = UserPluginHelper.getInstalledPackages(activity);

        Set<String> appSet = new HashSet<>();
        for (Map.Entry<Integer, Set<UserPluginHelper.PluginRecord>> entry : groupedApps.entrySet()) {
            for (UserPluginHelper.PluginRecord record : entry.getValue()) {
                appSet.add(record.packageName);
            }
        }

        List<PackageInfo> result = new ArrayList<>(packageInfos.size());

        for (PackageInfo packageInfo : packageInfos) {
            // Entries without applicationInfo are skipped, since rows need it for the label and
            // icon.
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                continue;
            }

            // The rank is the package name's line index in the white-list file. If the file could
            // not be read, every index is -1 and no package is hot.
            int index = indexInList(whiteListTails, packageInfo.packageName);
            if (index != -1) {
                SortedPackage sortedPackage = new SortedPackage();
                sortedPackage.info = packageInfo;
                sortedPackage.rank = index;
                whiteListPackages.add(sortedPackage);
            } else if ((PackageUtils.isLaunchable(packageInfo, activity) && !PackageUtils.isSelf(packageInfo, activity)) || PackageUtils.isGoogleTail(packageInfo)) {
                if (debug) {
                    Log.d(logTag, "User Package " + packageInfo.packageName + " found");
                }
                userPackages.add(packageInfo);
                if (debug) {
                    Log.d(logTag, "Package " + packageInfo.packageName + " isn't added");
                }
            }
        }

        Collections.sort(whiteListPackages, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareRank((SortedPackage) object1, (SortedPackage) object2);
            }

            public int compareRank(SortedPackage packageInfo1, SortedPackage packageInfo2) {
                return packageInfo1.rank - packageInfo2.rank;
            }
        });

        for (SortedPackage entityPackage : whiteListPackages) {
            result.add(entityPackage.info);
        }
        return result;
    }

    /**
     * 读取本地配置文件
     */
    private List<String> readLines(String fileNameAsset) {
        // Returns null when the stream is missing or reading throws, and indexInList treats that
        // as no matches.
        List<String> lines = null;
        try {
            InputStream is = ConfigStreams.openStream(DockerApplication.getAppContext(), fileNameAsset);
            if (is != null) {
                lines = SupportUtils.readLines(new InputStreamReader(is));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Returns -1 for a null or empty list, otherwise the exact-match index from indexOf.
     */
    private int indexInList(List<String> list, String str) {
        int index = -1;
        if (list != null && list.size() > 0) {
            index = list.indexOf(str);
        }
        return index;
    }

    /**
     * Maps an adapter position to a shownPackages index by skipping the expand row. Example with
     * hotCount 2: positions 0 and 1 map to 0 and 1, position 2 gives null, and position 3 maps to
     * index 2.
     */
    private PackageInfo getItemAt(int position) {
        if (hotCount == position) {
            return null;
        } else if (hotCount > position) {
            return shownPackages.get(position);
        } else {
            return shownPackages.get(position - 1);
        }
    }

    /**
     * Returns the lowest id from 0 to 999 whose group either does not exist or does not hold the
     * package, and 0 if all of them hold it. The groups are queried fresh here rather than taken
     * from groupedApps.
     */
    public static int findGroupForPackage(String packageName, Activity fragment) {
        int result = 0;
        Map<Integer, Set<UserPluginHelper.PluginRecord>> mAppGroups = UserPluginHelper.getInstalledPackages(fragment);
        OUT_FOR:
        for (int i = 0; i < 1000; i++) {
            if (!mAppGroups.containsKey(i)) {
                result = i;
                break;
            }
            Set<UserPluginHelper.PluginRecord> groupRecord = mAppGroups.get(i);
            boolean hasFind = false;
            for (UserPluginHelper.PluginRecord record : groupRecord) {
                if (record.packageName.equals(packageName)) {
                    hasFind = true;
                    break;
                }
            }
            if (!hasFind) {
                result = i;
                break OUT_FOR;
            }
        }
        return result;
    }

    /**
     * 返回选中的添加应用信息
     */
    private void returnPackage(TextView addButton, AppEntry addAppView) {
        // Disabling the button keeps a second tap from sending a second result while the finish
        // animation runs.
        addButton.setEnabled(false);
        final Intent intent = new Intent();
        final Bundle data = new Bundle();

        data.putParcelable("packageInfo", addAppView.packageInfo);
        data.putString("appName", addAppView.label);

        // Uses the same search over the cached groups, limited to ids 0–99. Example: if groups 0
        // and 1 both hold the package and group 2 does not exist, groupId is 2; if no id qualifies
        // it stays 0.
        int groupId = 0;
        for (int i = 0; i < 100; i++) {
            if (!groupedApps.containsKey(i)) {
                groupId = i;
                break;
            }
            Set<UserPluginHelper.PluginRecord> groupRecord = groupedApps.get(i);
            boolean hasInstalled = false;

            for (UserPluginHelper.PluginRecord record : groupRecord) {
                if (record.packageName.equals(addAppView.packageInfo.packageName)) {
                    hasInstalled = true;
                    break;
                }
            }

            if (!hasInstalled) {
                groupId = i;
                break;
            }
        }

        if (debug) {
            Log.i(logTag, "groupId ----> " + groupId);
        }

        data.putInt("USER_ID", groupId);
        intent.putExtra("packageInfoBundle", data);
        // The caller receives RESULT_FIRST_USER with the bundle under "packageInfoBundle", holding
        // the package, its label and the group under "USER_ID".
        activity.setResult(Activity.RESULT_FIRST_USER, intent);
        // The cast assumes the hosting activity is an AddAnimationActivity.
        AddAnimationActivity smallActivity = (AddAnimationActivity) activity;
        smallActivity.finishWithAnimation();
    }

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        // Only add buttons carry an AppEntry tag, so every other click is ignored.
        if (o instanceof AppEntry && v instanceof TextView) {
            returnPackage((TextView) v, (AppEntry) o);
        }
    }

    /**
     * Row data built on a background thread: the display label, the icon and the package it came
     * from.
     */
    static class AppEntry {
        String label;
        Drawable icon;
        PackageInfo packageInfo;
    }

    /**
     * Pairs a hot package with its line index in the white-list file, which is the sort key.
     */
    static class SortedPackage {
        PackageInfo info;
        int rank;

    }
}
