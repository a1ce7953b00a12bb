package com.galleto.api;

import b.w;

import d.m;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static m retrofit = null;
    /**
     * Shared by every instance built below; each of the three settings is 60 seconds.
     */
    private static w httpClient = new w().ry()
            .b(60L, TimeUnit.SECONDS)
            .d(60L, TimeUnit.SECONDS)
            .c(60L, TimeUnit.SECONDS)
            .rB();

    /**
     * Built on the first call, then the same instance is returned to every later caller.
     */
    public static m getRetrofit() {
        if (retrofit == null) {
            retrofit = new m.a_2()
                    .aQ("https://api.company.example/api/")
                    .a(d.a.a.a_2.uR())
                    .b(httpClient)
                    .uN();
        }
        return retrofit;
    }
}
