/*
 * Wraps Firebase Remote Config to choose which polish store's palette set the app shows.
 * Construction applies defaults from an XML resource, starts a fetch with a one-hour cache expiry,
 * and activates fetched values on a background thread only if the fetch succeeds. A remote value
 * is either a plain store name or JSON mapping store names to weights, from which one store is
 * drawn deterministically per installation. The first resolved value is cached in memory for the
 * instance's life, so a later activation does not change it. getInstance returns null until init
 * has run.
 */
package by.elmera.apps.wnails.analytics;

import android.content.Context;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.util.InstallationId;
import by.elmera.apps.wnails.util.LocaleUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaletteConfig {

    /**
     * Each key pairs a remote config name with the fallback returned when JSON parsing fails or no
     * weighted variant is chosen.
     */
    public enum ConfigKey {
        POLISH_SET("polish_store", "aliexpress");

        private final String configKey;
        private final String fallbackValue;

        ConfigKey(String configKey, String fallbackValue) {
            this.configKey = configKey;
            this.fallbackValue = fallbackValue;
        }
    }

    private static PaletteConfig instance;

    private final FirebaseRemoteConfig remoteConfig;
    private final Map<ConfigKey, String> cache = new HashMap<>();

    public static void init() {
        instance = new PaletteConfig();
    }

    public static PaletteConfig getInstance() {
        return instance;
    }

    private PaletteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(settings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        // Values cached within the last 3600 seconds are reused instead of fetching; each fetch
        // gets its own new single-thread executor.
        remoteConfig.fetch(3600L)
                .addOnCompleteListener(Executors.newSingleThreadExecutor(), task -> {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                });
    }

    /**
     * The first call resolves and stores the value; later calls return the stored value through
     * resolveValue's cache check.
     */
    private String getCachedValue(ConfigKey key, Context context) {
        String value = resolveValue(key, context);
        cache.put(key, value);
        return value;
    }

    // A JSON value maps variants to weights; the pick is stable per installation.
    private String resolveValue(ConfigKey key, Context context) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        String value = remoteConfig.getValue(key.configKey).asString();
        // Anything not starting with a brace is returned as is, without weighting.
        if (value.charAt(0) != '{') {
            return value;
        }

        try {
            // For POLISH_SET the expected shape is a v1 object holding per-country objects and a
            // default object, each mapping store names to numeric weights.
            JSONObject json = new JSONObject(value)
                    .getJSONObject("v1");
            if (key == ConfigKey.POLISH_SET) {
                String countryCode = LocaleUtils.getCountryCode(context);
                // A country with no entry uses default; if default is also missing, the
                // JSONException path returns the fallback.
                json = json.has(countryCode)
                        ? json.getJSONObject(countryCode)
                        : json.getJSONObject("default");
            }
            // Seeding Random from the installation id plus key name gives the same draw on every
            // launch for one installation, while different installations spread across variants.
            String seed = InstallationId.getInstallationId(context) + key.configKey;

            double random = new Random(seed.hashCode()).nextDouble();

            JSONArray arr = json.names();
            // The first pass totals the weights so that the second pass can turn running sums into
            // cumulative fractions.
            double sum = 0;
            for (int i = 0; i < arr.length(); i++) {
                double cnt = json.getDouble(arr.getString(i));
                sum += cnt;
            }

            // Example: weights aliexpress 3 and amazon 1 give sum 4 and limits 0.75 then 1.0, so a
            // draw of 0.6 picks aliexpress and 0.8 picks amazon.
            double currentLimit = 0;
            for (int i = 0; i < arr.length(); i++) {
                double cnt = json.getDouble(arr.getString(i));
                currentLimit += cnt;
                double perc = currentLimit / sum;
                if (random <= perc) {
                    return arr.getString(i);
                }
            }
        } catch (JSONException e) {
            return key.fallbackValue;
        }

        // Reached when no limit covers the draw, as when all weights are zero: 0/0 is NaN, and
        // every comparison with NaN is false.
        return key.fallbackValue;
    }

    public PalettesStorage.PaletteSet getPaletteSet(Context context) {
        String paletteName = getCachedValue(ConfigKey.POLISH_SET, context);
        // Only these two store names map to palette sets; any other resolved string throws.
        switch (paletteName) {
            case "aliexpress":
                return PalettesStorage.PaletteSet.ALI;
            case "amazon":
                return PalettesStorage.PaletteSet.AMAZON;
            default:
                throw new IllegalArgumentException("unknown palette");
        }
    }
}
