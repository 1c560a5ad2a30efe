package by.elmera.apps.wnails.network;

import b.b.k;

import by.elmera.apps.wnails.network.model.GeoCountryCode;

import e.a.a.h;
import e.n;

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
     * every request it makes.
     */
    private GeoClient() {
        OkHttpClient httpClient = new OkHttpClient().z()
                .a(10, TimeUnit.SECONDS)
                .b(15, TimeUnit.SECONDS)
                .a();

        api = new n.a_2()
                .a("http://www.geoplugin.net")
                .a(e.b.a.a_2.a())
                .a(h.a())
                .a(httpClient)
                .a()
                .a(GeoApi.class);
    }


    public k<GeoCountryCode> fetchCountryCode() {
       // Delegates straight to the API. No result is kept here.
       return api.fetchCountryCode();
    }

}
