/*
 * Wraps the Facebook Audience Network and StartApp ad SDKs behind one object that screens call to
 * load and show ads. Most Facebook loaders create an ad with a fixed placement ID, attach a
 * listener that forwards each callback to the caller's listener, start loading and return the ad
 * so the caller can place or show it. The two native loaders return nothing; when loading finishes
 * they inflate a layout into the caller's ViewGroup, fill it from the ad and register the
 * clickable views themselves. The StartApp methods set up the SDK and build a banner, a
 * full-screen ad or the splash screen. getInstance keeps one shared AdManager and, on its first
 * call only, starts loading a shared static interstitial.
 */
package com.jallato.landscape.memorablephotoframes.adsconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's static-field-leak warning is suppressed because the static fields hold objects created
 * from an Activity, such as the interstitial built in getInstance.
 */
@SuppressLint("StaticFieldLeak")
public class AdManager extends AdsConfigBase {

    /**
     * Lazily created singleton, set by the first getInstance call and never reset.
     */
    private static AdManager instance;
    /**
     * Interstitial created and loaded once alongside the singleton; it keeps the Activity passed
     * to that first call.
     */
    private static InterstitialAd interstitialAd;
    public static int adIndex1 = 0;
    public static int adIndex2 = 0;
    public static int adIndex3 = 0;
    public static int fullScreenAdIndex = 0;
    public static int adIndex5 = 0;
    public static int adIndex6 = 0;
    public static int houseAdIndex = 0;

