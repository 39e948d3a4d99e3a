/*
 * Static helpers that check connectivity and start intents to open an app's Play Store listing,
 * the developer page or a plain-text share. openDeveloperPage reads the shared ads configuration
 * and may overwrite the static brand name before it builds its URL.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.jallato.landscape.memorablephotoframes.adsconfig.AdsConfigBase;
import com.jallato.landscape.memorablephotoframes.pv1.R;

public class AppLinkHelper {

    /**
     * True only when the connectivity service exists and its active network is both available and
     * connected; with no active network it returns false.
     */
    public static boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null &&
               cm.getActiveNetworkInfo() != null &&
               cm.getActiveNetworkInfo().isAvailable() &&
               cm.getActiveNetworkInfo().isConnected();
    }

    public static void openStoreListing(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    /**
     * A non-empty GdcName on the first privacy-policy entry replaces AdsConfigBase.brandName for
     * the rest of the process; if the config, the list or the name is missing or empty, the
     * brandName already stored is used unchanged.
     */
    public static void openDeveloperPage(Activity activity) {
        if (SharedState.adsConfig != null &&
            SharedState.adsConfig.getPrivacyPolicies() != null &&
            SharedState.adsConfig.getPrivacyPolicies().size() != 0 &&
            !TextUtils.isEmpty(SharedState.adsConfig.getPrivacyPolicies().get(0).getGdcName()))
            AdsConfigBase.brandName = SharedState.adsConfig.getPrivacyPolicies().get(0).getGdcName();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + AdsConfigBase.brandName)));
    }

    public static void shareApp(Activity activity, String packageName) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: " + Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

        // The app name comes from the R.string.app_name resource, so the shared text follows the
        // resources chosen for the current configuration.
        share.putExtra(Intent.EXTRA_TEXT, "Hey!\n Try this small but powerful photo editing application and create some mesmerising photo with '" + activity.getResources().getString(R.string.app_name) + "' at\n https://play.google.com/store/apps/details?id=" + packageName);
        share.setType("text/plain");
        activity.startActivity(share);
    }

}
