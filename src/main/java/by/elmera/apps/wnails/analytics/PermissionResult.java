/*
 * Permission request outcomes, with each value sent as the result parameter of permission events.
 */
package by.elmera.apps.wnails.analytics;

public enum PermissionResult {
    GRANTED("granted"), NOT_PERMITTED("not_permitted"), SETTINGS("settings");

    private final String value;

    PermissionResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
