/*
 * Share destinations; the value goes into share_media, with SHARE_TO sent as activity.
 */
package by.elmera.apps.wnails.analytics;

public enum ShareMedia {
    SHARE_TO("activity"), INSTAGRAM("instagram"), GALLERY("gallery");

    private final String value;

    ShareMedia(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
