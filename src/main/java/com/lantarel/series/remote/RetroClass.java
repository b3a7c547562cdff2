package com.lantarel.series.remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClass {

    /**
     * The API of the portal at host (e.g. http://portal:8080), read with Gson. Callbacks run on the
     * main thread, as the callers expect (Retrofit picks that by itself only on a Dalvik VM).
     */
    public static APIService getAPIService(String host) {
        return new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(APIService.class);
    }
}
