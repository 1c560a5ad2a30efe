/*
 * App screens named in analytics. getValue supplies the lowercase parameter for card, buy and
 * share events, while other events use the constant name.
 */
package by.elmera.apps.wnails.analytics;

public enum Screen {
    ONBOARDING("onboarding"),
    PHOTO("photo"),
    DISCRETE_NAILS("discrete_nails"),
    FOUR_OPTIONS("fouroptions"),
    GIF("gif"),
    BOUNCE("bounce"),
    SHARE("share");

    private final String value;

    Screen(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
