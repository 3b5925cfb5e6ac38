/*
 * Holds one account with the package names linked to it and up to 64 key/value data items, and
 * converts the whole entry to and from the JSON shape that AccountStorage2 persists. Equality and
 * hashing follow only the account, so lists of entries can be searched directly with a
 * QihooAccount. The data queue is ordered by DataEntry timestamps, so eviction polls the oldest
 * item, and getData re-queues a hit with a fresh timestamp so frequently read keys survive
 * eviction.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountEntry2 {
	private QihooAccount account;
	private final ArrayList<String> packageNames;

	/** 单个账号在客户端缓存的数据 */
	private final PriorityBlockingQueue<DataEntry> userData = new PriorityBlockingQueue<DataEntry>(64);

	public AccountEntry2(QihooAccount account, String pkgName) {
		this.account = account;
		packageNames = new ArrayList<String>();
		if (!TextUtils.isEmpty(pkgName)) {
			packageNames.add(pkgName);
		}
	}

	/**
	 * Rebuilds an entry from saved JSON, keeping a stored package only when an installed package
	 * has the same name and the same uid; for example a stored {pkg: a, uid: 10010} is dropped if
	 * a is now installed under uid 10020 or not at all. The set removes duplicate names, and a
	 * null package list keeps none.
	 */
	public AccountEntry2(List<PackageInfo> packages, JSONObject json) {
		account = new QihooAccount(json);

		// 读取数据
		loadData(json.optJSONArray("userdata"));

		Set<String> set = new HashSet<String>();
		JSONArray jsonArray = json.optJSONArray("packages");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject pkg = jsonArray.optJSONObject(i);
				if (pkg != null) {
					String name = pkg.optString("pkg");
					int uid = pkg.optInt("uid");

					if (TextUtils.isEmpty(name)) continue;

					if (packages != null) {
						for (PackageInfo pif : packages) {						
							if (name.equals(pif.packageName) && pif.applicationInfo != null && pif.applicationInfo.uid == uid) {								
								set.add(name);
								break;
							}
						}
					}
				}
			}
		}

		packageNames = new ArrayList<String>();
		packageNames.addAll(set);
	}

	/**
	 * Matches either a QihooAccount or another entry by the wrapped account, which is what lets
	 * AccountStore compare its entries with a bare account.
	 */
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj == this) {
			result = true;
		} else {
			if (obj instanceof QihooAccount) {
				QihooAccount account = (QihooAccount)obj;
				result = this.account.equals(account);
			} else if (obj instanceof AccountEntry2){
				AccountEntry2 entry = (AccountEntry2)obj;
				result = this.account.equals(entry.account);
			}
		}

		return result;
	}

	public int hashCode() {
		return 17 * 31 + this.account.hashCode();
	}

	public final QihooAccount getAccount() {
		return account;
	}

	public final int getPackageCount() {
		return packageNames.size();
	}

	public final boolean hasPackage(String pkgName) {
		boolean result = false;
		if (!TextUtils.isEmpty(pkgName)) {
			for (int i = 0; i < packageNames.size(); i++) {
				if (packageNames.get(i).equals(pkgName)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public final void setAccount(QihooAccount account) {
		this.account = account;
	}

	public final void addPackage(String pkgName) {
		if (!TextUtils.isEmpty(pkgName) && !hasPackage(pkgName)) {
			packageNames.add(pkgName);
		}
	}

	/**
	 * Removes the first match only and reports whether anything was removed; AccountStore uses
	 * that flag to decide whether to save.
	 */
	public final boolean removePackage(String pkgName) {
		boolean result = false;
		if (!TextUtils.isEmpty(pkgName)) {
			for (int i = 0; i < packageNames.size(); i++) {
				if (packageNames.get(i).equals(pkgName)) {
					packageNames.remove(i);
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * A package is written only if it is found among the given installed packages with application
	 * info, and its current uid is stored. A JSONException leaves the object as built so far.
	 */
	public final JSONObject toJson(List<PackageInfo> packages) {
		JSONObject json = account.toJson();

		try {
			JSONArray data = dataToJson(userData);
			json.put("userdata", data);

			JSONArray array = new JSONArray();
			for (String packageName : packageNames) {
				for (PackageInfo pif : packages) {
					if (packageName.equals(pif.packageName)) {	
						if(pif.applicationInfo != null){
							JSONObject pkg = new JSONObject();
							pkg.put("pkg", packageName);
							pkg.put("uid", pif.applicationInfo.uid);
							array.put(pkg);
						}
					}
				}
			}

			json.put("packages", array);
		} catch (JSONException e) {
		}

		return json;
	}

	private JSONArray dataToJson(PriorityBlockingQueue<DataEntry> data) throws JSONException {
		JSONArray array = new JSONArray();

		if (data != null) {
			for (DataEntry item : data) {
				JSONObject obj = item.toJson();
				array.put(obj);
			}
		}

		return array;
	}

	public void putData(String key, String value) {

		// The queue's 64 is only its initial capacity, so the cap is enforced here by hand;
		// contains and remove use DataEntry equality, which is by key only, so the old value for
		// the same key is removed first.
		DataEntry newItem = new DataEntry(key, value);

		// 如果已经有了该结点，则先把已经存在的删除，否则放不进去...
		if(userData.contains(newItem)){
			userData.remove(newItem);
		}

		// 如果UserData存满，则删除最久未使用的数据
		if(userData.size() >= 64) {
			// At 64 items the head, which has the smallest timestamp, is dropped to make room.
			userData.poll();
		}

		userData.offer(newItem);

	}

	public String getData(String key) {

		if(key == null) return null;

		DataEntry result = null;

		for(DataEntry item : userData) {
			if(key.equals(item.key)) {
				result = item;
				break;
			}
		}

		// Removing and re-offering is needed because the queue does not reorder an element whose
		// timestamp changes in place.
		if(result != null) {
			userData.remove(result);

			result.refreshTimestamp();	
			userData.offer(result);

			return result.value;
		}

		return null;

	}

	private void loadData(JSONArray array) {
		if (array == null) return;

		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				DataEntry dataItem = new DataEntry(obj);

				userData.offer(dataItem);

			} catch (JSONException e) {

			}
		}

		// 缓存数据不能超过最大数
		while (userData.size() > 64) {
			userData.poll();
		}

	}

}
