/*
 * Declares the Retrofit endpoints the app calls: two fixed paths resolved against the client's
 * base URL, and two calls whose @Url argument supplies the whole address. Every call returns the
 * raw response body unparsed.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data;

import okhttp3.ResponseBody;

import com.google.gson.JsonObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AppsApi {
    @GET("appServices/getAppsHub.php")
    retrofit2.Call<ResponseBody> getAppsHub();
    @FormUrlEncoded
    @POST("appServices/getPackageAds.php")
    retrofit2.Call<ResponseBody> postPackageAds(@Field("pkgname") String packageName);

    /**
     * The JsonObject body goes through the Retrofit instance's converter, which is Gson when built
     * by RetrofitClient.
     */
    @POST
    retrofit2.Call<ResponseBody> postUrl(@Url String url, @retrofit2.http.Body JsonObject body);

    @GET
    retrofit2.Call<ResponseBody> getUrl(@Url String url);
}
