/*
 * Feeds a ListView with a country list mixing group header rows and country rows, inflating one of
 * two layouts per row type and reusing views through holder objects kept as view tags. getSections
 * walks the list once to fill two sparse maps, section to first row and row to section, which the
 * fast-scroll lookups then read.
 */
package unnamed;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * A country list where rows flagged by isGroupHeader() are group headers. Sections follow changes in getKey() from
 * row 1 on, and row 0 is always the "common" section.
 */
public class CountryListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;

    private List<Country> countries;

    /**
     * Section index to the first row of that section.
     */
    private SparseIntArray sectionPositions;

    /**
     * Row position to its section index.
     */
    private SparseIntArray positionSections;

    public CountryListAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Type 0 rows get the header layout and all others the country layout; because
     * getViewTypeCount reports 2, the list recycles a convertView only into a row of the same
     * type, so the tag cast in each builder matches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (countries == null) {
            return null;
        }

        return getItemViewType(position) == 0 ? getGroupView(position, convertView, parent)
                : getCountryView(position, convertView, parent);
    }

    public Country getCountry(int position) {
        return countries == null ? null : countries.get(position);
    }

    private View getCountryView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds2.LayoutIds.qihoo_accounts_country_item_view,
                    parent, false);
            vh = new CountryViewHolder();
            vh.nameText = (TextView) convertView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_country_name);
            vh.codeText = (TextView) convertView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_country_code);
            convertView.setTag(vh);
        } else {
            vh = (CountryViewHolder)convertView.getTag();
        }

        Country country = countries.get(position);
        // Name and code are shown trimmed of surrounding whitespace.
        vh.nameText.setText(country.getCountryName().trim());
        vh.codeText.setText(country.getCountryCode().trim());

        return convertView;
    }

    private View getGroupView(int position, View convertView, ViewGroup parent) {
        CountryGroupHolder gh;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceIds2.LayoutIds.qihoo_accounts_country_group_item_view, parent, false);
            gh = new CountryGroupHolder();
            gh.groupName = (TextView) convertView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_country_group_name);
            convertView.setTag(gh);
        } else {
            gh = (CountryGroupHolder)convertView.getTag();
        }

        Country country = countries.get(position);
        // Header rows display their key as the group title.
        gh.groupName.setText(country.getKey());

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With no list every position reports the header type.
        return countries != null ? (countries.get(position).isGroupHeader() ? 0 : 1) : 0;
    }

    /**
     * Rebuilds both index maps, so it must run before the position lookups. For example, with getKey()
     * values [x, A, A, B] the sections are [common, A, B], and rows 1 to 3 map to 1, 1, 2.
     */
    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        positionSections = new SparseIntArray();

        int size = getCount();
        List<String> sections = new ArrayList<>();

        // Row 0 is always given the localized common title, whatever its own key.
        sections.add(ViewThemer.getResourceString(context, ResourceIds2.StringIds.qihoo_accounts_select_country_common));
        sectionPositions.put(0, 0);
        positionSections.put(0, 0);

        for (int i = 1; i < size; i++) {
            Country c = getCountry(i);
            String s = c.getKey();

            int ss = sections.size() - 1;
            // A new section starts only when a row's key differs from the last section title, so a
            // row keyed with the same text as the localized common title would stay in section 0.
            if (sections.get(ss) != null && !sections.get(ss).equals(s)) {
                sections.add(s);
                ss += 1;
                sectionPositions.put(ss, i);
            }

            positionSections.put(i, ss);
        }

        return sections.toArray(new String[sections.size()]);
    }

    /**
     * SparseIntArray returns 0 for a missing key, so before getSections runs, or for an unknown
     * section, this answers row 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionIndex);
    }

    /**
     * Likewise answers section 0 for rows not yet mapped.
     */
    @Override
    public int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    /**
     * Takes the given list only when none is set yet, and does not call notifyDataSetChanged.
     */
    public void setCountries(List<Country> countries) {
        if (this.countries == null) {
            this.countries = countries;
        }
    }
}
