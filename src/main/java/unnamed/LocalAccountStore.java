/*
 * Persists account entries as a JSON array in one file under the app's files directory.
 * loadAccounts first moves a legacy file name to the current one and then fills the caller's map,
 * keyed by package name. saveAccounts rebuilds the whole file from a list of service records and
 * replaces what was there.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAccountStore {

    public static final void loadAccounts(Context context, Map<String, AccountEntry> accounts) {
        File oldStorage = new File(AccountFileUtils.getFilesPath(context) + "/qihoo360_accounts_cs_auth.dat");
        File newStorage = new File(AccountFileUtils.getFilesPath(context) + "/E5236AA052F398D139F7A9BFE4457259.dat");
        try {
            // The legacy file is renamed only when no current file exists, and it is then deleted
            // either way, so an existing current file wins over legacy data.
            if (oldStorage.exists() && !newStorage.exists()) {
                oldStorage.renameTo(newStorage);
            }
            oldStorage.delete();
        } catch (Exception ignored) {
        }

        // load from existed files
        if (newStorage.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(newStorage);
                int len = fis.available();
                byte[] buffer = new byte[len];
                fis.read(buffer);
                fis.close();

                String data = new String(buffer);
                JSONArray json = new JSONArray(data);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.optJSONObject(i);
                    AccountEntry ae = AccountEntry.fromJson(item);
                    // Entries are keyed by package name, so a later element with the same package
                    // overwrites an earlier one; entries already in the map for other packages are
                    // kept.
                    accounts.put(ae.packageName, ae);
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
        }
    }

    public static final void saveAccounts(Context context, ArrayList<ServiceCacheBase.Entry<ServiceRecord>> validList) {
        if (validList == null) {
            return;
        }

        // generate local items
        ArrayList<AccountEntry> entries = new ArrayList<AccountEntry>();
        for (int i = 0; i < validList.size(); i++) {
            ServiceCacheBase.Entry<ServiceRecord> item = validList.get(i);
            AccountEntry e = new AccountEntry();
            e.packageName = item.record.packageName;
            // Only the package name and an id taken from its hash are filled; for example, "a"
            // gives 97. Signature and version stay null, so toJson writes no sig or ver keys, and
            // a later load reads them back as empty strings.
            e.accountId = item.record.packageName.hashCode();
            entries.add(e);
        }
        // combine to json array
        JSONArray json = new JSONArray();
        for (AccountEntry item : entries) {
            JSONObject data = item.toJson();
            json.put(data);
        }
        // save to file
        File newStorage = new File(AccountFileUtils.getFilesPath(context) + "/E5236AA052F398D139F7A9BFE4457259.dat");

        FileOutputStream fos = null;
        try {
            // Opening the stream truncates the file, so the new list replaces the old contents
            // rather than adding to them.
            fos = new FileOutputStream(newStorage);
            fos.write(json.toString().getBytes());
            fos.flush();
        } catch (IOException e) {
        } finally {
            IoUtils3.closeQuietly(fos);
        }
    }
}
