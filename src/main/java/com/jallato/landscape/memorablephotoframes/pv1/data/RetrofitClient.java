package com.jallato.landscape.memorablephotoframes.pv1.data;

import e.m;

public class RetrofitClient {
    private static m client;

    public static m getClient() {
        if (client == null) {
            client = new m.a_2().a("http://api.example/").a(e.a.a.a_2.a()).a();
        }
        return client;
    }
}
