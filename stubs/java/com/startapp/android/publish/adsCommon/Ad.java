// Stand-in for StartApp's com.startapp.android.publish.adsCommon.Ad: the ad handed to listeners.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
