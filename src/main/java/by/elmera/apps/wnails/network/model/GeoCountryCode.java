package by.elmera.apps.wnails.network.model;

import com.a.a.e_2;

public class GeoCountryCode {

    @e_2(a = "geoplugin_countryCode")
    private String code;

    /**
     * There is no public constructor, so app code cannot create instances directly.
     */
    private GeoCountryCode() {
    }

    public String getCode() {
        return code;
    }
}
