/*
 * Builds one shared Retrofit instance with a Gson converter on the first request and hands back
 * that same instance on every later call.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data;

import retrofit2.Retrofit;

public class RetrofitClient {
    private static Retrofit client;

    public static Retrofit getClient() {
        if (client == null) {
            client = new Retrofit.Builder().baseUrl("http://api.example/").addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
        }
        return client;
    }
}
