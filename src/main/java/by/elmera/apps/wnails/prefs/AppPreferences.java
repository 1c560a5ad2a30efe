/*
 * Stores the GDPR consent choice and the chosen palette set as private shared preferences. The
 * palette getter falls back to a default from PaletteConfig and repairs a stale stored value.
 */
package by.elmera.apps.wnails.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import by.elmera.apps.wnails.analytics.PaletteConfig;
import by.elmera.apps.wnails.image.PalettesStorage.PaletteSet;

public class AppPreferences {

    private final SharedPreferences preferences;

    /**
     * Each call builds a new object, but every instance reads and writes the same "app_prefs"
     * file.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public AppPreferences(Context context) {
        // The application context is used, so the object keeps no reference to the context passed
        // in.
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public void setGdprAccepted(boolean isEnabled) {
        preferences.edit().putBoolean("key.gdpr.accepted", isEnabled).apply();
    }

    public boolean isGdprAccepted() {
        return preferences.getBoolean("key.gdpr.accepted", false);
    }

    /**
     * This tells "never asked" apart from an explicit refusal, which isGdprAccepted reports as
     * false in both cases.
     */
    public boolean hasGdprDecision() {
        return preferences.contains("key.gdpr.accepted");
    }

    public PaletteSet getPalette(Context context) {
        PaletteSet defaultValue = PaletteConfig.getInstance().getPaletteSet(context);
        // The default's name is used only when nothing is stored yet.
        final String setName = preferences.getString("key.palette", defaultValue.name());
        try {
            return PaletteSet.valueOf(setName);
        } catch (IllegalArgumentException e) {
            // A stored name that matches no PaletteSet constant is overwritten with the default,
            // so the error is not hit again on later reads.
            setPalette(defaultValue);
            return defaultValue;
        }
    }

    public void setPalette(PaletteSet paletteSet) {
        preferences.edit().putString("key.palette", paletteSet.name()).apply();
    }

}
