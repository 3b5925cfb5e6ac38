/*
 * Keeps the in-memory list of account entries, each linking an account to the packages that use
 * it, in step with the encrypted file and with listening apps. Every public method is synchronized
 * on the store; changes are saved as a whole list through AccountStorage2 and announced by an
 * ACCOUNTS_UPDATED broadcast to each package in broadcastPackages, carrying a reason code and the
 * account's hash. Reason 1 marks a new account, 2 a removed account, 3 an account updated or kept
 * after losing a package, and 4 changed user data.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountStore {
	/**
	 * Static and shared by all stores; when null or empty no broadcast is sent.
	 */
	public static List<String> broadcastPackages;

	private final ArrayList<AccountEntry2> accounts;

	private final Context context;

	public AccountStore(Context context) {
		accounts = new ArrayList<AccountEntry2>();
		this.context = context;

		// The system account store is consulted only when the file yields nothing; any failure
		// there counts as no accounts, and what it returns is linked to this app's package and
		// saved at once so later loads use the file.
		AccountStorage2.load(this.context, accounts);

		// 如果本地账号为空，从系统库里拉取已保存的账号
		if (accounts.size() <= 0) {
			QihooAccount[] itemAccounts;
			try {
				if (AccountsConfig.localAccounts != null) {
					itemAccounts = AccountsConfig.localAccounts.getSavedAccounts(this.context);
				} else {
					itemAccounts = null;
				}
			} catch (Throwable e) {
				itemAccounts = null;
			}

			if (itemAccounts != null && itemAccounts.length > 0) {
				// 当前包名
				final String pkgName = this.context.getPackageName();
				for (int i = 0; i < itemAccounts.length; i++) {
					addEntry(itemAccounts[i], pkgName);
				}

				save();
			}
		}

	}

	/**
	 * Builds a new QihooAccount from each entry and flags isInPackage when the entry lists
	 * pkgName; the array keeps the list order even though the loop runs backwards.
	 */
	public synchronized QihooAccount[] getAccounts(String pkgName) {
		final QihooAccount[] result = new QihooAccount[accounts.size()];
		for (int i = accounts.size() - 1; i >= 0; i--) {
			final AccountEntry2 ae = accounts.get(i);
			final QihooAccount account = new QihooAccount(ae.getAccount());
			account.isInPackage = ae.hasPackage(pkgName) ;
			result[i] = account;
		}
		return result;
	}

	public synchronized boolean saveAccount(QihooAccount account, String pkgName) {
		boolean result = false;

		if (account != null) {
			boolean isNewAccount = true;

			// An existing account has its stored object replaced and pkgName added, then is passed
			// to addToSystem; a new one gets a fresh entry holding only pkgName.
			if (!containsAccount(account)) {
				addEntry(account, pkgName);
			} else {
				isNewAccount = false;

				updateEntry(account, pkgName);

				addToSystem(account);
			}

			save();

			result = true;

			// 广播账号的变化
			broadcastChange(isNewAccount ? 1 : 3, account.hashCode());

		}

		return result;
	}

	/**
	 * Acts only when the account is linked to pkgName. The size check tells the broadcast whether
	 * the entry vanished: with packages [a, b], removing a keeps the entry and sends reason 3;
	 * with only [a] it is dropped and sends reason 2. Either way the method returns true.
	 */
	public synchronized boolean removeAccount(QihooAccount account, String pkgName) {
		boolean result = false;
		if (account != null && containsAccountPackage(account, pkgName)) {

			int size = this.accounts.size();

			removePackageFromAccount(account, pkgName);
			if (accounts.size() != size) {
				result = true;
			}

			save();

			broadcastChange(result ? 2 : 3, account.hashCode());

			result = true;
		}

		return result;
	}

	/**
	 * Detaches pkg from every entry; the list is saved only when pkg was found somewhere, and a
	 * broadcast with hash 0 goes out only when some entry was dropped as a result.
	 */
	public synchronized boolean removePackage(String pkg) {
		boolean result = false;
		boolean hasAccountChanged = false;
		int size = this.accounts.size();
		boolean changed = removePackageFromAll(pkg);
		if (this.accounts.size() != size) {
			hasAccountChanged = true;
		}

		if (changed) {
			save();

			if (hasAccountChanged) {
				broadcastChange(2, 0);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Removes the entry whatever packages it holds, unlike removeAccount, and also removes it from
	 * the system account store.
	 */
	public synchronized boolean deleteAccount(QihooAccount account) {
		boolean result = false;

		if (account != null) {
			if (containsAccount(account)) {
				if (removeEntry(account)) {
					save();

					result = true;

					removeFromSystem(account);
					// 广播账号的变化
					broadcastChange(2, account.hashCode());
				}
			}
		}

		return result;
	}

	public synchronized void putData(QihooAccount account, String key, String value) {

		if (account == null) return;

		AccountEntry2 entry = findEntry(account);
		if (entry == null) return;

		entry.putData(key, value);

		save();

		broadcastChange(4, account.hashCode());
	}

	/**
	 * The lookup refreshes the item's timestamp in memory but does not save, so the new order
	 * reaches the file only with the next save.
	 */
	public synchronized String getData(QihooAccount account, String key) {

		if (account == null) return null;

		AccountEntry2 entry = findEntry(account);
		if (entry == null) return null;

		return entry.getData(key);

	}

	private final boolean containsAccount(QihooAccount account) {
		boolean contains = false;
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (accounts.get(i).equals(account)) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	private final boolean containsAccountPackage(QihooAccount account, String pkg) {
		boolean contains = false;
		for (int i = accounts.size() - 1; i >= 0; i--) {
			AccountEntry2 ae = accounts.get(i);
			if (ae.equals(account) && ae.hasPackage(pkg)) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	private final AccountEntry2 findEntry(QihooAccount account) {
		for (int i = accounts.size() - 1; i >= 0; i--) {
			AccountEntry2 entry = accounts.get(i);
			if (entry.equals(account)) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Does nothing when an equal account already has an entry, so one account never gets two
	 * entries.
	 */
	private final void addEntry(QihooAccount account, String pkgName) {
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (accounts.get(i).equals(account)) {
				return;
			}
		}

		AccountEntry2 entry = new AccountEntry2(account, pkgName);
		accounts.add(entry);
	}

	private final boolean updateEntry(QihooAccount account, String pkgName) {
		boolean updated = false;

		for (int i = accounts.size() - 1; i >= 0; i--) {
			AccountEntry2 ae = accounts.get(i);
			if (ae.equals(account)) {
				ae.setAccount(account);
				ae.addPackage(pkgName);

				updated = true;
				break;
			}
		}

		return updated;
	}

	private final boolean removeEntry(QihooAccount account) {
		boolean removed = false;

		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (accounts.get(i).equals(account)) {
				accounts.remove(i);

				removed = true;
				break;
			}
		}

		return removed;
	}

	private final boolean removePackageFromAccount(QihooAccount account, String pkg) {
		boolean removed = false;

		for (int i = accounts.size() - 1; i >= 0; i--) {
			AccountEntry2 entry = accounts.get(i);

			if (entry.equals(account)) {
				entry.removePackage(pkg);

				// 如果没有一个应用包含这个账号了，这个账号也删除
				if (entry.getPackageCount() <= 0) {
					accounts.remove(i);
				}

				removed = true;
				break;
			}
		}

		return removed;
	}

	/**
	 * Iterates from the end so removing index i does not shift entries still to be visited.
	 */
	private final boolean removePackageFromAll(String pkg) {
		boolean hadPkg = false;

		for (int i = accounts.size() - 1; i >= 0; i--) {
			AccountEntry2 entry = accounts.get(i);
			if (entry.removePackage(pkg)) {
				hadPkg = true;
			}

			// 如果没有一个应用包含这个账号了，这个账号也删除
			if (entry.getPackageCount() <= 0) {
				accounts.remove(i);
			}
		}

		return hadPkg;
	}

	private final void save() {
		AccountStorage2.save(context, accounts);
	}

	private final void broadcastChange(int type, int hash) {
		if (broadcastPackages == null || broadcastPackages.size() <= 0) return;

		for (String pkgName : broadcastPackages) {
			Intent intent = buildIntent(type, hash, pkgName);
			if (intent != null) {
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Returns null for an empty package, so every broadcast sent is addressed to one package.
	 */
	private final Intent buildIntent(int type, int hash, String pkg) {
		Intent intent = new Intent("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
		intent.putExtra("reason", type);
		intent.putExtra("key_accounts_changed_account", hash);

		if (!TextUtils.isEmpty(pkg)) {
			intent.setPackage(pkg);
		} else {
			intent = null;
		}

		return intent;
	}

	private void removeFromSystem(QihooAccount account) {
		// 同时从系统账号库中删除
		if (AccountsConfig.localAccounts != null && AccountsConfig.localAccounts.isAccountSaved(context, account)) {
			AccountsConfig.localAccounts.removeAccount(context, account);
		}
	}

	private void addToSystem(QihooAccount account) {
		// 同时也保存到系统账号库中，方便外部可以读取。
		if (AccountsConfig.localAccounts != null && AccountsConfig.localAccounts.isAccountSaved(context, account)) {
			AccountsConfig.localAccounts.addAccount(context, account);
		}
	}

}
