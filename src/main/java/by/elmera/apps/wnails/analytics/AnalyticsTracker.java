/*
 * Sends named events with optional Bundle parameters to both Firebase Analytics and Facebook App
 * Events through logEvent, which every other log method ends in. init must run once before
 * getInstance, which otherwise throws. The tracker also keeps per-process counters of photo, color
 * and palette actions. Those counters are never reset and are reported only inside share events.
 * Enum parameters come from getValue in most events, but screen, photo, color and palette events
 * use the constant name.
 */
package by.elmera.apps.wnails.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private static final Object lock = new Object();

    private static AnalyticsTracker instance;

    private final FirebaseAnalytics analytics;
    private final AppEventsLogger facebookLogger;

    private int photoTakingCount;
    private int colorChangeCount;
    private int paletteChangeCount;

    /**
     * Only the first call builds the tracker; later calls, even with another context, do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call init() first");
        }
        return instance;
    }

    private AnalyticsTracker(Context context) {
        // Both SDK handles are built from the application context, so an Activity passed in is not
        // kept by the singleton.
        context = context.getApplicationContext();
        analytics = FirebaseAnalytics.getInstance(context);
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void logScreenBegin(Activity activity, Screen screen) {
        // String concatenation uses the enum's default toString, so Screen.PHOTO yields the event
        // name PHOTO_screen_begin.
        String eventName = screen + "_screen_begin";
        analytics.setCurrentScreen(activity, screen.name(), null);
        logEvent(eventName, null);
    }

    public void logScreenEnd(Activity activity, Screen screen) {
        String eventName = screen + "_screen_end";
        // Passing null as the screen name clears the current screen in Firebase.
        analytics.setCurrentScreen(activity, null, null);
        logEvent(eventName, null);
    }

    public void logPhotoTaking(PhotoSource source, Screen screen, boolean front) {
        // Counted even though the event itself is sent right after; the total only surfaces later
        // in logShare.
        photoTakingCount++;

        Bundle params = new Bundle();
        params.putString("source_type", source.name());
        params.putString("screen", screen.name());
        params.putString("camera_position", front ? "front" : "back");
        logEvent("photo_taking_action", params);
    }

    public void logColorChange(Screen screen, int index) {
        colorChangeCount++;
        logEvent("color_change", screenBundle(screen, index));
    }

    public void logPaletteChange(Screen screen, int index) {
        paletteChangeCount++;
        logEvent("palette_change", screenBundle(screen, index));
    }

    /**
     * Shared by the color and palette events, which differ only in event name and counter.
     */
    private Bundle screenBundle(Screen screen, int index) {
        Bundle params = new Bundle();
        params.putString("screen", screen.name());
        params.putInt("content_part_index", index);
        return params;
    }

    public void logPolishCard(String polishName, String brandName, String colorId, int colorIndex, ContentType contentType, Screen screen) {
        Bundle params = new Bundle();
        params.putString("polish_name", polishName);
        params.putString("brand_name", brandName);
        params.putString("color_id", colorId);
        params.putInt("color_index", colorIndex);
        params.putString("content_type", contentType.getValue());
        params.putString("screen", screen.getValue());

        logEvent("open_polish_card", params);
    }

    public void logPolishBuy(String polishName, String brandName, String colorId, int colorIndex, ContentType contentType, Screen screen) {
        Bundle params = new Bundle();
        params.putString("polish_name", polishName);
        params.putString("brand_name", brandName);
        params.putString("color_id", colorId);
        params.putInt("color_index", colorIndex);
        params.putString("content_type", contentType.getValue());
        params.putString("screen", screen.getValue());

        logEvent("polish_buy", params);
    }

    public void logShare(ShareMedia shareMedia, String colorId, int colorIndex, ContentType contentType, Screen screen, boolean succeeded) {
        Bundle params = new Bundle();
        params.putString("share_media", shareMedia.getValue());
        params.putString("color_id", colorId);
        params.putInt("color_index", colorIndex);
        params.putString("content_type", contentType.getValue());
        params.putString("screen", screen.getValue());
        // The three counters are cumulative since process start, so each share reports all actions
        // taken before it, not just those since the previous share.
        params.putInt("colors_change_count", colorChangeCount);
        params.putInt("palette_change_count", paletteChangeCount);
        params.putInt("photo_taking_actions_count", photoTakingCount);
        params.putBoolean("succeeded_b", succeeded);

        logEvent("share", params);
    }

    public void logPermission(PermissionResource originalResource, PermissionResult result) {
        Bundle params = new Bundle();
        params.putString("resource", originalResource.getValue());
        params.putString("result", result.getValue());

        logEvent("permission", params);
    }

    public void logCameraPosition(boolean front) {
        Bundle params = new Bundle();
        params.putBoolean("to_front_b", front);

        logEvent("change_camera_position", params);
    }

    public void logFlashState(boolean enabled) {
        Bundle params = new Bundle();
        params.putBoolean("on_b", enabled);

        logEvent("change_flash_state", params);
    }

    /**
     * params may be null, as the screen begin and end events pass; the same name and Bundle go to
     * both backends.
     */
    public void logEvent(String name, Bundle params) {
        analytics.logEvent(name, params);
        facebookLogger.logEvent(name, params);
    }
}
