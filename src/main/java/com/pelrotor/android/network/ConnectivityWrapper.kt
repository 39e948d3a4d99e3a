/*
 * Holds an Android Context as a read-only property and declares nothing else.
 */
package com.pelrotor.android.network

import android.content.Context

class ConnectivityWrapper(val context: Context)
