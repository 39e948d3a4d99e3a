/*
 * Shows two kinds of alert dialog: a one-button notice built from string resources, and a Yes/No
 * confirmation whose custom layout carries an ad when the device is online. The static
 * nativeAdEnabled flag, shared by every confirmation dialog, alternates the ad format. A native ad
 * is tried first, a native failure switches the next dialog to a rectangle banner, and any banner
 * result switches back. Button presses dismiss the dialog and then forward to the caller's
 * DialogListener.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;

public class DialogHelper {
    /**
     * Starts true, so the first online dialog requests a native ad; the ad callbacks change it,
     * which affects the next dialog's format, not the current one.
     */
    private static boolean nativeAdEnabled = true;

    /**
     * Prefixes text to both the no_data title and the no_data message, and forwards each of the
     * three callbacks to listener, which must be non-null by the time a button is pressed.
     */
    public static void showNoDataDialog(Context context, String text, AlertDialogHelper.DialogListener listener) {
        new AlertDialogHelper(context)
                .showConfirmDialog(text + context.getResources().getString(R.string.no_data_title), text + context.getResources().getString(R.string.no_data_msg), "Ok",
                        true,
                        new AlertDialogHelper.DialogListener() {

                            @Override
                            public void onPositive() {
                                listener.onPositive();
                            }

                            @Override
                            public void onNegative() {
                                listener.onNegative();
                            }

                            @Override
                            public void onNeutral() {
                                listener.onNeutral();
                            }
                        });
    }

    // Yes/No dialog with an ad shown in its body when the network is available
    public static void showConfirmDialog(final Activity activity, String message, AlertDialogHelper.DialogListener onConfirmClicked) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        Dialog alertDialog;

        final RelativeLayout adContainer;

        LayoutInflater inflater = activity.getLayoutInflater();
        // layout for dialog
        View view = inflater.inflate(R.layout.confirm_get_data, null);

        // Hidden by default, so no empty ad area shows when offline or after a failed load.
        adContainer = view.findViewById(R.id.adView);
        adContainer.setVisibility(View.GONE);

        if (ConnectivityReceiver.isNetworkAvailable()) {
            adContainer.setVisibility(View.VISIBLE);
            if (nativeAdEnabled) {
                AdManager.getInstance(activity).loadNativeAd(activity,
                        adContainer, new NativeAdListener() {

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // A failed native load makes the next dialog use a banner; this
                                // dialog only hides its container.
                                nativeAdEnabled = false;
                                try {
                                    adContainer.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }

                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }
                        });
            } else {
                // The banner view goes into the container at once, before it loads; both success
                // and error re-enable native ads for the next dialog.
                com.facebook.ads.AdView adView = AdManager.getInstance(activity).loadRectangleBannerAd(activity, new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        nativeAdEnabled = true;
                        try {
                            adContainer.setVisibility(View.GONE);
                        } catch (Exception ee) {

                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        nativeAdEnabled = true;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adContainer.addView(adView);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        alertDialogBuilder.setTitle(message);
        alertDialogBuilder.setView(view);
        // Each handler dismisses the dialog before calling the listener, so this dialog is gone
        // before listener code runs.
        alertDialogBuilder.setPositiveButton("Yes", (dialog, which) -> onYesClicked(onConfirmClicked, dialog, which));
        alertDialogBuilder.setNegativeButton("No", (dialog, which) -> onNoClicked(onConfirmClicked, dialog, which));

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    private static void onYesClicked(AlertDialogHelper.DialogListener onConfirmClicked, DialogInterface dialog, int which) {
        dialog.dismiss();
        onConfirmClicked.onPositive();
    }

    private static void onNoClicked(AlertDialogHelper.DialogListener onConfirmClicked, DialogInterface dialog, int which) {
        dialog.dismiss();
        onConfirmClicked.onNegative();
    }
}
