/*
 * Immutable pairing of an index letter with a Country, both set once in the constructor and only
 * read afterwards.
 */
package unnamed;

import com.qihoo360.accounts.ui.base.model.Country;

public class CountryIndexEntry {
    private String letter;
    private Country country;

    public CountryIndexEntry(String letter, Country country) {
        this.letter = letter;
        this.country = country;
    }

    public String getLetter() {
        return letter;
    }

    public Country getCountry() {
        return country;
    }
}
