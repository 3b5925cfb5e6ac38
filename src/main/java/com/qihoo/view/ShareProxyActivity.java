/*
 * Acts as a chooser for share intents that arrive addressed to a pseudo component whose class name
 * starts with "magic.share_". onCreate reads the part after that prefix as a package selector.
 * showShareTargets gets matching ACTION_SEND activities from queryShareTargets and narrows them.
 * It then either launches a single target at once or fills ShareAdapter and shows an AlertDialog.
 * Each launch goes through buildSendIntent, which copies the intent and rewrites file paths, and
 * then through PluginManagerClient. The dialog and adapter fields are shared by the activity, the
 * click listener and onPause, and every path that shows nothing ends in finish().
 */
package com.qihoo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives share requests whose component class name is a "magic.share_" selector, lists the
 * matching ACTION_SEND targets and launches the chosen one through PluginManagerClient.
 */
public class ShareProxyActivity extends Activity {
    /**
     * Held so onPause can dismiss the open chooser. It is set to null afterwards so a later
     * onPause does not act on it again.
     */
    private AlertDialog dialog;

    /**
     * Maps a package name to the string resource appended to the dialog title. The same keys are
     * also left out of the list built for the empty selector.
     */
    public static final HashMap<String, Integer> SHARE_TARGET_TITLES = new HashMap<String, Integer>();

