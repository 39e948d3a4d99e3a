// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize: the banner sizes named.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    RECTANGLE_HEIGHT_250
}
