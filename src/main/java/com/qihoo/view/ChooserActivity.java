/*
 * Presents a dialog that lists the activities able to handle a wrapped target intent, then
 * launches the picked one. Non-plugin packages are started directly; plugin packages are started
 * through a stub activity that carries the original intent as an extra. onCreate reads the target
 * intent, title and initial intents from the launching intent, and showChooser builds a
 * ChooserAdapter from them. The adapter queries the package manager, merges results per component,
 * keeps the leading equal-priority results and adds label-grouped rows. A tap in onClick rebuilds
 * the row's intent, fixes its URIs and passes it to startTargetActivity. Static helpers share the
 * media MIME prefix set and classify or rewrite chooser, capture, view, pick, send, settings and
 * permission-request intents for outside callers.
 */
package com.qihoo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.AuthorityEntry;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.core.UriRedirector;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.qihoo.msdocker.utils.SecExtraUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lanrovex.ActivityRegistry;
import lanrovex.PluginAdapter;
import lanrovex.UriUtils;

public class ChooserActivity extends Activity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {

	
	private final String tag = "ChooserActivity";
	/**
	 * Cached action of a chooser intent built by Intent.createChooser, filled lazily by the first
	 * isChooserIntent call and shared by all callers.
	 */
	private static String chooserAction = null;
	// 需要特殊处理的 MIME 类型前缀
	private static final Set<String> mimePrefixes = new HashSet<String>();

	static {
		// Matched with startsWith against lower-cased types in isViewMimeIntent and
		// handleSendIntent, so a type of "IMAGE/PNG" counts as image.
		mimePrefixes.add("image/");
		mimePrefixes.add("video/");
		mimePrefixes.add("audio/");
	}

