/*
 * Hands every caller the same lazily built Retrofit service, so all screens and background threads
 * share one client.
 */
package com.renmebex.verify.external.api;

import android.os.Handler;
import android.os.Looper;

import com.renmebex.verify.external.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ApiService on Constants.BASE_URL, or on the base URL that the Java system
 * property BASE_URL_PROPERTY names (runs here point it at the stub server). Enqueue callbacks are
 * delivered on the main looper, where the screens touch their views.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "renmebex.baseUrl";

    /**
     * Built on the first getService call and kept for the life of the process.
     */
    private static ApiService service;

    /**
     * Synchronized so a background caller and the main thread cannot each build a service. The
     * base URL property is read only during that first build, so it must be set before any call;
     * later changes have no effect.
     */
    public static synchronized ApiService getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, Constants.BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