    /**
     * Only the first call uses the Activity, to build the shared interstitial; later calls ignore
     * their argument and return the same instance. The null check is not synchronized, so it
     * relies on calls coming from one thread, such as the UI thread.
     */
    public static AdManager getInstance(Activity context) {
        if (instance == null) {
            instance = new AdManager();
            interstitialAd = new InterstitialAd(context, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
            interstitialAd.loadAd();
        }
        return instance;
    }

    /**
     * Returns a new, independent interstitial on each call, with loading already started; it can
     * be shown only after its onAdLoaded callback, which setInterstitialListener can report.
     */
    public InterstitialAd loadInterstitialAd(Activity context) {
        InterstitialAd interstitialAd = new InterstitialAd(context, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
        return interstitialAd;
    }

    /**
     * Installs a wrapper listener on the given interstitial and returns that same ad, so a call
     * can be chained onto loadInterstitialAd.
     */
    public InterstitialAd setInterstitialListener(final InterstitialAd interstitialAd, final InterstitialAdListener listener) {
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onError(ad, error);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                listener.onInterstitialDisplayed(ad);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloading on dismiss lets the same InterstitialAd object be shown again later.
                // The reload starts before the caller's dismiss callback runs, so the callback
                // sees a new load already in progress.
                interstitialAd.loadAd();
                listener.onInterstitialDismissed(ad);
            }
        });
        return interstitialAd;
    }

    /**
     * Builds a standard banner 50dp high. Loading starts right away, before the caller adds the
     * returned view to a layout; the caller's listener gets error, load, click and impression
     * callbacks.
     */
    public AdView loadBannerAd(final Context context, final AdListener listener){
        AdView bannerAdView = new AdView(context, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onError(ad, error);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {

                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                listener.onLoggingImpression(ad);
            }
        });
        bannerAdView.loadAd();
        return bannerAdView;
    }

    /**
     * Same flow as loadBannerAd, but for the 250dp-high rectangle placement.
     */
    public AdView loadRectangleBannerAd(final Context context, final AdListener listener){
        AdView bannerAdView = new AdView(context, "YOUR_FB_RECTANGLE_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onError(ad, error);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {

                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                listener.onLoggingImpression(ad);
            }
        });
        bannerAdView.loadAd();
        return bannerAdView;
    }

    /**
     * The native ad is not returned: the result appears only as a child view added to nativeAdView
     * once loading finishes. Exceptions thrown by the caller's listener or while binding the
     * layout are caught and dropped, so a layout missing one of the looked-up IDs leaves the ad
     * unbound with no error reported.
     */
    public void loadNativeAd(final Context context, final ViewGroup nativeAdView, final NativeAdListener listener) {
        final NativeAd nativeAd = new NativeAd(context, "YOUR_FB_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                try {

                    listener.onError(ad, error);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {

                    if (nativeAd != ad) {

                        listener.onAdLoaded(ad);
                    }
                    // Releases any earlier view registration for this ad before the new layout is
                    // registered below.
                    nativeAd.unregisterView();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View adView = inflater.inflate(R.layout.native_ad_unit, nativeAdView, false);
                    nativeAdView.addView(adView);
                    nativeAdView.setVisibility(View.VISIBLE);
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    // The AdChoices view is inserted at index 0, so it comes before any other
                    // children of the container.
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE
                            : View.INVISIBLE);
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    // Only the icon, media view and call-to-action button respond to taps; title,
                    // body and social-context text do not.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);
                    // Registers the whole container, with the media view and icon given separately
                    // so the SDK can fill them with the ad's image and icon.
                    nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
                    listener.onAdLoaded(ad);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Follows the same flow as loadNativeAd, using the smaller native_banner_ad_unit layout, which
     * has no media view or body text.
     */
    public void loadNativeBannerAd(final Context context, final ViewGroup nativeAdView, final NativeAdListener listener) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, "YOUR_FB_NATIVE_BANNER_PLACEMENT_ID");
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                try {

                    listener.onError(ad, error);
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {

                    if (nativeBannerAd != ad) {

                        listener.onAdLoaded(ad);
                    }
                    nativeBannerAd.unregisterView();
                    // The third argument false inflates with the container's layout params but
                    // without attaching; the explicit addView on the next line does the attaching.
                    View adView = LayoutInflater.from(context).inflate(R.layout.native_banner_ad_unit, nativeAdView, false);
                    nativeAdView.addView(adView);
                    nativeAdView.setVisibility(View.VISIBLE);
                    RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeBannerAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                    nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                    nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                    sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                    // Here the title and call-to-action button are the tap targets, unlike
                    // loadNativeAd, which uses icon, media and button.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Registration is on the inflated unit, not on the outer container as in
                    // loadNativeAd.
                    nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
                    listener.onAdLoaded(ad);
                } catch (Exception ignored) {

                }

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
        nativeBannerAd.loadAd();
    }

    /**
     * Passes the StartApp developer and app IDs to the SDK.
     */
    public void initStartAppSdk(Activity activity){
        StartAppSDK.init(activity, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
    }

    /**
     * Returns a StartApp banner whose listener callbacks are all empty; the caller must add the
     * view to a layout, and load success or failure is not reported back.
     */
    public Banner createStartAppBanner(Activity activity){
        return new Banner(activity, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {

            }

            @Override
            public void onFailedToReceiveAd(View view) {

            }

            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Builds a new StartAppAd on each call and shows it straight after requesting the load,
     * reporting display events through the wrapper below.
     */
    public void showStartAppAd(Activity activity, StartAppAd.AdMode adMode ,AdDisplayListener listener){
        StartAppAd startappAd = new StartAppAd(activity);
        // Forwards each display callback to the caller's listener, which must not be null.
        final AdDisplayListener displayListener = new AdDisplayListener() {
            @Override
            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                listener.adHidden(ad);
            }

            @Override
            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                listener.adDisplayed(ad);
            }

            @Override
            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                listener.adNotDisplayed(ad);
            }

            @Override
            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                listener.adClicked(ad);
            }
        };
        // FULLPAGE, OFFERWALL, AUTOMATIC and VIDEO each load their own mode; any other AdMode
        // value falls to default and loads FULLPAGE.
        switch (adMode){
            case FULLPAGE:
                startappAd.loadAd(StartAppAd.AdMode.FULLPAGE);
                startappAd.showAd(displayListener);
                break;
            case OFFERWALL:
                startappAd.loadAd(StartAppAd.AdMode.OFFERWALL);
                startappAd.showAd(displayListener);
                break;
            case AUTOMATIC:
                startappAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                startappAd.showAd(displayListener);
                break;
            case VIDEO:
                startappAd.loadAd(StartAppAd.AdMode.VIDEO);
                startappAd.showAd(displayListener);
                break;
            default:
                startappAd.loadAd(StartAppAd.AdMode.FULLPAGE);
                startappAd.showAd(displayListener);
                break;
        }
    }

    /**
     * Shows the StartApp splash using the app's own activity_splash layout as the splash screen,
     * which is why the theme is USER_DEFINED.
     */
    public void showSplashAd(Activity activity, Bundle savedInstanceState) {
        StartAppAd.showSplash(activity, savedInstanceState, new SplashConfig()
                .setTheme(SplashConfig.Theme.USER_DEFINED)
                .setCustomScreen(R.layout.activity_splash)
        );
    }
}
