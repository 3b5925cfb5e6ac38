package unnamed;

import android.icu.text.Transliterator;

/**
 * The pinyin spelling of an app label, its sort key in the add-app list (the platform's ICU
 * Han-Latin transliteration, accents dropped).
 */
public class Pinyin {
    private static Transliterator transliterator;

    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }
}
