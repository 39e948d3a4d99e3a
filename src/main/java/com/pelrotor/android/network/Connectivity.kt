/*
 * Context extensions that look up the system connectivity service or wrap this context in a
 * ConnectivityWrapper.
 */
package com.pelrotor.android.network

import android.content.Context
import android.net.ConnectivityManager

fun Context.getConnectivityManager(): ConnectivityManager {
    // The non-null cast throws if the service lookup returns null.
    return getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}

fun Context.getConnectivityWrapper(): ConnectivityWrapper {
    return ConnectivityWrapper(this)
}
