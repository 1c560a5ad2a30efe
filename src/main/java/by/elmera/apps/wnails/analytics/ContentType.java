/*
 * Content kinds whose lowercase value is sent as the content_type analytics parameter.
 */
package by.elmera.apps.wnails.analytics;

public enum ContentType {
    VIDEO("video"), PHOTO("photo");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
