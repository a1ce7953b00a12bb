/*
 * Hands out one shared Retrofit instance, built on first use with Gson conversion and an OkHttp
 * client whose connect, read and write timeouts are 60 seconds each.
 */
package com.galleto.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static Retrofit retrofit = null;
    private static OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .build();

    public static Retrofit getRetrofit() {
        // The base URL comes from the api.url system property when it is set, and otherwise from
        // the default given here.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", "https://api.company.example/api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build();
        }
        return retrofit;
    }
}