    static {
        SHARE_TARGET_TITLES.put("com.tencent.mm", R.string.share_tencent_mm);
        SHARE_TARGET_TITLES.put("com.facebook.katana", R.string.share_facebook);
        SHARE_TARGET_TITLES.put("com.instagram.android", R.string.share_instagram);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Stays true unless the selector prefix matches. An intent with no component, or with any
        // other class name, therefore ends the activity at once.
        boolean finish = true;
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
            String proxySelector = intent.getComponent().getClassName();
            if (proxySelector.startsWith("magic.share_")) {
                finish = false;
                // The "magic.share_remain.apps" selector maps to an empty package, which means no
                // package restriction. Any other suffix is used as a package name. For example,
                // "magic.share_com.example.app" gives substring(12) = "com.example.app", 12 being
                // the length of "magic.share_".
                if (TextUtils.equals(proxySelector, "magic.share_remain.apps")) {
                    this.handleShare(intent, "");
                } else {
                    this.handleShare(intent, proxySelector.substring(12));
                }
            }
        }
        if (finish) {
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here also fires the dismiss listener set in showShareTargets on API 17 and
        // later, which finishes the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Forwards the received intent and the package selector to showShareTargets. An empty selector
     * stands for all apps.
     */
    private void handleShare(Intent intent, String proxySelector) {
        Intent shareIntent = new Intent(intent);
        shareIntent.setComponent(null);
        shareIntent.setPackage(null);
        showShareTargets(intent, proxySelector);
    }

    private void showShareTargets(Intent intent, String proxySelector) {
        // A null result from a failed query is handled the same way as an empty list.
        final List<ResolveInfo> shareTargets = queryShareTargets(proxySelector);

        if (null == shareTargets || shareTargets.size() == 0) {
            finish();
        } else {
            // For this one package, the "share_target" extra picks a single activity by class-name
            // suffix. A missing or other value keeps every activity the package offers, and a
            // filter that matches nothing leaves an empty list that ends in finish().
            if ("com.tencent.mm".equals(proxySelector)) {
                String scene = intent.getStringExtra("share_target");
                if ("session".equals(scene)) {  //发到微信会话里
                    // Walks from the end so that remove(i) only shifts entries that were already
                    // checked.
                    for (int i = shareTargets.size() - 1; i >= 0; i--) {
                        if (!shareTargets.get(i).activityInfo.name.endsWith("ShareImgUI")) {
                            shareTargets.remove(i);
                        }
                    }
                } else if ("timeline".equals(scene)) {       //分享到微信朋友圈
                    for (int i = shareTargets.size() - 1; i >= 0; i--) {
                        if (!shareTargets.get(i).activityInfo.name.endsWith("ShareToTimeLineUI")) {
                            shareTargets.remove(i);
                        }
                    }
                }
            }
            // When exactly one target is left for a package selector, the dialog is skipped and
            // that target is launched directly.
            if (1 == shareTargets.size() && !TextUtils.isEmpty(proxySelector)) {
                // The received intent is changed in place here, before buildSendIntent copies it.
                final ResolveInfo targetRI = shareTargets.get(0);
                final ComponentName targetCN = new ComponentName(targetRI.activityInfo.packageName, targetRI.activityInfo.name);
                intent.setComponent(targetCN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent sendIntent = buildSendIntent(intent);
                PluginManagerClient.getInstance().startActivityByService(sendIntent, null, -1, null, 0);
                finish();
            } else {
                // Reached with several targets, with none, or with a single target when the
                // selector is empty, since a lone target only skips the dialog for a package
                // selector.
                List<ResolveInfo> wantTargets;
                // 过滤已有的专用activity
                if (TextUtils.isEmpty(proxySelector)) {
                    // Keeps a target only when its package is not a SHARE_TARGET_TITLES key and
                    // PluginManagerClient reports a plugin for that package.
                    wantTargets = new ArrayList<ResolveInfo>();
                    for (ResolveInfo resolveInfo : shareTargets) {
                        if (!SHARE_TARGET_TITLES.containsKey(resolveInfo.activityInfo.packageName)
                                && PluginManagerClient.getInstance().checkPluginExistsByPluginPackage(resolveInfo.activityInfo.packageName, 0)) {
                            wantTargets.add(resolveInfo);
                        }
                    }
                } else {
                    // For a package selector the list is used as is. If the class-name filter
                    // above emptied it, the empty case below ends in finish().
                    wantTargets = shareTargets;
                }

                if (wantTargets.size() > 0) {
                    // Stored in the field because ShareClickListener looks up the clicked entry
                    // through it.
                    adapter = new ShareAdapter(LayoutInflater.from(getBaseContext()), getPackageManager());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String title = getResources().getString(R.string.share_to);
                    // When the selector is a key of the map, the title becomes the share_to text,
                    // a space, and then that key's title string.
                    if (SHARE_TARGET_TITLES.containsKey(proxySelector)) {
                        title += " " + getResources().getString(SHARE_TARGET_TITLES.get(proxySelector));
                    }
                    builder.setTitle(title);
                    builder.setAdapter(adapter, new ShareClickListener(intent));
                    // AlertDialog.Builder.setOnDismissListener exists only from API 17. On older
                    // devices, closing the dialog does not finish the activity.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                    dialog = builder.create();

                    // Items are set before show(), so the first layout already has every row.
                    adapter.setItems(wantTargets);
                    dialog.show();
                } else {
                    finish();
                }
            }
        }
    }

    public List<ResolveInfo> queryShareTargets(String proxySelector) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        if (!TextUtils.isEmpty(proxySelector)) {
            intent.setPackage(proxySelector);
        }

        List<ResolveInfo> resolveInfos;
        try {
            resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            resolveInfos = null;
        }
        return resolveInfos;
    }

    /**
     * Copies the action, extras, component, flags and type into a fresh intent. On API 17 and
     * later it also copies the clip data. A URI path that contains "docker" and does not exist
     * on disk is rewritten with "/docker" removed. For example, "/a/docker/b.png" becomes
     * "/a/b.png".
     */
    private Intent buildSendIntent(Intent intent) {
        Intent sendIntent = new Intent(intent.getAction());
        sendIntent.setComponent(intent.getComponent());
        sendIntent.setFlags(intent.getFlags());
        sendIntent.setType(intent.getType());
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clip = intent.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                // Set when any item was rewritten or has no URI. Only then is a new ClipData
                // attached, so otherwise sendIntent carries no clip data at all.
                boolean hasPluginUri = false;
                // A slot keeps the original item when the URI is kept or the file exists. Such a
                // slot is then passed to the rebuilt ClipData as is.
                ClipData.Item[] item = new ClipData.Item[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) {
                    ClipData.Item old = clip.getItemAt(i);
                    item[i] = old;
                    Uri uri = old.getUri();
                    if (uri != null) {
                        String path = uri.getPath();
                        if (path.contains("docker")) {
                            File f = new File(path);
                            if (!f.exists()) {
                                // String.replace removes every "/docker" occurrence, not only the
                                // first. For example, "/docker/x/docker/y" becomes "/x/y".
                                path = path.replace(File.separator + "docker", "");
                                f = new File(path);
                                // The rebuilt item keeps the old item's text, HTML text and
                                // intent, and gets a file URI for the new path.
                                item[i] = new ClipData.Item(old.getText(), old.getHtmlText(), old.getIntent(), Uri.fromFile(f));
                                hasPluginUri = true;
                            }
                        }
                    } else {
                        item[i] = old;
                        hasPluginUri = true;
                    }
                }

                if (hasPluginUri) {
                    // ClipData takes its first item in the constructor and the rest are appended
                    // in order, so the slot order matches the original clip.
                    ClipData sclip = new ClipData(clip.getDescription(), item[0]);
                    for (int i = 1; i < clip.getItemCount(); i++) {
                        sclip.addItem(item[i]);
                    }
                    sendIntent.setClipData(sclip);
                }
            }
        }
        if (intent.getExtras() != null) {
            // All extras are copied first. EXTRA_STREAM is then overwritten only when its path was
            // rewritten.
            sendIntent.putExtras(intent.getExtras());
            Uri uri = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
            if (uri != null) {
                String path = uri.getPath();
                if (path.contains("docker")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        path = path.replace(File.separator + "docker", "");
                        f = new File(path);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    }
                }
            }
        }

        // Reads the Intent's private mExtras Bundle and sets its mAllowFds field to false through
        // reflection. Any failure, such as a missing field or an intent without extras, is caught
        // and ignored, and the intent is returned either way.
        try {
            Field field = sendIntent.getClass().getDeclaredField("mExtras");
            field.setAccessible(true);
            Bundle mExtras = (Bundle) field.get(sendIntent);
            Field f_mAFds = mExtras.getClass().getDeclaredField("mAllowFds");
            f_mAFds.setAccessible(true);
            f_mAFds.setBoolean(mExtras, false);
        } catch (Exception e) {
        }
        return sendIntent;
    }

    /**
     * Replaced each time the dialog is built and read by ShareClickListener, so it must be set
     * before any click can arrive.
     */
    private ShareAdapter adapter;

    /**
     * Backs the chooser list with its own copy of ResolveInfo entries. Each row shows the target's
     * label and icon.
     */
    class ShareAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final PackageManager packageManager;
        private final ArrayList<ResolveInfo> items;

        public ShareAdapter(LayoutInflater inflater, PackageManager packageManager) {
            this.inflater = inflater;
            this.packageManager = packageManager;
            items = new ArrayList<ResolveInfo>();
        }

        public ResolveInfo getResolveInfo(int i) {
            return items.get(i);
        }

        /**
         * Clears and then copies, so later changes to the caller's list do not reach the adapter.
         */
        public void setItems(List<ResolveInfo> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, since rows have no stable ids of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Inflates a row only when no recycled view is given. The ViewHolder kept in the tag
            // avoids repeated findViewById calls on reuse.
            if (view == null) {
                view = inflater.inflate(R.layout.share_activity_dialog_layout, null);
                vh = new ViewHolder();
                vh.icon = (ImageView) view.findViewById(R.id.app_icon);
                vh.label = (TextView) view.findViewById(R.id.app_label);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            ResolveInfo resolveInfo = items.get(i);
            // A failure while loading the label or icon is ignored. A recycled row may then keep
            // the previous target's label and icon.
            try {
                CharSequence label = resolveInfo.loadLabel(packageManager);
                Drawable icon = resolveInfo.loadIcon(packageManager);
                vh.label.setText(label);
                vh.icon.setImageDrawable(icon);
            } catch (Exception e) {
            }

            return view;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView label;

            private ViewHolder() {
            }
        }
    }

    /**
     * Launches the clicked target. It changes the stored intent in place, so its component
     * reflects the latest click.
     */
    class ShareClickListener implements DialogInterface.OnClickListener {
        private final Intent intent;

        public ShareClickListener(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The dialog's position index maps straight into the adapter's item list.
            final ResolveInfo resolveInfo = adapter.getResolveInfo(i);

            final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent sendIntent = buildSendIntent(intent);
            // The activity is not finished here. The dialog closes after an item click, and on API
            // 17 and later its dismiss listener calls finish().
            PluginManagerClient.getInstance().startActivityByService(sendIntent, null, -1, null, 0);
        }
    }

}
