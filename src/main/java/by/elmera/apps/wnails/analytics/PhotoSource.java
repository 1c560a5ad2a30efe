/*
 * Photo origins logged as source_type, which AnalyticsTracker fills from the constant name.
 */
package by.elmera.apps.wnails.analytics;

public enum PhotoSource {
    CAMERA("camera"), GALLERY("gallery");

    private final String value;

    PhotoSource(String value) {
        this.value = value;
    }
}
