package com.jallato.landscape.memorablephotoframes.pv1.data;

import c.ad;

import com.google.gson.m;

import e.b.c_2;
import e.b.e_2;
import e.b.f;
import e.b.o;
import e.b.x;

public interface AppsApi {
    @f(a = "appServices/getAppsHub.php")
    e.b_2<ad> getAppsHub();
    @e_2
    @o(a = "appServices/getPackageAds.php")
    e.b_2<ad> postPackageAds(@c_2(a = "pkgname") String packageName);

    @o
    e.b_2<ad> postUrl(@x String url, @e.b.a_2 m body);

    @f
    e.b_2<ad> getUrl(@x String url);
}
