package lanrovex;

import com.dralerio.helper.PluginUtils;

/**
 * The number of a stub process, taken from its name: ":Plugin7" is stub 7.
 */
class ProcessIndex {

    /** -1 when the name does not end in a number. */
    static int indexOf(String processName) {
        String digits = PluginUtils.extractTrailingDigits(processName);
        return digits != null ? Integer.parseInt(digits) : -1;
    }
}
