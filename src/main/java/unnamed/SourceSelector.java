package unnamed;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

/**
 * Chooses which ad source serves a style by rotating through the registry's candidates and saving
 * the next one in SharedPreferences. selectSource tries each priority from the requested one up to
 * 3. At each level, pickSource returns the saved source or the first available one and stores its
 * successor's ordinal. If no level yields one, the first candidate is used. selectNextSource reads
 * a separate per-style index and does not update it.
 */
public class SourceSelector {

    @Nullable
    public static MSSource selectSource(ADStyle style, boolean nonActivity, boolean interstitial, int prioritycur) {
        MSSource src = null;
        MSSource[] sources = AdSourceRegistry.getSources(style, nonActivity, interstitial, prioritycur);
        if (sources != null && sources.length > 0) {
            // If prioritycur is above 3 the loop never runs and sources[0] is returned.
            for (int p = prioritycur; p <= 3; p++) {
                src = pickSource(style, sources, p);
                if (src != null) {
                    break;
                }
            }
            if (src == null) {
                src = sources[0];
            }
        }
        return src;
    }


    /**
     * 以轮转的方式选择广告源，并保存下一个广告源的序号
     */
    @Nullable
    private static MSSource pickSource(ADStyle style, MSSource[] sources, final int priority) {
        if (sources != null && sources.length > 0) {
            // Priority and style are both part of the key, so each pair rotates on its own.
            String key = "pref_source_index_" + priority + "_" + style.toString();
            SharedPreferences sp = SharedPrefsProvider.getSharedPreferences();
            int position;
            if (sp != null) {
                position = sp.getInt(key, -1);
            } else {
                position = -1;
            }
            int firstPriorityPosition = -1;
            MSSource src = null;
            for (int i = 0, size = sources.length; i < size; i++) {
                MSSource candidate = sources[i];
                boolean available = AdSourceRegistry.isSourceAvailable(candidate, priority);
                if (firstPriorityPosition == -1 && available) {
                    firstPriorityPosition = i;
                }
                // && binds tighter than ||. A candidate is taken if nothing is saved and it is
                // available, or if it is the saved source whatever its availability. The saved
                // value is an ordinal, looked up through MSSource.valueOf.
                if (position == -1 && available || MSSource.valueOf(position) == candidate) {
                    src = candidate;
                    // With sources [A, B, C] and B saved, B is returned and C's ordinal is stored.
                    // From C, the index wraps to A.
                    position = sources[(i + 1) % sources.length].ordinal();
                    break;
                }
            }

            // Reached when the saved source is not in this list; the first available candidate is
            // used instead.
            if (src == null && firstPriorityPosition != -1) {
                src = sources[firstPriorityPosition];
                position = sources[(firstPriorityPosition + 1) % sources.length].ordinal();
            }
            // Nothing is written when no candidate is available, so the earlier rotation point is
            // kept.
            if (sp != null && src != null) {
                sp.edit().putInt(key, position).apply();
            }
            return src;
        }
        return null;
    }


    /**
     * 返回已保存序号对应的广告源
     */
    @Nullable
    public static MSSource selectNextSource(ADStyle style, boolean nonActivity) {
        MSSource src = null;
        // Always asks for non-interstitial sources at priority 3.
        MSSource[] sources = AdSourceRegistry.getSources(style, nonActivity, false, 3);
        if (sources != null && sources.length > 0) {
            String key = "pref_source_index_" + style.toString();
            SharedPreferences sp = SharedPrefsProvider.getSharedPreferences();
            int position = 0;
            if (sp != null) {
                position = sp.getInt(key, 0);
            }
            // Here the saved value is an array index, and out-of-range values fall back to 0. A
            // saved 5 with 3 sources picks sources[0].
            if (position < 0 || position >= sources.length) {
                position = 0;
            }
            position++;
            src = sources[position - 1];
        }
        return src;
    }
}
