// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd: no ad ever loads.
// Loading, and showing, post "no fill" to the listener on the main Looper, as the SDK answers.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        postError();
    }

    // Nothing loaded, so nothing is shown.
    public boolean show() {
        postError();
        return false;
    }

    private void postError() {
        final InterstitialAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, AdError.NO_FILL));
        }
    }
}
