/*
 * Caches a country row's name and code views, stored as the row tag.
 */
package unnamed;

import android.widget.TextView;

class CountryViewHolder {
	TextView nameText;

	TextView codeText;
}
