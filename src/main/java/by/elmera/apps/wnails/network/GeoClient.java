/*
 * Wraps a Retrofit GeoApi in a singleton so every country-code lookup shares one OkHttp client and
 * one parsing setup. All setup happens in the constructor. fetchCountryCode only forwards the
 * Single, and no request is sent until that Single is subscribed.
 */
package by.elmera.apps.wnails.network;

import io.reactivex.Single;

import by.elmera.apps.wnails.network.model.GeoCountryCode;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GeoClient {

    private static GeoClient instance;
    private static final Object lock = new Object();

    public static GeoClient getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GeoClient();
                }
            }
        }
        return instance;
    }

    private final GeoApi api;

    /**
     * The client is built once, through the singleton, so the 10 and 15 second limits apply to
     * every request it makes. The system property wnails.geo.url points it at another geo service.
     */
    private GeoClient() {
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        // Gson maps the JSON body onto GeoCountryCode, and the RxJava2 adapter lets GeoApi declare
        // a Single return type.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("wnails.geo.url", "http://www.geoplugin.net"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(GeoApi.class);
    }


    public Single<GeoCountryCode> fetchCountryCode() {
       // Each subscription to the returned Single sends its own request.
       return api.fetchCountryCode();
    }

}
