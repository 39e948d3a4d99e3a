/*
 * Runs the start screen. It loads a remote ad configuration, falling back to a copy cached on
 * disk, and uses it to fill a rotating banner, a horizontal top list and a three-column bottom
 * grid. It also checks a version endpoint. When the start view is tapped, it walks a chain of ads
 * that always ends in FirstActivity. The parsed configuration is kept in SharedState, where
 * onBackPressed and other screens read it, and the banner rotation index is kept in
 * AdManager.houseAdIndex. Network callbacks and the two inner adapters reach the activity through the
 * static activity field, and the update flag set by fetchVersion is only forwarded if its response
 * arrives before the user taps start.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.VersionResponse;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.PermissionHelper;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import retrofit2.Callback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

/**
 * The lint suppression covers the static activity field and the inner adapter classes that hold a
 * Context.
 */
@SuppressLint("StaticFieldLeak")
public class StartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used by the network callbacks, the adapters and every AdManager
     * call; it keeps pointing at the last created instance until another onCreate replaces it.
     */
    public static Activity activity;
    /**
     * Container of the horizontal top list; it stays hidden until applyAdConfig finds slider
     * banners.
     */
    private LinearLayout adTopLayout;
    private RecyclerView adTopRecycler;

    /**
     * Container of the bottom grid; it stays hidden until applyAdConfig finds adv entries.
     */
    private LinearLayout adBottomLayout;
    private RecyclerView adBottomRecycler;

    /**
     * Container of the rotating banner; it is animated for the life of the activity and hidden
     * whenever no banner image can be shown.
     */
    private RelativeLayout adLayout;
    private ImageView adImage;
    /**
     * Built once in onCreate and reused by every image load in this activity, including those in
     * the adapters.
     */
    private DisplayImageOptions imageOptions;
    private Gson gson;
    private DatabaseHelper dbHelper;
    /**
     * Opened in onResume and closed in onPause, so it is only open while the activity is in the
     * foreground.
     */
    private SQLiteDatabase database;
    private ProgressBar progressBar;
    /**
     * Set only by fetchVersion and passed on to FirstActivity as the isUpdateAvailable extra.
     */
    private boolean updateAvailable;
    /**
     * Overwritten with 10 in onCreate before any version check runs; fetchVersion compares the
     * server's first version code against it.
     */
    private int currentVersionCode = 1;
    /**
     * Entry chosen by loadAdBanner; the promo dialog and its click handlers read it, and it stays
     * null when no ad list was available.
     */
    private AdsConfig.AdsDetail currentAd;
    private Dialog promoDialog;
    /**
     * Reloaded in every onStart and shown by showAd.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // A thread policy that permits everything and a default VM policy are installed before any
        // other work, so StrictMode does not report the file and database work this activity does
        // on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Published before the AdManager calls, because those calls and every later callback use
        // the static field.
        activity = this;
        // The StartApp SDK is initialised before the splash ad is requested through the same
        // AdManager instance.
        AdManager.getInstance(this).initStartAppSdk(activity);
        AdManager.getInstance(this).showSplashAd(activity, savedInstanceState);

        dbHelper = new DatabaseHelper(this);
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // The callback is empty, so startup does not wait on the permission result.
        PermissionHelper.checkStoragePermission(activity, () -> {

        });

        // The variable names are the reverse of the animation resources they load, so go by
        // the resources. The two listeners below start each other's animation when one ends,
        // so the banner container alternates between them without end, beginning with the
        // zoom_in resource.
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        adLayout = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        adLayout.startAnimation(zoomOut);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Assigned before checkForUpdates, which shows the progress bar as soon as the request
        // starts.
        progressBar = findViewById(R.id.progressBar);
        // A server version code of 11 or more marks an update against this value; 10 or less
        // does not.
        currentVersionCode = 10;
        gson = new Gson();

        // Its callback touches only progressBar and updateAvailable, so it does not depend on
        // the ad views set up below.
        checkForUpdates();
        findViewById(R.id.layoutStart).setOnClickListener(this);
        adBottomLayout = findViewById(R.id.layoutAdBottom);
        adTopLayout = findViewById(R.id.layoutAdTop);
        adTopRecycler = findViewById(R.id.recyclerViewAdTop);
        adTopRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
        adBottomRecycler = findViewById(R.id.recyclerViewAdBottom);
        // The bottom ads are laid out three per row.
        adBottomRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        // Each recycler gets its own listener instance configured with setThreshold(5), and any failure
        // while attaching them is ignored so that the rest of the setup continues.
        try {
            RecyclerScrollListener topScrollListener = new RecyclerScrollListener();
            topScrollListener.setThreshold(5);
            adTopRecycler.addOnScrollListener(topScrollListener);

            RecyclerScrollListener bottomScrollListener = new RecyclerScrollListener();
            bottomScrollListener.setThreshold(5);
            adBottomRecycler.addOnScrollListener(bottomScrollListener);
        } catch (Exception ignored) {
        }
        // Both lists start hidden; only applyAdConfig makes them visible.
        adTopLayout.setVisibility(View.GONE);
        adBottomLayout.setVisibility(View.GONE);

        AppsApi service = RetrofitClient.getClient().create(AppsApi.class);

        // Without a connection, the configuration cached by the last successful fetch is used
        // directly.
        if (ConnectivityReceiver.isNetworkAvailable()) {
            // The request carries this app's package name.
            retrofit2.Call<ResponseBody> call = service.postPackageAds(activity.getPackageName());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        // A response without a body (a non-success status) falls back to the
                        // cached copy, as a failed request does.
                        if (response.body() != null) {
                            String bodyString = (response.body().string());

                            // Stored globally so that onBackPressed and other screens read the
                            // same parsed configuration.
                            SharedState.adsConfig = (new Gson().fromJson(bodyString, AdsConfig.class));
                            if (SharedState.adsConfig != null) {

                                // The views are filled before the raw body is written to disk.
                                // In this activity the cache is written only here, and only
                                // after parsing gave a non-null configuration, so
                                // loadAdsFromFile reads the last body that parsed.
                                applyAdConfig();
                                File filePath = FileHelper.getHomeAdDataDir(activity);
                                FileHelper.writeText(filePath, bodyString);
                                loadAdBanner();
                            } else {
                                loadAdsFromFile();
                            }
                        } else {
                            loadAdsFromFile();
                        }

                    } catch (Exception ex) {
                        // Any failure in parsing, filling the views or writing the cache falls
                        // back to the cached copy. If applyAdConfig had already run, the
                        // cached configuration is then applied over it.
                        ex.printStackTrace();
                        loadAdsFromFile();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    try {
                        t.printStackTrace();
                    } catch (Exception ignored) {
                    }
                    // A failed request is handled the same way as being offline.
                    loadAdsFromFile();
                }
            });
        } else {
            loadAdsFromFile();
        }
    }

    /**
     * Picks the next entry from SharedState.adsDetails in round-robin order and loads its
     * icon as the background of adImage. The banner is hidden when there is no list, no entry or a
     * failed load. The index lives in AdManager, so the rotation continues across calls and across
     * new instances of this activity. Example: with three items and houseAdIndex at 2, item 2 is
     * shown, the index becomes 3 and wraps back to 0.
     */
    private void loadAdBanner() {
        if (SharedState.adsDetails != null) {
            currentAd = SharedState.adsDetails.get(AdManager.houseAdIndex);
            AdManager.houseAdIndex++;
            if (AdManager.houseAdIndex == SharedState.adsDetails.size()) {
                AdManager.houseAdIndex = 0;
            }
            if (currentAd != null) {
                // An empty icon path skips loading and leaves the banner visible as it is.
                if (!currentAd.getAppIcon().isEmpty()) {
                    // The icon path from the configuration is appended to the fixed base address.
                    String imageUrl = "http://apps.example/" + currentAd.getAppIcon();
                    try {
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                try {
                                    // setBackgroundDrawable is used below API 16 and setBackground
                                    // from 16 on.
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        adImage.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));

                                    }else {
                                        adImage.setBackground(new BitmapDrawable(getResources(), loadedImage));

                                    }
                                } catch (Exception ex) {
                                    // If building or setting the drawable fails, the banner is
                                    // hidden instead of being left blank.
                                    adLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                // A reported load failure hides the banner too.
                                adLayout.setVisibility(View.GONE);
                            }
                        });
                    } catch (OutOfMemoryError | Exception ignored) {
                        // An exception or OutOfMemoryError thrown while starting the load also
                        // hides the banner.
                        adLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the ad chain that ends in FirstActivity. With isFacebook set, the preloaded
     * interstitial is shown. If it errors, the call repeats with (false, true), which opens
     * FullScreenAdActivity when an ad list exists and otherwise repeats with (false, false) to
     * show a StartApp ad. Every branch reaches openFirstActivity: on dismissal, on the full-screen
     * result, when the StartApp ad hides or fails to show, or at once when offline. Example: tap
     * start, the interstitial errors, adsDetails is null, the StartApp ad is not displayed,
     * and FirstActivity opens.
     */
    private void showAd(boolean isFacebook, boolean isFullScreenAd) {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            if (isFacebook) {

                // interstitialAd comes from onStart; the listener is attached before show is
                // called on the returned object.
                AdManager.getInstance(activity).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        // Only dismissal moves on here; display, load, click and impression events
                        // are ignored.
                        openFirstActivity();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showAd(false, true);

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

                }).show();
            } else if (isFullScreenAd) {
                if (SharedState.adsDetails != null) {
                    // Request code 100 is what onActivityResult waits for, and the same value is
                    // sent as the resultCode extra.
                    startActivityForResult(new Intent(this, FullScreenAdActivity.class).putExtra("resultCode", 100), 100);

                } else {
                    showAd(false, false);
                }
            } else {
                AdManager.getInstance(activity).showStartAppAd(activity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        openFirstActivity();
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        openFirstActivity();
                    }
                });
            }
        } else {
            // Offline, no ad is tried and the user goes straight on.
            openFirstActivity();
        }
    }

    /**
     * Starts FirstActivity with the update flag as it stands at this moment. This activity is not
     * finished, so it stays on the back stack.
     */
    private void openFirstActivity() {
        Intent intent = new Intent(activity, FirstActivity.class).putExtra("isUpdateAvailable", updateAvailable);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the full-screen ad activity, including cancellation, continues to
        // FirstActivity; other request codes pass through untouched.
        if (requestCode == 100) {
            openFirstActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The version check is skipped without notice when AppLinkHelper reports no network, so
     * updateAvailable stays false.
     */
    private void checkForUpdates() {
        if (AppLinkHelper.isNetworkAvailable(StartActivity.this)) fetchVersion();
    }

    /**
     * Fetches the version list for this package and sets updateAvailable when the first entry's
     * version code is greater than currentVersionCode. The progress bar is shown for the length of
     * the request and hidden on both success and failure; parse errors are swallowed and still
     * hide it. Example: a first entry with code 12 against 10 sets the flag, while an empty or
     * missing list leaves it false.
     */
    private void fetchVersion() {
        progressBar.setVisibility(View.VISIBLE);
        String appPackage = getPackageName();
        AppsApi service = RetrofitClient.getClient().create(AppsApi.class);
        // The full address is built here, with the package name as the path segment before
        // Version.
        retrofit2.Call<ResponseBody> call = service.getUrl("http://apps.example/" + "api/public/" + appPackage + "/Version");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String bodyString = (response.body().string());
                        ArrayList<VersionResponse.VersionInfo> list = gson.fromJson(bodyString, VersionResponse.class).getVersions();
                        if (list != null && list.size() != 0) {

                            // Only the first element is compared, so the server's list order
                            // decides which version counts.
                            int version = list.get(0).getVersionCode();

                            if (version > currentVersionCode) {
                                // The flag is never set back to false here, so once set it stays
                                // set for this instance.
                                updateAvailable = true;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded on every start, so a fresh interstitial is ready after returning from another
        // screen; the previous reference is simply replaced.
        interstitialAd = AdManager.getInstance(activity).loadInterstitialAd(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A failure while opening is ignored, and database keeps its previous value.
            database = dbHelper.getWritableDatabase();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null and isOpen checks cover a failed open in onResume and a second pause.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Rebuilds the ad configuration from the body cached by the last successful fetch and applies
     * it the same way the network path does. Lines are rejoined with a newline after each one, and
     * Gson treats the added trailing newline as whitespace. A missing file, a read error or a
     * parse exception hides all three ad areas; a null parse result hides only the banner.
     */
    private void loadAdsFromFile() {
        BufferedReader br = null;
        try {
            File filePath = FileHelper.getHomeAdDataDir(activity);
            br = new BufferedReader(new FileReader(filePath));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            String bodyString = sb.toString();
            SharedState.adsConfig = (new Gson().fromJson(bodyString, AdsConfig.class));
            if (SharedState.adsConfig != null) {
                applyAdConfig();
                loadAdBanner();
            } else {
                // The top and bottom lists are not touched on this path.
                adLayout.setVisibility(View.GONE);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // The inner try keeps a failure while hiding views from escaping this fallback.
            try {

                adTopLayout.setVisibility(View.GONE);
                adBottomLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);

            } catch (Exception ignored) {
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            try {

                adTopLayout.setVisibility(View.GONE);
                adBottomLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);

            } catch (Exception ignored) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {

                adTopLayout.setVisibility(View.GONE);
                adBottomLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);

            } catch (Exception ignored) {
            }
        } finally {
            // The reader is closed on every path, including after a failed parse; an error while
            // closing is only logged.
            if (br != null) {
                try {
                    br.close();

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Copies the parsed configuration into shared state and views: the ads list feeds the rotating
     * banner, slider banners fill the top list, the adv list fills the bottom grid, and the
     * back-press list is rebuilt with spacer entries. SharedState.adsConfig must be non-null,
     * which both callers check. Each section is applied only when present and non-empty, so an
     * empty section leaves earlier state in place; for example, adsDetails keeps a list set
     * by a previous configuration.
     */
    private void applyAdConfig() {
        if (SharedState.adsConfig.getAdsDetails() != null && SharedState.adsConfig.getAdsDetails().size() != 0)
            SharedState.adsDetails = SharedState.adsConfig.getAdsDetails();
        if (SharedState.adsConfig.getSliderBanners() != null && SharedState.adsConfig.getSliderBanners().size() != 0) {
            TopAdsAdapter slideAdapter = new TopAdsAdapter(activity, SharedState.adsConfig.getSliderBanners());
            adTopRecycler.setAdapter(slideAdapter);
            adTopLayout.setVisibility(View.VISIBLE);
        }
        if (SharedState.adsConfig.getAdvDetails() != null && SharedState.adsConfig.getAdvDetails().size() != 0) {
            BottomAdsAdapter bottomAdapter = new BottomAdsAdapter(activity, SharedState.adsConfig.getAdvDetails());
            adBottomRecycler.setAdapter(bottomAdapter);
            adBottomLayout.setVisibility(View.VISIBLE);
        }
        if (SharedState.adsConfig.getAdvBackDetails() != null && SharedState.adsConfig.getAdvBackDetails().size() != 0) {
            // After every four items an extra entry of display type 2 is inserted
            ArrayList<AdsConfig.AdvertItem> list = new ArrayList<>();
            // count tracks the real items added since the last spacer. Example: nine items become
            // 1 2 3 4 S 5 6 7 8 S 9, which is eleven entries. Eight items become nine entries,
            // because a spacer is only added before a following item and never at the end.
            int count = 0;
            for (int i = 0; i < SharedState.adsConfig.getAdvBackDetails().size(); i++) {
                if (count == 4) {
                    AdsConfig.AdvertItem item = new AdsConfig.AdvertItem();
                    item.setDisplayType(2);
                    list.add(item);
                    count = 0;
                }
                AdsConfig.AdvertItem item = SharedState.adsConfig.getAdvBackDetails().get(i);
                // The parsed items are marked type 1 in place, so the shared objects themselves
                // change.
                item.setDisplayType(1);
                list.add(item);
                count++;
            }
            // The rebuilt list replaces the parsed one inside the shared configuration.
            SharedState.adsConfig.setAdvBackDetails(list);
        }
    }

    @Override
    public void onClick(View v) {

        // One listener serves both the start screen and every view of the promo dialog, dispatched
        // by view id.
        switch (v.getId()) {
            case R.id.layoutStart:
                // Starting always goes through the ad chain, beginning with the interstitial.
                showAd(true, false);
                break;
            case R.id.imgClose:
                // The dialog is not cancelable, so this close view is how it gets dismissed.
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dismiss();
                }
                break;
            case R.id.imgAd:
                showPromoDialog();
                break;
            // Every part of the dialog, including its background container, opens the store
            // listing for the banner entry's package.
            case R.id.txtAppName:
            case R.id.imgAppBanner:
            case R.id.txtDescription:
            case R.id.imgAppIcon:
            case R.id.btnInstall:
            case R.id.llDialog:
                if (currentAd != null && currentAd.getAppPackage() != null) {
                    AppLinkHelper.openStoreListing(activity, currentAd.getAppPackage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new full-screen, non-cancelable dialog each time the banner is tapped and fills it
     * from currentAd, loading the icon and banner images asynchronously. Empty fields keep the
     * layout's defaults, and a failed image load is ignored, leaving that view as it was. The new
     * dialog replaces promoDialog, which onClick uses to close it.
     */
    private void showPromoDialog() {
        promoDialog = new Dialog(activity, android.R.style.Theme_Light);
        promoDialog.setCancelable(false);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.setContentView(R.layout.promo_dialog_layout);
        if (promoDialog.getWindow() != null) {
            promoDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
            promoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        promoDialog.findViewById(R.id.llDialog).setOnClickListener(this);
        final ImageView bannerView = promoDialog.findViewById(R.id.imgAppBanner);
        bannerView.setOnClickListener(this);
        final ImageView iconView = promoDialog.findViewById(R.id.imgAppIcon);
        iconView.setOnClickListener(this);
        promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        final TextView titleView = promoDialog.findViewById(R.id.txtAppName);
        titleView.setOnClickListener(this);
        final TextView descriptionView = promoDialog.findViewById(R.id.txtDescription);
        descriptionView.setOnClickListener(this);
        promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);


        // With no current ad, the dialog is shown with the layout defaults only.
        if (currentAd != null) {
            if (!currentAd.getAppIcon().isEmpty()) {
                String imageUrl = "http://apps.example/" + currentAd.getAppIcon();
                try {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    iconView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));

                                }else {
                                    iconView.setBackground(new BitmapDrawable(getResources(), loadedImage));

                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError | Exception ignored) {
                }
            }

            if (!currentAd.getAppName().isEmpty()) {
                titleView.setText(currentAd.getAppName());
            }

            if (!currentAd.getBanner().isEmpty()) {
                String imageUrl = "http://apps.example/" + currentAd.getBanner();
                try {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    bannerView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));

                                }else {
                                    bannerView.setBackground(new BitmapDrawable(getResources(), loadedImage));

                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError | Exception ignored) {
                }
            }

            // Only the text before the first period is shown. Example: "Many frames. Easy to use."
            // shows "Many frames"; text starting with a period gives an empty first part, so the
            // layout default stays.
            if (!currentAd.getDescription().isEmpty()) {
                String[] array = currentAd.getDescription().split("\\.");
                if (!array[0].isEmpty()) {
                    descriptionView.setText(array[0]);
                }
            }

        }
        promoDialog.show();
    }

    @Override
    public void onBackPressed() {
        // When the cached configuration has back-press entries, the back key opens ExitActivity
        // instead of leaving; otherwise the default handling applies. The size counted here
        // includes the spacer entries added by applyAdConfig.
        if (SharedState.adsConfig != null && SharedState.adsConfig.getAdvBackDetails() != null && SharedState.adsConfig.getAdvBackDetails().size() != 0) {
            startActivity(new Intent(this, ExitActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Top list adapter: each row shows an entry's banner image and name, and tapping the row opens
     * the store listing for the entry's link.
     */
    private class TopAdsAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final ArrayList<AdsConfig.AdvertItem> ads;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createHolder(parent, position);
        }

        /**
         * The second argument is the view type, passed in under the name position; every row uses
         * the same layout.
         */
        public TopAdsAdapter.TopAdHolder createHolder(ViewGroup parent, int position) {
            return new TopAdsAdapter.TopAdHolder(LayoutInflater.from(context).inflate(R.layout.home_top_ads_adapter_item, parent, false));
        }

        void bindHolder(TopAdsAdapter.TopAdHolder holder, int pos) {
            String imageUrl = "http://apps.example/" + ads.get(pos).getBanner();
            try {
                // The loader is given the target view, and the success callback also sets the
                // drawable itself after calling the superclass handler; a null bitmap leaves the
                // view to the loader.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.iconView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null) {

                            try {
                                holder.iconView.setImageDrawable(new BitmapDrawable(activity.getResources(), loadedImage));
                            } catch (Exception ignored) {
                            }
                        }
                    }

                });
            } catch (OutOfMemoryError | Exception ignored) {
            }

            holder.titleView.setText(ads.get(pos).getName());
            // The listener captures the position at bind time; this adapter never changes its
            // list.
            holder.adLayout.setOnClickListener(view -> openAdLink(pos, view));
        }

        private void openAdLink(int pos, View view) {
            AppLinkHelper.openStoreListing(activity, ads.get(pos).getLink());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TopAdsAdapter.TopAdHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        /**
         * The list is held by reference, not copied.
         */
        TopAdsAdapter(Context context, ArrayList<AdsConfig.AdvertItem> list) {
            this.context = context;
            this.ads = list;
        }

        /**
         * Caches the icon, name and clickable container of one row so that binding does not look
         * them up again.
         */
        private class TopAdHolder extends RecyclerView.ViewHolder {
            private final ImageView iconView;
            private final TextView titleView;
            private final RelativeLayout adLayout;

            TopAdHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.imageAppIcon);
                titleView = itemView.findViewById(R.id.txtAppName);
                adLayout = itemView.findViewById(R.id.layoutAd);
            }
        }
    }

    /**
     * Bottom grid adapter with the same behaviour as the top list, except that each cell shows the
     * entry's icon instead of its banner.
     */
    private class BottomAdsAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final ArrayList<AdsConfig.AdvertItem> ads;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

            return createHolder(parent, position);

        }

        public BottomAdsAdapter.BottomAdHolder createHolder(ViewGroup parent, int position) {
            return new BottomAdsAdapter.BottomAdHolder(LayoutInflater.from(context).inflate(R.layout.start_bottom_ads_adapter_item, parent, false));
        }

        void bindHolder(BottomAdsAdapter.BottomAdHolder holder, int pos) {
            // The icon field is used here, where the top list uses the banner field.
            String imageUrl = "http://apps.example/" + ads.get(pos).getIcon();
            try {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.iconView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null) {
                            try {
                                holder.iconView.setImageDrawable(new BitmapDrawable(activity.getResources(), loadedImage));
                            } catch (Exception ignored) {
                            }
                        }
                    }

                });
            } catch (OutOfMemoryError | Exception ignored) {
            }

            holder.titleView.setText(ads.get(pos).getName());
            holder.adLayout.setOnClickListener(view -> openAdLink(pos, view));
        }

        private void openAdLink(int pos, View view) {
            // A tap opens the store listing for the entry's link, the same as in the top list.
            AppLinkHelper.openStoreListing(activity, ads.get(pos).getLink());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BottomAdsAdapter.BottomAdHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        BottomAdsAdapter(Context context, ArrayList<AdsConfig.AdvertItem> list) {
            this.context = context;
            this.ads = list;
        }

        private class BottomAdHolder extends RecyclerView.ViewHolder {
            private final ImageView iconView;
            private final TextView titleView;
            private final RelativeLayout adLayout;

            BottomAdHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.imageAppIcon);
                titleView = itemView.findViewById(R.id.txtAppName);
                adLayout = itemView.findViewById(R.id.layoutAd);
            }
        }
    }
}
