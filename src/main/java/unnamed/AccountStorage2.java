/*
 * Persists the list of account entries as one JSON array that is encrypted with the app key,
 * Base64 encoded and written to a private file, and reverses those steps on load. save and load
 * both call UriTextDecoder.initAppKey first because the cipher calls read UriTextDecoder.appKey.
 * Writes go to a temporary file that replaces the data file only after a complete write, and
 * loading filters each entry against the currently installed packages.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountStorage2 {

	public static void load(Context context, ArrayList<AccountEntry2> entries) {
		
		UriTextDecoder.initAppKey(context);

		String result = readFile(context);
		if (!TextUtils.isEmpty(result)) {
			try {
				// Encoding and decoding both pass flag 3, so the stored text round-trips; any
				// decode or decrypt exception is swallowed and the JSON parse below decides
				// whether anything loads.
				result = CipherUtils.decrypt(UriTextDecoder.appKey, Base64.decode(result, 3));
			} catch (Exception e) {
			}
		} else {
			result = null;
		}

		if (!TextUtils.isEmpty(result)) {
			JSONArray accounts = null;
			try {
				accounts = new JSONArray(result);
			} catch (Throwable e) {
			}

			// Entries are appended to the caller's list; an empty or unparsable array leaves it
			// untouched.
			if (accounts != null && accounts.length() > 0) {
				List<PackageInfo> packages = PackageUtils2.getInstalledPackages(context.getPackageManager(), 0);
				parseAccounts(entries, packages, accounts);
			}
		}
	}

	public static final void save(Context context, ArrayList<AccountEntry2> accounts) {
		
		UriTextDecoder.initAppKey(context);

		String result = toJson(context, accounts).toString();
		if (!TextUtils.isEmpty(result)) {
			
			try {
				result = Base64.encodeToString(CipherUtils.encrypt(UriTextDecoder.appKey, result), 3);
			} catch (Exception e) {
			}
		} else {
			result = null;
		}

		if (!TextUtils.isEmpty(result)) {
			writeFile(context, result);
		}

	}

	/**
	 * The stale temporary file is removed both by path and through the context before writing.
	 */
	private static final void writeFile(Context context, String content) {
		File newFile = new File(AccountFileUtils.getFilesPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.new");
		if (newFile.exists()) {
			newFile.delete();
		}

		context.deleteFile("E1B4F6FFDAFAAB413A534D99632C27E4.new");

		OutputStream output = null;
		boolean written = false;
		try {
			output = context.openFileOutput("E1B4F6FFDAFAAB413A534D99632C27E4.new", Context.MODE_PRIVATE);
			output.write(content.getBytes("UTF-8"));
			written = true;
		} catch (Throwable e) {
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Throwable e) {
					// A failed close clears the success flag, so a possibly incomplete file never
					// replaces the current data file.
					written = false;
				}
			}
		}

		// 先写入新文件，写入成功后，再删除旧文件，把新文件命名为旧文件
		if (written && newFile.exists()) {
			File file = new File(AccountFileUtils.getFilesPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.dat");

			if (file.exists()) {
				file.delete();
			}

			newFile.renameTo(file);
			newFile.delete();
		}
	}

	/**
	 * Returns the data file's full text read as UTF-8 in 1024-character chunks, or null when
	 * neither file exists or any read error occurs, since result is assigned only after the whole
	 * stream is read.
	 */
	private static final String readFile(Context context) {

		String result = null;

		File oldFile = new File(AccountFileUtils.getFilesPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.dat");
		File newFile = new File(AccountFileUtils.getFilesPath(context) + "/E1B4F6FFDAFAAB413A534D99632C27E4.new");

		if (oldFile.exists() || newFile.exists()) {
			InputStream is = null;
			Writer ow = new StringWriter();
			final char[] buff = new char[1024];

			try {
				is = context.openFileInput("E1B4F6FFDAFAAB413A534D99632C27E4.dat");

				final Reader ir = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				int length = 0;
				while ((length = ir.read(buff)) != -1) {
					ow.write(buff, 0, length);
				}

				result = ow.toString();
			} catch (Throwable e) {
				// do nothing
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Throwable e) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * The installed package list is fetched once and shared by every entry's serialization.
	 */
	private static final JSONArray toJson(Context context, ArrayList<AccountEntry2> accounts) {

		JSONArray array = new JSONArray();
		if (accounts != null) {
			List<PackageInfo> packages = PackageUtils2.getInstalledPackages(context.getPackageManager(), 0);
			for (int i = 0; i < accounts.size(); i++) {
				AccountEntry2 ae = accounts.get(i);
				JSONObject json = ae.toJson(packages);
				array.put(json);
			}
		}
		return array;
	}

	/**
	 * Entries left with no installed package after filtering are not added.
	 */
	private static final void parseAccounts(ArrayList<AccountEntry2> entries, List<PackageInfo> packages, JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				AccountEntry2 entry = new AccountEntry2(packages, json);
				if (entry.getPackageCount() > 0) {
					entries.add(entry);
				}
			}
		}
	}

}
