package by.elmera.apps.wnails.network;

import b.b.k;

import by.elmera.apps.wnails.network.model.GeoCountryCode;

import e.c.f_2;

public interface GeoApi {

    /**
     * This path is resolved against the base URL set in GeoClient.
     */
    @f_2(a = "json.gp")
    k<GeoCountryCode> fetchCountryCode();

}
