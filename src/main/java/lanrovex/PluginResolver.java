/*
 * Tracks the processes that host plug-in code, each one a PluginInfo stored in a SparseArray keyed
 * by a user id taken from its stub process name. registerActivity, registerService,
 * registerProvider, addPackageToProcess and attachProcess find or create an entry, by pid or by
 * stub name, and record the packages and components it hosts. updateActivity, updateService and
 * detachProcess remove them again. The lookup methods scan the array from its end to find
 * processes by pid, stub name, package or plug-in process name, and getRunningProcesses rewrites
 * the system's list of running processes so that plug-in processes show their own name, uid and
 * packages. init must run before getRunningProcesses or findProcess, since they use the context
 * and userId it stores.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dralerio.droidplugin.pm.PluginComponentName;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class PluginResolver {

	private static final String TAG = PluginResolver.class.getSimpleName();
	/**
	 * Locale-aware ordering shared by both comparators. The per-stub TreeSets use it, and a
	 * TreeSet treats two entries that compare equal as the same entry.
	 */
	private static final Collator collator = Collator.getInstance();

    private static final Comparator<ComponentInfo> componentComparator = new Comparator<ComponentInfo>() {
        @Override
        public int compare(ComponentInfo o1, ComponentInfo o2) {
            return compareComponents(o1, o2);
        }

        public int compareComponents(ComponentInfo o1, ComponentInfo o2) {
            return collator.compare(o1.name, o2.name);
        }
    };

    private static final Comparator<ProviderInfo> providerComparator = new Comparator<ProviderInfo>() {
		@Override
		public int compare(ProviderInfo o1, ProviderInfo o2) {
			return compareProviders(o1, o2);
		}

		public int compareProviders(ProviderInfo o1, ProviderInfo o2) {
			return collator.compare(o1.authority, o2.authority);
		}
	};
	/**
	 * Keyed by PluginInfo.userId, so putting an entry whose stub name yields the same key replaces
	 * the one already stored.
	 */
	private final SparseArray<PluginInfo> processes = new SparseArray<>();
	private Context context;
	private int userId;

	/**
	 * The package and uid recorded by addIntentSender for an intent-sender token.
	 */
	static class IntentSenderInfo {
		final String packageName;
		final int uid;

		IntentSenderInfo(String packageName, int uid) {
			this.packageName = packageName;
			this.uid = uid;
		}    	
	}

	
	/**
	 * State of one plug-in process: its pid, stub id, vuid and binder; the packages it hosts, in
	 * order of arrival; and its components, indexed both by name and by the stub key they were
	 * registered under.
	 */
	static class PluginInfo {
		/**
		 * Stays -1 until a pid is known. Registration fills it only while it is still -1, and
		 * attachProcess always overwrites it.
		 */
		private int pid = -1;
		private final long createTime;
		private int stubId = -1;
		private int vuid = -1;
        public final String processName;
        public final String stubProcessName;
		/**
		 * The constructor sets 0, addPackageToProcess sets 1 for an entry with no pid yet, and
		 * attachProcess sets 2.
		 */
		private int type;
		private IBinder binder;
		public boolean active = false;
		private final List<String> packages = new ArrayList<>(1);
		private final Map<String, ActivityInfo> activities = new HashMap<>(4);
		private final Map<String, ProviderInfo> providers = new HashMap<>(1);
		private final Map<String, ServiceInfo> services = new HashMap<>(1);
		private final Map<String, Set<ActivityInfo>> activityFilters = new HashMap<>(4);
		private final Map<String, Set<ProviderInfo>> providerFilters = new HashMap<>(4);
		private final Map<String, Set<ServiceInfo>> serviceFilters = new HashMap<>(4);
		private final Map<IBinder, IntentSenderInfo> intentSenders = new HashMap<>();
		final int userId;

        PluginInfo(@NonNull String processName, @NonNull String stubProcessName) {
            this.processName = processName;
            this.stubProcessName = stubProcessName;
            // The value parsed from what PluginUtils.extractTrailingDigits returns for the stub
            // name becomes this entry's key in processes.
            this.userId = Integer.valueOf(com.dralerio.helper.PluginUtils.extractTrailingDigits(stubProcessName));
            this.createTime = System.currentTimeMillis();
            this.type = 0;
        }

		
    	void addIntentSender(IBinder token, int uid, String packageName) {
    		intentSenders.put(token, new IntentSenderInfo(packageName, uid));
		}

		String getIntentSenderPackage(IBinder token) {
			IntentSenderInfo pkg = intentSenders.get(token);
			if (pkg == null) {
				Log.w(TAG, "getPackageForIntentSender pkg=null");
				return null;
			}
			return pkg.packageName;
		}
    	
    	/**
    	 * Returns this process's vuid for any token it has recorded, and -1 for a null or unknown
    	 * token. The uid stored with the token is not consulted.
    	 */
    	int getVuidForIntentSender(IBinder token) {
    		Log.i(TAG, "getVUidForIntentSender binder:" + ((token == null) ? "null" : token.toString()));
    		if (token == null) {
    			return -1;
    		}
    		if (intentSenders.containsKey(token)) {
    			return vuid;
    		}
    		return -1;
    	}
		
		int getVuid() {
			return vuid;
		}

		public IBinder getBinder() {
			return binder;
		}

		public int getPid() {
			return pid;
		}

        public String getProcessName() {
            return processName;
		}

		long getCreateTime() {
			return createTime;
		}

		private void refresh() {

		}

		/**
		 * Returns the set under whichever key the HashMap yields first. With several stub keys the
		 * map's order decides which set that is; with none the result is null.
		 */
		Set<ServiceInfo> getFirstServiceFilter() {
			for (String key : serviceFilters.keySet()) {
                return this.serviceFilters.get(key);
            }
            return null;
		}

		/**
		 * Only activities and services count here; providers do not.
		 */
		boolean hasComponents() {
			return activityFilters.size() > 0 || serviceFilters.size() > 0;
		}

		@NonNull
		List<String> getPackages() {
			return packages;
		}

		/** The first package the process hosts, or null before any is known. */
		String getPackageName() {
			return packages.isEmpty() ? null : packages.get(0);
		}

		/**
		 * Unlike the service and provider variants, this one updates the package list and the
		 * stub's set even when an activity of that name is already known. The TreeSet then ignores
		 * an entry whose name compares equal.
		 */
		private void addActivityFilter(String process, ActivityInfo newInfo) {
			if (!activities.containsKey(newInfo.name)) {
                activities.put(newInfo.name, newInfo);
            }
            if (!packages.contains(newInfo.packageName)) {
                packages.add(newInfo.packageName);
            }
            Set<ActivityInfo> filter = activityFilters.get(process);
            if (filter == null) {
                filter = new TreeSet<>(componentComparator);
                filter.add(newInfo);
                activityFilters.put(process, filter);
            } else {
                filter.add(newInfo);
            }
		}

		/**
		 * A null process removes the info from every stub's set; otherwise it is removed only from
		 * that stub's set. TreeSet removal matches through the comparator, so any ActivityInfo
		 * with the same name is removed. The package list is not changed.
		 */
		void removeActivity(String process, ActivityInfo old) {
			activities.remove(old.name);

			if (process == null) {
				for (Set<ActivityInfo> s : activityFilters.values()) {
					s.remove(old);
				}
			} else {
				Set<ActivityInfo> s = activityFilters.get(process);
				if (s != null) {
					s.remove(old);
				}
			}

			refresh();
		}

		/**
		 * A service whose name is already known is ignored entirely, so a second stub key for it
		 * is not recorded.
		 */
		private void addServiceFilter(String process, ServiceInfo newInfo) {
			if (!services.containsKey(newInfo.name)) {
                services.put(newInfo.name, newInfo);
                if (!packages.contains(newInfo.packageName)) {
                    packages.add(newInfo.packageName);
                }

                Set<ServiceInfo> filter = serviceFilters.get(process);
                if (filter == null) {
                    filter = new TreeSet<>(componentComparator);
                    filter.add(newInfo);
                    serviceFilters.put(process, filter);
                } else {
                    filter.add(newInfo);
                }
            }
		}

		void removeService(String process, ServiceInfo old) {
			services.remove(old.name);

			if (process == null) {
				for (Set<ServiceInfo> s : serviceFilters.values()) {
					s.remove(old);
				}
			} else {
				Set<ServiceInfo> s = serviceFilters.get(process);
				if (s != null) {
					s.remove(old);
				}
			}

			refresh();
		}

		/**
		 * Providers are keyed by authority rather than class name, and an authority that is
		 * already known is ignored.
		 */
		private void addProviderFilter(String process, ProviderInfo newInfo) {
			if (!providers.containsKey(newInfo.authority)) {
                providers.put(newInfo.authority, newInfo);
                if (!packages.contains(newInfo.packageName)) {
                    packages.add(newInfo.packageName);
                }

                Set<ProviderInfo> filter = providerFilters.get(process);
                if (filter == null) {
                    filter = new TreeSet<>(providerComparator);
                    filter.add(newInfo);
                    providerFilters.put(process, filter);
                } else {
                    filter.add(newInfo);
                }
            }
		}
	}

	@Nullable
	private synchronized PluginInfo findProcess(PluginComponentName name)
	{
		// SparseArray keys are sorted, so scanning from the top index means the entry with the
		// largest user id wins when several entries match.
		for (int i = processes.size() - 1; i >= 0; i--) {
			PluginInfo item = processes.valueAt(i);
            if (item != null) {
                // A direct hit requires the package to be hosted already. Otherwise the item
                // matches when any hosted package has the same signatures and shared user id for this userId. An
                // exception skips only this item.
                if (item.packages.contains(name.packageName) && TextUtils.equals(item.processName, name.processName)) {
                    return item;
                }
                try {
                    boolean prepared = false;
                    for (String pkg : item.packages) {
                        // Both checks go through PluginPackageManager with this resolver's userId,
                        // which init sets.
                        prepared = (PluginPackageManager.getInstance().checkSignatures(name.packageName, pkg, this.userId) == PackageManager.SIGNATURE_MATCH && PluginPackageManager.getInstance().isSharedUser(name.packageName, pkg, this.userId));
						if (prepared) {
                            break;
                        }
					}
					if (prepared && TextUtils.equals(item.processName, name.processName)) {
                        return item;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
				}
			}
        }

        return null;
    }

	public PluginResolver init(Context context, int userId) {
		this.context = context;
		this.userId = userId;
		// Returns this so that construction and init can be chained.
		return this;
	}

	List<PluginInfo> getProcesses()
	{
	     List<PluginInfo> extraInfos = new ArrayList<>(processes.size());
	     for (int i = processes.size() - 1; i >= 0; i--) {
             PluginInfo item = processes.valueAt(i);
             if (item != null) {
                 extraInfos.add(item);
             }
	     }
	     return extraInfos;
	}

	List<PluginInfo> getProcessesWithPackage(String packageName)
	{
	     List<PluginInfo> extraInfos = new ArrayList<>();
	     for (int i = processes.size() - 1; i >= 0; i--) {
             PluginInfo item = processes.valueAt(i);
             if (item != null && item.getPackages().contains(packageName)) {
                 extraInfos.add(item);
             }
	     }
	     return extraInfos;
	}

	/**
	 * Keeps a process when its package list shares at least one name with packageNames.
	 */
	List<PluginInfo> getProcessesWithPackages(Set<String> packageNames)
	{
	     List<PluginInfo> extraInfos = new ArrayList<>();
	     for (PluginInfo item : getProcesses()) {
             if (!Collections.disjoint(item.getPackages(), packageNames)) {
                 extraInfos.add(item);
             }
         }
	     return extraInfos;
	}

	List<PluginInfo> getProcessesExcluding(Set<String> ck)
	{
	     List<PluginInfo> extraInfos = new ArrayList<>();
	     for (int i = processes.size() - 1; i >= 0; i--) {
             PluginInfo item = processes.valueAt(i);
             // Only the part of the plug-in process name before the first colon is compared; for
             // pkg:remote, just pkg is checked.
             if (item != null && !ck.contains(item.processName.split(":")[0])) {
                 extraInfos.add(item);
             }
         }
         return extraInfos;
     }

	protected PluginInfo findProcessForActivity(ActivityInfo activityInfo) {
		return findProcess(new PluginComponentName(activityInfo));
	}

	@Nullable
	PluginInfo getProcessByPid(int pid)
	{
		PluginInfo item;
        for (int i = processes.size() - 1; i >= 0; i--) {
            item = processes.valueAt(i);
            if (item != null && item.pid == pid) {
                return item;
            }
        }
        return null;
    }

	/**
	 * Each pid is listed once for every package its process hosts. An entry with no known pid
	 * contributes -1.
	 */
	public Map<String, List<Integer>> getPackageToPids() {
		Map<String, List<Integer>> result = null;
		if (processes != null) {
			result = new HashMap<>();
			for (int i = processes.size() - 1; i >= 0; i--) {
				PluginInfo item = processes.valueAt(i);
				if (item != null) {
					for (String pkg : item.getPackages()) {
						List<Integer> ck = result.get(pkg);
						if (ck == null) {
							ck = new ArrayList<>();
							result.put(pkg, ck);
						}
						ck.add(item.getPid());
					}
				}
			}
		}
		return result;
	}

	PluginInfo findProcessByStubName(String stubName)
	{
		PluginInfo item;
        for (int i = processes.size() - 1; i >= 0; i--) {
            item = processes.valueAt(i);
            if (item != null) {
                if (TextUtils.equals(item.stubProcessName, stubName)) {
                    return item;
                }
            }
        }
        return null;
	}

	/**
	 * Besides collecting them, this method removes from processes every other entry that has
	 * current's plug-in process name. It returns null rather than an empty list when there are
	 * none. Walking from the end means a removal only shifts entries that were already visited.
	 */
	protected List<PluginInfo> findDuplicateProcesses(PluginInfo current)
	{
        List<PluginInfo> result = null;
        for (int i = processes.size() - 1; i >= 0; i--) {
            PluginInfo item = processes.valueAt(i);
			if (item != null && item != current && TextUtils.equals(item.processName, current.processName)) {
				if (result == null) {
					result = new ArrayList<>();
				}
				processes.remove(item.userId);
                result.add(item);
			}
		}
        return result;
	}

    @Nullable
	private synchronized PluginInfo removeProcess(int pid)
	{
		// The entry is found by pid but removed by its userId key.
		PluginInfo old = getProcessByPid(pid);
		if (old != null) {
			processes.remove(old.userId);
			return old;
		} else {
			return null;
		}
	}

	synchronized void registerActivity(int pid, int vuid, ActivityInfo activityInfo, ActivityInfo chosenActivity) {
		// A chosen activity with no process name runs in its package's default process, and that
		// name is written back into chosenActivity.
		if (TextUtils.isEmpty(chosenActivity.processName)) {
			chosenActivity.processName = chosenActivity.packageName;
		}
		// When no entry has this pid, a new one is created and stored under the user id of the
		// stub activity's process.
		PluginInfo item = getProcessByPid(pid);
		if (item == null) {
			item = new PluginInfo(chosenActivity.processName, activityInfo.processName);
			item.pid = pid;
			item.stubId = vuid;
			processes.put(item.userId, item);
		}
		if (pid > -1 && item.pid == -1) {
            item.pid = pid;
        }
		// An entry that still has no stub id takes vuid here.
		if (item.stubId == -1) {
            item.stubId = vuid;
        }
		// When the entry's stub process differs from the stub activity's process, the mismatch is
		// only logged and nothing is recorded for this activity.
		if (!TextUtils.equals(item.stubProcessName, activityInfo.processName)) {
            Log.e(TAG, "ERROR: Incorrect activity stub process!!!");
        } else {
			if (!item.packages.contains(chosenActivity.packageName)) {
                item.packages.add(chosenActivity.packageName);
            }
			item.addActivityFilter(activityInfo.name, chosenActivity);
		}
	}

	/**
	 * Removes chosenActivity from the set filed under the stub activity's name and adds nothing
	 * back. An unknown pid does nothing.
	 */
	synchronized void updateActivity(int pid, int vuid, ActivityInfo activityInfo, ActivityInfo chosenActivity) {
		PluginInfo item = getProcessByPid(pid);
		if (TextUtils.isEmpty(chosenActivity.processName)) {
			chosenActivity.processName = chosenActivity.packageName;
		}
		if (item != null) {
			item.removeActivity(activityInfo.name, chosenActivity);
		}
	}

	/**
	 * Unlike registerActivity, the pid and stub-id updates happen only when the stub process
	 * matches. The entry is checked against targetProcess, while the service is filed under
	 * stubProcessName.
	 */
	synchronized void registerService(int pid, int vuid, String stubProcessName, String targetProcess, ServiceInfo info) {
		if (TextUtils.isEmpty(info.processName)) {
			info.processName = info.packageName;
		}
		PluginInfo item = getProcessByPid(pid);
		if (item == null) {
			item = new PluginInfo(info.processName, targetProcess);
			item.pid = pid;
			item.stubId = vuid;
			processes.put(item.userId, item);
		}
		if (!TextUtils.equals(item.stubProcessName, targetProcess)) {
            Log.e(TAG, "ERROR: Incorrect service stub process!!!");
        }else {
			if (pid > -1 && item.pid == -1) {
                item.pid = pid;
            }
			if (item.stubId == -1) {
                item.stubId = vuid;
            }
			if (!item.packages.contains(info.packageName)) {
                item.packages.add(info.packageName);
            }
			item.addServiceFilter(stubProcessName, info);
		}
	}

	/**
	 * Removes info, not oldInfo, from the set keyed by oldInfo's name, or from every set when
	 * oldInfo is null.
	 */
	synchronized void updateService(int pid, int vuid, ServiceInfo oldInfo, ServiceInfo info) {
		PluginInfo item = getProcessByPid(pid);
		if (TextUtils.isEmpty(info.processName)) {
			info.processName = info.packageName;
		}
		if (item != null) {
			if (oldInfo != null) {
				item.removeService(oldInfo.name, info);
			} else {
				item.removeService(null, info);
			}
		}
	}

	/**
	 * The entry is matched against the stub provider's process, and the provider is filed under
	 * that stub's authority.
	 */
	synchronized void registerProvider(int pid, int vuid, ProviderInfo stubInfo, ProviderInfo info) {
		if (TextUtils.isEmpty(info.processName)) {
			info.processName = info.packageName;
		}
		PluginInfo item = getProcessByPid(pid);
		if (item == null) {
			item = new PluginInfo(info.processName, stubInfo.processName);
			item.pid = pid;
			item.stubId = vuid;
			processes.put(item.userId, item);
		}
		if (!TextUtils.equals(item.stubProcessName, stubInfo.processName)) {
			Log.e(TAG, "ERROR: Incorrect provider stub process!!!");
		} else {
			if (pid > -1 && item.pid == -1) {
				item.pid = pid;
			}
			if (item.stubId == -1) {
				item.stubId = vuid;
			}
			if (!item.packages.contains(info.packageName)) {
				item.packages.add(info.packageName);
			}
			item.addProviderFilter(stubInfo.authority, info);
		}
	}

	synchronized boolean hasStubProcess(String stubProcessName) {
        for (int i = processes.size() - 1; i >= 0; i--) {
            PluginInfo item = processes.valueAt(i);
            if (item != null && TextUtils.equals(stubProcessName, item.stubProcessName)) {
                return true;
            }
        }
        return false;
	}

	/**
	 * Returns the entry's own list, so a caller's changes show up in the entry. An unknown pid
	 * gives a new empty list.
	 */
	synchronized List<String> getPackagesByPid(int pid) {
		PluginInfo info = getProcessByPid(pid);

		return info != null ? info.packages : new ArrayList<String>();
	}

	synchronized ParcelableList<ActivityManager.RunningAppProcessInfo> getRunningProcesses(String packageName) {
		Log.i(TAG, "getRunningAppProcesses:" + packageName);
		// Uses the context stored by init; the string is the activity service name.
		ActivityManager am = (ActivityManager) context.getSystemService("activity");
		List<ActivityManager.RunningAppProcessInfo> extraInfos = am.getRunningAppProcesses();
		// Walks backward so that extraInfos.remove(i) does not shift entries still to be visited.
		// Processes that are not plug-in entries, or that lack packageName when one is given, are
		// dropped. The rest are changed in place to show the plug-in's vuid, process name and
		// packages.
		for (int i = (extraInfos != null ? extraInfos.size() : 0) - 1; i >= 0; i--) {
			ActivityManager.RunningAppProcessInfo processInfo = extraInfos.get(i);
			PluginInfo info = getProcessByPid(processInfo.pid);
			if (info != null && (packageName == null || info.packages.contains(packageName))) {
				processInfo.uid = info.vuid;
				processInfo.processName = info.processName;
				processInfo.pkgList = info.packages.toArray(new String[info.packages.size()]);
				Log.d(TAG, "name:" + processInfo.processName + ",my name:" + info.stubProcessName + ",pid=" + processInfo.pid + ",uid=" + processInfo.uid);
			} else {
				extraInfos.remove(i);
			}
		}
		return new ParcelableList<ActivityManager.RunningAppProcessInfo>(extraInfos);
	}



	synchronized void addPackageToProcess(ComponentInfo stub, PluginComponentName name) {
		// An empty process name is set to the package name, and the change is written back into
		// name.
		if (TextUtils.isEmpty(name.processName)) {
			name.processName = name.packageName;
		}
        // If an entry on the same stub already runs this plug-in process name, the package is
        // added to it. Otherwise a new entry with no pid or stub id is stored, replacing any entry
        // that has the same key.
        for (int i = processes.size() - 1; i >= 0; i--) {
			PluginInfo item = processes.valueAt(i);
			if (item != null && TextUtils.equals(item.stubProcessName, stub.processName)) {
                if (TextUtils.equals(item.processName, name.processName)) {
                    if (!item.packages.contains(name.packageName)) {
                        item.packages.add(name.packageName);
                    }
                    return;
                }
            }
		}

        PluginInfo neo = new PluginInfo(name.processName, stub.processName);
        neo.type = 1;
        neo.pid = -1;
        neo.stubId = -1;
        if (!neo.packages.contains(name.packageName)) {
            neo.packages.add(name.packageName);
        }
        processes.put(neo.userId, neo);
	}

	synchronized PluginInfo attachProcess(int pid, String spn, String pn, String packageName, IBinder binder, int vuid) {
		PluginInfo item = findProcessByStubName(spn);
		// The entry on stub spn is reused only when its plug-in process name is pn. Otherwise a
		// new entry is created, and because its key also comes from spn, it replaces the
		// mismatched one.
		if (item == null || !TextUtils.equals(pn, item.processName)) {
			if (item != null) {
				Log.e(TAG, "ERROR： spn: " + spn + "/" + pn + " item=" + item.processName + "/" + item.processName);
			}
            item = new PluginInfo(pn, spn);
            processes.put(item.userId, item);
		}
		if (!item.packages.contains(packageName)) {
			item.packages.add(packageName);
		}
        // vuid is set only once, while pid, type and binder are overwritten on every attach.
        if (item.vuid == -1) {
            item.vuid = vuid;
        }
		item.pid = pid;
		item.type = 2;
		item.binder = binder;
		return item;
	}

	@Nullable
	synchronized PluginInfo detachProcess(int pid, int vuid, int state) {
		return removeProcess(pid);
	}


	/**
	 * Matches the plug-in process name ignoring case and returns the first hit from the end. The
	 * binder is null until attachProcess has set it for that entry.
	 */
	IBinder getBinderForPlugin(PluginComponentName name) {
		for (int i = processes.size() - 1; i >= 0; i--) {
			PluginInfo item = processes.valueAt(i);
			if (item != null) {
				if (item.processName.equalsIgnoreCase(name.processName)) {
					return item.getBinder();
				}
			}
		}
		return null;
	}

	/**
	 * Same case-insensitive match as getBinderForPlugin, but against the component's processName.
	 */
	IBinder getBinderForProcess(ComponentInfo info) {
        for (int i = processes.size() - 1; i >= 0; i--) {
            PluginInfo item = processes.valueAt(i);
            if (item != null) {
				if (item.processName.equalsIgnoreCase(info.processName)) {
					return item.getBinder();
                }
            }
        }
        return null;
    }

	int getProcessCount() {
		return processes == null ? 0 : processes.size();
	}
}
