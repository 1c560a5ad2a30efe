/*
 * Resources whose permission outcome is logged, with each value sent as the resource parameter.
 */
package by.elmera.apps.wnails.analytics;

public enum PermissionResource {
    CAMERA("camera"), GALLERY("gallery");

    private final String value;

    PermissionResource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
