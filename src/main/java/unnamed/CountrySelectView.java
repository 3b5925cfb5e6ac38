/*
 * Country-picker view: the presenter supplies the country list and sidebar section labels, asks
 * the view to refresh each, and hears back through OnCountrySelectedListener when one is picked.
 */
package unnamed;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

public interface CountrySelectView {


    public void setOnCountrySelectListener(OnCountrySelectedListener listener);

    void notifyCountryList();

    void notifySidebarSections();

    void setAdapterCountries(List<Country> countries);

    void setSidebarSections(List<String> sections);

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }
}
