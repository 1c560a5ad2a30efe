/*
 * Retrofit interface: one GET of json.gp, relative to the client's base URL, parsed into
 * GeoCountryCode.
 */
package by.elmera.apps.wnails.network;

import io.reactivex.Single;

import by.elmera.apps.wnails.network.model.GeoCountryCode;

import retrofit2.http.GET;

public interface GeoApi {

    @GET("json.gp")
    Single<GeoCountryCode> fetchCountryCode();

}
