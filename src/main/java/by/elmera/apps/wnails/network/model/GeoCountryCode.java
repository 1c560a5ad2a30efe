/*
 * Gson target for the geo response; only the country-code field is mapped, and Gson fills it.
 */
package by.elmera.apps.wnails.network.model;

import com.google.gson.annotations.SerializedName;

public class GeoCountryCode {

    @SerializedName("geoplugin_countryCode")
    private String code;

    private GeoCountryCode() {
    }

    public String getCode() {
        return code;
    }
}
