/*
 * Helpers for resources and the device locale. The locale checks compare the current configuration
 * locale against a fixed list, either as an exact string or, for hasLocaleMatching, as a substring
 * of any entry.
 */
package by.elmera.apps.wnails.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;

import java.util.Arrays;
import java.util.List;

public class LocaleUtils {

    /**
     * Entries are either language_COUNTRY strings, such as Locale.toString produces, or bare
     * language codes.
     */
    private static final List<String> supportedLocales = Arrays.asList(new String[] {"de_AT", "fr_BE", "de_BE", "en_BE", "nl_BE", "bg_BG", "bg", "hr_HR", "hr", "el_CY", "cs_CZ", "cs", "da_DK", "et_EE", "et", "fi_FI", "sv_FI", "fi", "fr_FR", "fr", "de_DE", "gsw", "de", "de_LI", "el_GR", "el", "hu_HU", "hu", "ga_IE", "en_IE", "ga", "it_IT", "it", "lv_LV", "lv", "lt_LT", "lt", "fr_LU", "de_LU", "mt_MT", "en_MT", "mt", "nl_NL", "nl", "pl_PL", "pl", "pt_PT", "pt", "ro_RO", "ro", "ro_MD", "sk_SK", "sk", "sl_SI", "sl", "ca_ES", "es_ES", "eu_ES", "gl_ES", "es", "sv_SE", "sv", "", "gv_GB", "cy_GB", "en_GB", "kw_GB"});

    public static int getDimensionPixelSize(Resources resources, @DimenRes int id) {
        float dimension = resources.getDimension(id);
        // getDimension returns pixels as a float, and the cast truncates, so 10.7 becomes 10.
        return (int) dimension;
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static boolean isCountrySupported(Context context) {
        // This needs an exact match of the full locale string; "de_AT" passes, while "de_CH"
        // passes only through the bare "de" entry if the locale string is just "de".
        return isSupportedLocale(context.getResources().getConfiguration().locale.toString());
    }

    public static boolean isSupportedLocale(String selectedLocale) {
        return supportedLocales.contains(selectedLocale);
    }

    public static boolean hasLocaleMatching(String defaultCode) {
        for(String supportedLocale : supportedLocales) {
            // This is a substring test: "AT" is true through "de_AT", and "de" is true through
            // several entries.
            if(supportedLocale.contains(defaultCode)) {
                return true;
            }
        }
        return false;
    }

}
