// Stand-in for Facebook Audience Network's com.facebook.ads.AdError: the error a listener hears
// (here always "no fill", as no ad ever loads).
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
