/*
 * Caches a group header row's title view for reuse as a view tag.
 */
package unnamed;

import android.widget.TextView;

class CountryGroupHolder {
	TextView groupName;
}