	/**
	 * Learns the chooser action once from a throwaway createChooser result and falls back to
	 * Intent.ACTION_CHOOSER if that gave nothing. Any exception, such as a null intent reaching
	 * getAction, yields false.
	 */
	public static boolean isChooserIntent(Intent intent){
		boolean result = false;
		try {
			if(TextUtils.isEmpty(chooserAction)){
				String action = "";
				// The title is irrelevant here; only the action of the returned wrapper is read.
				Intent chooseIntent = Intent.createChooser(new Intent(), action);
				if (chooseIntent != null) {
					chooserAction = chooseIntent.getAction();
				}
			}
			String action = chooserAction;
			if(TextUtils.isEmpty(action)){
				action = Intent.ACTION_CHOOSER;
			}
			
			if(TextUtils.equals(action, intent.getAction())){
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * True only for a non-null intent whose action is MediaStore.ACTION_IMAGE_CAPTURE.
	 */
	public static boolean isImageCaptureIntent(Intent intent){
		if(intent!=null){
			String action = intent.getAction();
			if(action!=null){
				return TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE);
			}
		}
		return false;
	}
	
	/**
	 * Rewrites the EXTRA_OUTPUT target so the receiving app writes to a reachable location. A URI
	 * that UriUtils maps to a file path becomes a file URI; otherwise a single Uri or a list of
	 * them goes through UriRedirector. Above Jelly Bean, each URI item of a uri-list ClipData is
	 * then redirected the same way.
	 */
	public static void fixUriExtras(Intent intent){
		String output = UriUtils.toFilePath((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		if(output != null){
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output)));
		}else{
			// getExtras can be null, so it is checked before reading; the value may be a Uri or an
			// ArrayList of them.
			Object value = intent.getExtras() != null ? intent.getExtras().get(MediaStore.EXTRA_OUTPUT) : null;
			if(value != null
				&& value instanceof Uri){
				// A null result from the redirector leaves the original extra in place.
				Uri fixUri = UriRedirector.redirectUri((Uri) value);
				if(fixUri != null){
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fixUri);
				}
			}else if(value != null
					&& value instanceof ArrayList){
				rewriteExtraList(intent);
			}
		}
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			//fix clipdata 
			ClipData clipData = intent.getClipData();
			if(clipData != null
					&& clipData.getItemCount() > 0){
				ClipDescription description = clipData.getDescription();
				if(description.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)){
					// Items are rebuilt in order, and only URIs the redirector maps are replaced.
					// Items without a URI, or with no redirect, keep all their fields.
					Item[] items = new Item[clipData.getItemCount()];
					for(int i = 0; i < clipData.getItemCount(); i++){
						Item item = clipData.getItemAt(i);
						Uri uri = item.getUri();
						if(uri != null){
							uri = UriRedirector.redirectUri(uri);
							if(uri != null){
								items[i] = new Item(item.getText(), item.getHtmlText(), item.getIntent(), uri);
							}else{
								items[i] = new Item(item.getText(), item.getHtmlText(), item.getIntent(), item.getUri());
							}
						}else{
							items[i] = new Item(item.getText(), item.getHtmlText(), item.getIntent(), item.getUri());
						}
					}
					// ClipData needs a first item when constructed, which the item-count check
					// above guarantees. The remaining items are appended in order under the
					// original description.
					ClipData clipData2 = new ClipData(clipData.getDescription(), items[0]);
					for(int i = 1; i < items.length; i++){
						clipData2.addItem(items[i]);
					}
					intent.setClipData(clipData2);
				}
			}
		}
	}
	
	/**
	 * Redirects each URI in a list-valued EXTRA_OUTPUT and keeps the original entry when no
	 * redirect exists. An empty list is left as it was.
	 */
	private static void rewriteExtraList(Intent intent){
		ArrayList<Uri> output_list = intent.getExtras().getParcelableArrayList(MediaStore.EXTRA_OUTPUT);
		if(output_list != null){
			ArrayList<Uri> output_list_new = new ArrayList<Uri>();
			for(Uri uri : output_list){
				Uri uri_new = UriRedirector.redirectUri(uri);
				if(uri_new != null){
					uri = uri_new;
				}
				output_list_new.add(uri);
			}
			if(output_list_new.size() > 0){
				intent.putParcelableArrayListExtra(MediaStore.EXTRA_OUTPUT, output_list_new);
			}
		} 
	}
	
	/**
	 * When a type is set and CATEGORY_DEFAULT is the only category, the result depends on the type
	 * starting with an image, video or audio prefix. Any other ACTION_VIEW intent returns true,
	 * and non-view intents return false. For example, "text/plain" with only DEFAULT gives false,
	 * while the same type with an added BROWSABLE category gives true.
	 */
	public static boolean isViewMimeIntent(Intent intent){
		if(intent != null){
			String action = intent.getAction();
			Set<String> categories = intent.getCategories();
			String type = intent.getType();
			if(type != null && Intent.ACTION_VIEW.equals(action) && categories != null
					&& categories.size() == 1 && categories.contains(Intent.CATEGORY_DEFAULT)){
				type = type.toLowerCase();
				Iterator<String> mimePrefixesIterator = mimePrefixes.iterator();
				while(mimePrefixesIterator.hasNext()){
					String mimePrefix = mimePrefixesIterator.next();
					if(type.startsWith(mimePrefix)){
						return true;
					}
				}
				return false;
			}else if(Intent.ACTION_VIEW.equals(action)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only for ACTION_PICK whose data equals the external images content URI. Other
	 * collections, null data or a null intent give false.
	 */
	public static boolean isPickImageIntent(Intent intent){
		boolean result = false;
		try {
			if (intent != null) {
				String action = intent.getAction();
				if (Intent.ACTION_PICK.equals(action)) {
					Uri data = intent.getData();
					if(data != null && data.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)){
						result = true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("ChooserActivity", "" + e);
		}
		return result;
	}
	
	/**
	 * 将应用详情设置页 URI 中的源包名替换为目标包名
	 */
	public static boolean rewriteAppDetailsUri(Intent intent,
			String targetPackageName, String sourcePackageName) {
		// Only data exactly equal to "package:" plus the source name is rewritten. Any other
		// details-settings intent is left unchanged and false is returned.
		boolean ret = false;
		try {
			if (intent != null) {
				String action = intent.getAction();
				if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
					Uri data = intent.getData();
					Uri uri = Uri.parse("package:" + sourcePackageName);
					if (data != null && data.equals(uri)) {
						intent.setData(Uri.parse("package:" + targetPackageName));
						ret = true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("ChooserActivity", "" + e);
		}
		return ret;
	}

	/**
	 * For channel notification settings, sets EXTRA_APP_PACKAGE to the source package. When the
	 * plugin manager reports no channel with the given id, it prefixes the id with the target
	 * package and an underscore, so id "news" with target "pkg" becomes "pkg_news". Returns true
	 * for any intent with that action.
	 */
	public static boolean applyChannelExtras(Intent intent,
			String sourcePackageName, String targetPackageName) {
		boolean ret = false;
		try {
			if (intent != null) {
				String action = intent.getAction();
				if (Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS.equals(action)) {
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, sourcePackageName);
					String channelId = intent.getStringExtra(Settings.EXTRA_CHANNEL_ID);
					if (!TextUtils.isEmpty(channelId)) {
						// A failing channel lookup is logged and leaves the id unchanged, while
						// the method still returns true.
						try {
							boolean hasChannel = PluginManagerClient.getInstance()
									.hasNotificationChannel(channelId);
							if (!hasChannel) {
								intent.putExtra(Settings.EXTRA_CHANNEL_ID,
										targetPackageName + "_" + channelId);
							}
						} catch (Exception e) {
							Log.e("ChooserActivity", "" + e);
						}
					}
					ret = true;
				}
			}
		} catch (Exception e) {
			Log.e("ChooserActivity", "" + e);
		}
		return ret;
	}

	/**
	 * Recognizes a permission request by the string at args[index] starting with the
	 * requestPermissions marker. It forwards the request to PluginAdapter, taking the activity
	 * token from index-1 and the request code from index+1. index must be at least 1 so index-1
	 * exists; a missing or mistyped neighbour throws, is logged, and the method returns false.
	 */
	public static boolean handlePermissionRequest(Intent intent,
			final Object[] args, final int index) {
		try {
			if (intent != null && index > 0 && index < args.length) {

				if (args[index] instanceof String) {
					String who = (String) args[index];
					if (who != null && who.startsWith("@android:requestPermissions:")) {
						String[] perms = intent
								.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
						PluginAdapter.getInstance(null, null, null).requestPermissions(
								ActivityRegistry.getActivity((IBinder) args[index - 1]), perms, (Integer) args[index + 1]);
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("ChooserActivity", "" + e);
		}
		return false;
	}

	/**
	 * Returns true for any ACTION_SEND intent that has a type. Its URIs are rewritten through
	 * UriUtils.fixIntentUris only when the lower-cased type starts with a media prefix, so
	 * "image/jpeg" is fixed while "text/plain" returns true unchanged.
	 */
	public static boolean handleSendIntent(int userId, Context context, Intent intent) {
		boolean result = false;
		boolean needFixUri = false;
		if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_SEND) &&
				intent.getType() != null) {
			String type = intent.getType().toLowerCase();
			Iterator<String> mimePrefixesIterator = mimePrefixes.iterator();
			result = true;
			while (mimePrefixesIterator.hasNext()) {
				String mimePrefix = mimePrefixesIterator.next();
				if (type.toLowerCase().startsWith(mimePrefix)) {
					needFixUri = true;
					break;
				}
			}
		}
		if (needFixUri) {
			UriUtils.fixIntentUris(userId, context, intent);
		}
		return result;
	}

	/**
	 * Collects the intents and resolve infos that resolved to one component, in insertion order;
	 * index 0 is the representative the adapter reads.
	 */
	static final class ComponentGroup {
		public final ComponentName component;
		private final List<Intent> intents = new ArrayList<Intent>();
		private final List<ResolveInfo> infos = new ArrayList<ResolveInfo>();

		public ComponentGroup(ComponentName componentName, Intent intent, ResolveInfo resolveInfo) {
			this.component = componentName;
			addEntry(intent, resolveInfo);
		}

		public void addEntry(Intent intent, ResolveInfo resolveInfo) {
			intents.add(intent);
			infos.add(resolveInfo);
		}

		public ResolveInfo getResolveInfo(int position) {
			// A negative position yields null; a position past the end throws.
			return position >= 0 ? infos.get(position) : null;
		}
	}

	/**
	 * Builds the DisplayEntry rows of the dialog: caller-supplied initial intents first, then the
	 * resolved activities grouped by label.
	 */
	class ChooserAdapter extends BaseAdapter {
		private final Context context;
		private final Intent baseIntent;
		private final LayoutInflater inflater;
		private final List<DisplayEntry> displayList;
		private final PackageManager packageManager;
		private final Intent[] initialIntents;
		List<ComponentGroup> groups;

		public ResolveInfo getResolveInfo(int position) {
			return displayList.get(position).resolveInfo;
		}

		public ChooserAdapter(Context context, Intent intent, Intent[] initialIntents) {
			this.context = context;
			// A copy with the component cleared, so getIntentAt can set each row's component
			// without touching the caller's intent.
			baseIntent = new Intent(intent);
			baseIntent.setComponent(null);
			this.initialIntents = initialIntents;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			displayList = new ArrayList<DisplayEntry>();
			List<ComponentGroup> componentGroupList = null;

			// groups is still null in a fresh adapter, so this always creates a new list that both
			// variables share.
			if (resolveInfoList != null) {
				if (null == groups) {
					componentGroupList = groups = new ArrayList<ComponentGroup>();
				}
				groupResolveInfos(componentGroupList, intent, resolveInfoList);
			}
			if (componentGroupList != null) {
				// Trims the results to the leading run whose priority and isDefault match the
				// first result; everything from the first mismatch onward is removed. For example,
				// priorities 5, 5, 0, 5 keep only the first two groups, because the inner loop
				// removes index 2 twice.
				int componentGroupListSize = componentGroupList.size();
				if (componentGroupListSize > 0) {
					ResolveInfo firstInfo = componentGroupList.get(0).getResolveInfo(0);
					for (int i = 1; i < componentGroupListSize; i++) {
						ResolveInfo ri = componentGroupList.get(i).getResolveInfo(0);
						if (firstInfo.priority != ri.priority || firstInfo.isDefault != ri.isDefault) {
							while (i < componentGroupListSize) {
								// groups is detached as a copy before the first removal, so the
								// removals change only the local list and groups keeps the
								// untrimmed set.
								if (groups == componentGroupList) {
									groups = new ArrayList<ComponentGroup>(groups);
								}
								componentGroupList.remove(i);
								componentGroupListSize--;
							}
						}
					}
					// Null initial intents are skipped, and ones that resolve to no activity are
					// logged and dropped. A LabeledIntent supplies its own label, icon and source
					// package.
					if (this.initialIntents != null) {
						for (Intent ii : this.initialIntents) {
							if (ii == null) {
								continue;
							}
							ActivityInfo ai = ii.resolveActivityInfo(ChooserActivity.this.getPackageManager(), 0);
							if (ai == null) {
								com.dralerio.helper.Log.w(tag, "No activity found for " + ii);
							} else {
								ResolveInfo ri = new ResolveInfo();
								ri.activityInfo = ai;
								if (ii instanceof LabeledIntent) {
									LabeledIntent li = (LabeledIntent) ii;
									ri.resolvePackageName = li.getSourcePackage();
									ri.labelRes = li.getLabelResource();
									ri.nonLocalizedLabel = li.getNonLocalizedLabel();
									ri.icon = li.getIconResource();
								}
								// The initial intent is kept as the row's source, so getIntentAt
								// launches it instead of the base intent.
								displayList.add(new DisplayEntry(ri, ri.loadLabel(packageManager), null, ii));
							}
						}
					}

					// Emits runs of consecutive groups that share a label, using the package name
					// when a label is null, and passes each run to addLabelGroup. For example,
					// labels A, A, B give runs [0,1] and [2,2].
					ComponentGroup cg = componentGroupList.get(0);
					ResolveInfo groupFirstInfo = cg.getResolveInfo(0);
					int start = 0;
					CharSequence currentLabel = groupFirstInfo.loadLabel(packageManager);
					for (int i = 1; i < componentGroupListSize; i++) {
						if (currentLabel == null) {
							currentLabel = groupFirstInfo.activityInfo.packageName;
						}
						ComponentGroup cg2 = componentGroupList.get(i);
						ResolveInfo ri = cg2.getResolveInfo(0);
						CharSequence nextLabel = ri.loadLabel(packageManager);
						if (nextLabel == null) {
							nextLabel = ri.activityInfo.packageName;
						}
						if (!nextLabel.equals(currentLabel)) {
							addLabelGroup(componentGroupList, start, i - 1, cg, currentLabel);
							start = i;
							groupFirstInfo = ri;
							cg = cg2;
							currentLabel = nextLabel;
						}
					}
					// The last run is flushed after the loop, so a single group still yields one
					// row.
					addLabelGroup(componentGroupList, start, componentGroupListSize - 1, cg, currentLabel);
				}
			}
		}

		/**
		 * Merges resolve infos by package and class name into ComponentGroups in first-seen order.
		 * Each info is looked up with a linear scan of the existing groups.
		 */
		private void groupResolveInfos(final List<ComponentGroup> componentGroupList, Intent intent,
									   List<ResolveInfo> resolveInfoList) {
			int ril = resolveInfoList.size();
			for (int i = 0; i < ril; i++) {
				ResolveInfo ri = resolveInfoList.get(i);
				boolean found = false;
				for (int j = 0; j < componentGroupList.size(); j++) {
					ComponentGroup cg = componentGroupList.get(j);
					if (isSameComponent(ri, cg)) {
						cg.addEntry(intent, ri);
						found = true;
						break;
					}
				}
				if (!found) {
					ComponentGroup cg = new ComponentGroup(new ComponentName(ri.activityInfo.packageName,
							ri.activityInfo.name), intent, ri);
					componentGroupList.add(cg);
				}
			}
		}

		private boolean isSameComponent(ResolveInfo resolveInfo, ComponentGroup cg) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			return activityInfo.packageName.equals(cg.component.getPackageName())
					&& activityInfo.name.equals(cg.component.getClassName());
		}

		/**
		 * A run of one group becomes a single row with its label and no subtitle. A longer run
		 * gets one row per group, each with its own resolve-info label and its package name as
		 * subtitle.
		 */
		private void addLabelGroup(List<ComponentGroup> componentGroupList, int labelStart, int labelEnd, ComponentGroup ci,
								   CharSequence label) {
			boolean dontLabelGroup = true;
			// Bounds are inclusive, so a run from 2 to 4 has three groups.
			int groupSize = labelEnd - labelStart + 1;
			if (groupSize == 1) {
				displayList.add(new DisplayEntry(ci.getResolveInfo(0), label, null, null));
			} else {
				CharSequence groupAppName = componentGroupList.get(labelStart).getResolveInfo(0).activityInfo
						.applicationInfo.loadLabel(packageManager);
				if (groupAppName != null) {
					dontLabelGroup = false;
				}
				if (!dontLabelGroup) {
					HashSet<CharSequence> duplicates = new HashSet<CharSequence>();
					duplicates.add(groupAppName);
					for (int i = labelStart + 1; i <= labelEnd; i++) {
						CharSequence sequenceNexrAppName = componentGroupList.get(i).getResolveInfo(0).activityInfo
								.applicationInfo.loadLabel(packageManager);
						if (sequenceNexrAppName == null || duplicates.contains(sequenceNexrAppName)) {
							break;
						} else {
							duplicates.add(sequenceNexrAppName);
						}
					}
					duplicates.clear();
				}
				for (int i = labelStart; i <= labelEnd; i++) {
					ResolveInfo ri = componentGroupList.get(i).getResolveInfo(0);
					displayList.add(new DisplayEntry(ri, ri.loadLabel(packageManager),
							ri.activityInfo.packageName, null));
				}
			}
		}

		/**
		 * Starts from the row's initial intent if it has one, otherwise the shared base copy, and
		 * copies it so the source can be reused. FORWARD_RESULT and PREVIOUS_IS_TOP are added so a
		 * result returns to whoever started the chooser, and the component is set to the row's
		 * activity.
		 */
		public final Intent getIntentAt(int index) {
			if (displayList == null) {
				return null;
			}

			final DisplayEntry dri = displayList.get(index);
			final Intent baseIntent = dri.sourceIntent != null ? dri.sourceIntent : this.baseIntent;
			final Intent intent = new Intent(baseIntent);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			intent.setComponent(new ComponentName(dri.resolveInfo.activityInfo.applicationInfo.packageName,
					dri.resolveInfo.activityInfo.name));
			return intent;
		}

		@Override
		public int getCount() {
			return displayList.size();
		}

		@Override
		public Object getItem(int position) {
			return displayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when one is given. Icons load lazily on first display
			// and are cached in the entry.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chooser_activity, parent, false);
			}
			DisplayEntry dri = displayList.get(position);
			TextView label = (TextView) convertView.findViewById(R.id.app_label);
			ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
			label.setText(dri.label);
			if (dri.icon == null) {
				dri.icon = loadIcon(dri.resolveInfo.activityInfo);
			}
			icon.setImageDrawable(dri.icon);
			return convertView;
		}

		/**
		 * Loads the icon from the activity's own application resources. Any exception, such as a
		 * missing package or resource, falls back to the bundled share icon.
		 */
		private Drawable loadIcon(ActivityInfo info) {
			Drawable dr = null;
			try {
				dr = packageManager.getResourcesForApplication(info.applicationInfo)
						.getDrawable(info.getIconResource());
			} catch (Exception e) {
			}
			if (dr == null) {
				dr = context.getResources().getDrawable(R.drawable.share_app_icon);
			}
			return dr;
		}
	}

	/**
	 * Read from the USER_ID extra in onCreate, defaulting to 0, and passed to URI fixing and
	 * plugin lookups.
	 */
	private int userId = 0;
	private IntentSender chosenSender = null;

	/**
	 * super.onCreate must run exactly once, even on an early exit. Each bail-out therefore calls
	 * finish and then super.onCreate(null), and the catch calls it only if the normal path has not
	 * reached it yet.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean created = false;
		try {
			int count = 0;
			Intent intent = getIntent();
			userId = intent.getIntExtra("USER_ID", 0);
			chosenSender = (IntentSender) SecExtraUtil.getParcelableExtra(intent,
					Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
			Parcelable targetIntent = SecExtraUtil.getParcelableExtra(intent, Intent.EXTRA_INTENT);
			// A missing or non-Intent EXTRA_INTENT closes the activity without showing anything.
			if (!(targetIntent instanceof Intent)) {
				finish();
				super.onCreate(null);
				return;
			}
			Intent[] pa = null;
			CharSequence title = SecExtraUtil.getCharSequenceExtra(intent, Intent.EXTRA_TITLE);
			if (title == null) {
				title = getResources().getText(R.string.choose);
			}
			Parcelable[] parcelableArrayExtra = SecExtraUtil.getParcelableArrayExtra(intent,
					Intent.EXTRA_INITIAL_INTENTS);
			if (parcelableArrayExtra != null) {
				pa = new Intent[parcelableArrayExtra.length];
				// count advances only on Intent elements; the first non-Intent element closes the
				// activity.
				while (count < parcelableArrayExtra.length) {
					if (parcelableArrayExtra[count] instanceof Intent) {
						pa[count] = (Intent) parcelableArrayExtra[count];
						count++;
					} else {
						finish();
						super.onCreate(null);
						return;
					}
				}
			}
			super.onCreate(savedInstanceState);
			created = true;
			showChooser((Intent) targetIntent, title, pa);
		} catch (Throwable th) {
			Log.e(tag, "", th);
			if (!created) {
				super.onCreate(null);
			}
			finish();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Row position and dialog index match because the adapter feeds the dialog list directly.
		ResolveInfo resolveInfo = adapter.getResolveInfo(which);
		Intent intent = adapter.getIntentAt(which);
		if (intent != null) {
			// URIs are fixed for the current user before the intent's action, categories and data
			// are read below.
			UriUtils.fixIntentUris(userId, ChooserActivity.this, intent);
			IntentFilter filter = new IntentFilter();
			String action = intent.getAction();
			if (action != null) {
				filter.addAction(action);
			}
			Set<String> categories = intent.getCategories();
			if (categories != null) {
				for (String cat : categories) {
					filter.addCategory(cat);
				}
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			int cat = resolveInfo.match & 268369920;
			Uri data = intent.getData();
			if (cat == 6291456) {
				String mimeType = intent.resolveType(ChooserActivity.this);
				if (mimeType != null) {
					try {
						filter.addDataType(mimeType);
					} catch (MalformedMimeTypeException e) {
						com.dralerio.helper.Log.w(tag, "", e);
						filter = null;
					}
				}
			}
			if (filter != null && !(data == null || data.getScheme() == null)) {
				if (cat != 6291456
						|| (!"file".equals(data.getScheme()) && !"content".equals(data.getScheme()))) {
					filter.addDataScheme(data.getScheme());
					Iterator<PatternMatcher> pIt;
					if (resolveInfo.filter != null) {
						Iterator<AuthorityEntry> aIt = resolveInfo.filter.authoritiesIterator();
						if (aIt != null) {
							while (aIt.hasNext()) {
								AuthorityEntry a = aIt.next();
								if (a.match(data) >= 0) {
									int port = a.getPort();
									filter.addDataAuthority(a.getHost(), port >= 0 ? Integer.toString(port) : null);
									break;
								}
							}
						}
						pIt = resolveInfo.filter.pathsIterator();
						if (pIt != null) {
							String path = data.getPath();
							while (path != null) {
								if (pIt.hasNext()) {
									PatternMatcher p = pIt.next();
									if (p.match(path)) {
										filter.addDataPath(p.getPath(), p.getType());
										break;
									}
								} else {
									break;
								}
							}
						}
					}
				}
			}
		}
		// A null intent is not launched, but the activity finishes either way.
		if (intent != null) {
			startTargetActivity(intent);
		}
		finish();
	}

	/**
	 * One dialog row: the resolve info to launch, its label, an optional package subtitle, an
	 * optional initial intent that replaces the adapter's base intent, and an icon filled lazily
	 * by getView.
	 */
	static final class DisplayEntry {
		Drawable icon;
		final CharSequence label;
		final ResolveInfo resolveInfo;
		final Intent sourceIntent;
		final CharSequence subtitle;

		DisplayEntry(ResolveInfo ri, CharSequence cs, CharSequence subtitle, Intent sourceIntent) {
			this.resolveInfo = ri;
			this.label = cs;
			this.subtitle = subtitle;
			this.sourceIntent = sourceIntent;
		}
	}

	private ChooserAdapter adapter = null;

	/**
	 * The component is cleared so the query lists all matching activities rather than one. With
	 * several rows the dialog lists them and this activity handles clicks. With exactly one row
	 * the target launches directly with no dialog, and with none a message is shown.
	 */
	private void showChooser(Intent intent, CharSequence title,
			Intent[] initialIntents) {
		intent.setComponent(null);
		AlertDialog.Builder ab = new AlertDialog.Builder(this).setTitle(title);
		this.adapter = new ChooserAdapter(this, intent, initialIntents);
		int length = this.adapter.getCount();
		if (length > 1) {
			ab.setAdapter(this.adapter, this);
		} else if (length == 1) {
			startTargetActivity(this.adapter.getIntentAt(0));
			finish();
			return;
		} else {
			ab.setMessage(R.string.choose_empty);
		}
		AlertDialog dialog = ab.show();
		// Cancelling the shown dialog finishes the activity through onCancel.
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	/**
	 * Non-plugin targets start directly after their URIs are redirected. Plugin targets are
	 * resolved to their activity info and launched through a stub activity chosen by the plugin
	 * manager. Any exception is swallowed, so a failed launch ends silently.
	 */
	private void startTargetActivity(Intent intent) {
		try {
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				// 非插件应用直接启动
				if (!PluginManagerClient.getInstance().isPluginPackage(packageName, this.userId)) {
					// The type is read before redirecting and set again together with the data, so
					// the intent keeps its type after its URIs change.
					String type = intent.getType();
					UriRedirector.redirectIntentUris(intent);
					intent.setDataAndType(intent.getData(), type);
					startActivity(intent);
					return;
				}
			}
		ActivityInfo targetInfo = PluginManagerClient.getInstance()
					.resolveActivityInfo(-1, intent, 0, this.userId);
		ActivityInfo stubInfo = PluginManagerClient.getInstance()
					.selectStubActivityInfo(targetInfo, intent, null, -1,
							this.userId);
		if (stubInfo != null) {
				ComponentName component = new ComponentName(stubInfo.packageName, stubInfo.name);
				// The stub intent carries a copy of the original intent and the target info as
				// extras, the stub's launch mode as flags and the target class name as its action.
				// Its type combines the copy's filterHashCode with the target process name.
				Intent intentStub = new Intent();
				intentStub.setComponent(component);
				Intent oldIntent = new Intent(intent);
				intentStub.putExtra("com.dralerio.droidplugin.OldIntent", oldIntent);
				intentStub.addFlags(stubInfo.launchMode);
			intentStub.setAction(targetInfo.name);
				intentStub.putExtra("target_info", targetInfo);
				intentStub.setType(oldIntent.filterHashCode() + "/" + targetInfo.processName);
				startActivity(intentStub);
			}
		} catch (Exception th) {
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Closing the dialog without a choice ends the chooser.
		finish();
	}
}
