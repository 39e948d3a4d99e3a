/*
 * Reports network state in two ways. As a broadcast receiver, it reads the active network on each
 * delivered broadcast and tells the single static listener whether that network is connected or
 * connecting. isNetworkAvailable answers a stricter form of the question on demand through the
 * application context.
 */
package com.jallato.landscape.memorablephotoframes.pv1.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single static slot: setting it replaces any earlier listener, and null makes onReceive
     * skip the callback.
     */
    public static ConnectivityListener listener;

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assert cm != null;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (listener != null) {
            listener.onConnectivityChanged(isConnected);
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppController.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Stricter than onReceive: the network must be both available and fully connected, so
            // one that is still connecting counts as false here.
            return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        }
        return false;
    }
}
