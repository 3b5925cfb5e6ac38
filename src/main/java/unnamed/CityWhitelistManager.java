/*
 * Holds a city allow and deny configuration and answers whether a city code passes it. Settings
 * come from the JSON file charge_on_city_whitelist.dat and are read only by refresh or by the
 * download broadcast. Before either runs, enabled is false and every city is refused. The
 * broadcast receiver is registered on the first getInstance. It reloads when the downloaded file
 * is newer than the modified time recorded at the last load.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.update.api.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityWhitelistManager {
    private static volatile CityWhitelistManager instance;
    private boolean enabled;
    /**
     * When true, every city not on the black list passes and the white list is not consulted.
     */
    private boolean allowAllNotInBlack;
    private List<String> blackCityCodes;
    private List<String> whiteCityCodes;
    /**
     * File modified time saved after each load; downloads that are not newer than this are
     * ignored.
     */
    private long lastVersion;
    private BroadcastReceiver receiver;

    private CityWhitelistManager() {
        this.enabled = false;
        this.allowAllNotInBlack = false;
        this.blackCityCodes = new ArrayList<String>();
        this.whiteCityCodes = new ArrayList<String>();
        this.receiver = null;
        this.register(DockerApplication.getAppContext());
    }

    public void register(Context context) {
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (intent != null && "ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED".equals(intent.getAction())) {
                        CityWhitelistManager.this.onFileDownloaded(intent);
                    }
                }
            };
            final IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
            // Only senders holding the named permission can deliver this broadcast. The null check
            // above keeps it to one registration per instance.
            context.registerReceiver(this.receiver, filter, "com.qihoo.magicmutiple.permission.receive_ACTION_V5_UPDATE", null, Context.RECEIVER_EXPORTED);
        }
    }

    private void onFileDownloaded(final Intent intent) {
        final UpdateInfo updateInfo = (UpdateInfo) IntentUtils.getParcelable(intent, "KEY_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
        // Example: with lastVersion 500, a file time of 500 skips the reload and 501 reloads. The
        // name match ignores case.
        if (updateInfo != null && updateInfo.name.equalsIgnoreCase("charge_on_city_whitelist.dat") && ConfigStreams.getModifiedTime(DockerApplication.getAppContext(), "charge_on_city_whitelist.dat") > this.lastVersion) {
            this.loadConfig();
        }
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls build one instance.
     */
    public static CityWhitelistManager getInstance() {
        if (CityWhitelistManager.instance == null) {
            synchronized (CityWhitelistManager.class) {
                if (CityWhitelistManager.instance == null) {
                    CityWhitelistManager.instance = new CityWhitelistManager();
                }
            }
        }
        return CityWhitelistManager.instance;
    }

    public void refresh() {
        this.loadConfig();
    }

    /**
     * A null JSON leaves earlier settings unchanged. A disabled config only clears enabled and
     * keeps the old lists, which isCityAllowed then ignores.
     */
    private void loadConfig() {
        final JSONObject json = JsonAssetReader.readJsonObject("charge_on_city_whitelist.dat");
        if (json != null) {
            this.enabled = json.optBoolean("enabled");
            if (this.enabled) {
                this.allowAllNotInBlack = json.optBoolean("allowAllNotInBlack");
                // Both lists are cleared before refilling so that entries from an older file do
                // not linger.
                this.whiteCityCodes.clear();
                this.blackCityCodes.clear();
                final JSONArray whiteCityCode = json.optJSONArray("whiteCityCode");
                if (whiteCityCode != null) {
                    final int num = whiteCityCode.length();
                    if (num > 0) {
                        for (int i = 0; i < num; ++i) {
                            try {
                                this.whiteCityCodes.add((String) whiteCityCode.get(i));
                            }
                            catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
                final JSONArray blackCityCode = json.optJSONArray("blackCityCode");
                if (blackCityCode != null) {
                    final int num = blackCityCode.length();
                    if (num > 0) {
                        for (int i = 0; i < num; ++i) {
                            try {
                                this.blackCityCodes.add((String) blackCityCode.get(i));
                            }
                            catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // whiteCityCodes is assigned only in the constructor and is never null, so lastVersion is
        // updated on every load, even when the file gave no JSON.
        if (this.whiteCityCodes != null) {
            this.lastVersion = ConfigStreams.getModifiedTime(DockerApplication.getAppContext(), "charge_on_city_whitelist.dat");
        }
    }

    /**
     * Checks the black list first, then allowAllNotInBlack, then the white list. Example: enabled,
     * allowAllNotInBlack false, white list ["101"] and an empty black list let "101" pass, while
     * null and "102" do not.
     */
    public boolean isCityAllowed(final String cityCode) {
        if (this.enabled && this.blackCityCodes != null && this.blackCityCodes.contains(cityCode)) {
            return false;
        }
        if (this.enabled) {
            if (this.allowAllNotInBlack) {
                return true;
            }
            if (this.whiteCityCodes != null) {
                return this.whiteCityCodes.contains(cityCode);
            }
        }
        return false;
    }
}
