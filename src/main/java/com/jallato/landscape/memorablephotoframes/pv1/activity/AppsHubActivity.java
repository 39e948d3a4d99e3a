/*
 * Shows a tabbed list of apps built from a JSON catalogue, plus a pulsing ad banner that opens a
 * promo dialog. onCreate fetches the catalogue with Retrofit when a network is available, parses
 * it with Gson into the static appData, saves the raw text to a file and builds the tabs. With no
 * network, a null body, a thrown exception or a failed request, it reads the saved file instead.
 * populateTabs turns the non-empty sections into pages, and showNoData replaces the pager with a
 * message. onResume picks the next ad for the banner, and onClick routes taps on the banner, the
 * dialog and the toolbar icons.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.HomeResponse;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.AppHubFragment;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.google.gson.Gson;

import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class AppsHubActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Written by both the network path and the file path. Being static, it outlives this activity
     * instance, and each successful parse replaces it.
     */
    public static HomeResponse appData;
    private Activity activity;
    /**
     * The ad picked by the last loadAdBanner call; showPromoDialog and the dialog's click targets
     * read it, so the dialog promotes the same app as the banner.
     */
    private AdsConfig.AdsDetail currentAd;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private ImageView adImage;
    private RelativeLayout adLayout;
    private Dialog promoDialog;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    /**
     * Filled in step with tabCount by populateTabs: tabCount says how many pages to build, and
     * each page's title is read from this list by the same index.
     */
    private final ArrayList<String> tabTitles = new ArrayList<>();
    private int tabCount;
    private ViewPager viewPager;
    private TextView noDataText;

    /**
     * Holds fragments and titles in two parallel lists; addPage appends to both, so index i in
     * each describes the same page.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return this.fragments.get(i);
        }

        /**
         * The tab strip takes its labels from here once setupWithViewPager links it to the pager.
         */
        @Override
        public CharSequence getPageTitle(int i) {
            return this.titles.get(i);
        }

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void addPage(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_apps_hub);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity = this;
        // Shows a loading placeholder while an image downloads and one fallback image for an empty
        // URI or a failed load, caching results in memory and on disk.
        this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_full).showImageForEmptyUri(R.drawable.no_image_full).showImageOnFail(R.drawable.no_image_full).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        findViewById(R.id.img_home).setOnClickListener(this);
        findViewById(R.id.img_likeApp).setOnClickListener(this);
        // A null bundle means a fresh start rather than a restore after rotation, so the
        // full-screen ad opens once per real launch, and only when ad details are present.
        if (bundle == null && SharedState.adsDetails != null) {
            startActivity(new Intent(this.activity, FullScreenAdActivity.class));
        }
        final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        this.adLayout = (RelativeLayout) findViewById(R.id.llAdView);
        this.adImage = (ImageView) findViewById(R.id.imgAd);
        this.adImage.setOnClickListener(this);
        // The ad banner pulses by alternating the zoom-in and zoom-out animations
        this.adLayout.startAnimation(zoomIn);
        // Each animation starts the other when it ends, so the zoom-in and zoom-out pair repeats
        // until the view is gone.
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppsHubActivity.this.adLayout.startAnimation(zoomOut);
            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppsHubActivity.this.adLayout.startAnimation(zoomIn);
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.noDataText = (TextView) findViewById(R.id.textNoData);
        this.viewPager = (ViewPager) findViewById(R.id.viewpagerApps);
        this.tabLayout = (TabLayout) findViewById(R.id.tabViewPagerApps);
        // The API object is built either way, but a request is only enqueued when the network
        // check passes.
        AppsApi appsApi = RetrofitClient.getClient().create(AppsApi.class);
        if (ConnectivityReceiver.isNetworkAvailable()) {
            retrofit2.Call<ResponseBody> appsHub = appsApi.getAppsHub();
            if (appsHub != null) {
                // Runs asynchronously; Retrofit on Android delivers these callbacks on the main
                // thread, which lets them update views directly.
                appsHub.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                // A response body can be read only once, so the text is kept in a
                                // local and used both for parsing and for the saved copy.
                                String string = response.body().string();
                                AppsHubActivity.appData = new Gson().fromJson(string, HomeResponse.class);
                                // Gson returns null for empty input, which shows the no-data
                                // message instead of tabs.
                                if (AppsHubActivity.appData != null) {
                                    AppsHubActivity.this.populateTabs(AppsHubActivity.this.viewPager);
                                } else {
                                    AppsHubActivity.this.showNoData();
                                }
                                // Keep the response so the list can be shown offline
                                FileHelper.writeText(FileHelper.getStoreAdDataDir(AppsHubActivity.this.activity), string);
                            } else {
                                AppsHubActivity.this.loadAppsFromFile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppsHubActivity.this.loadAppsFromFile();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
                        // A network failure (timeout, no route, etc.) also falls back to the saved
                        // copy.
                        AppsHubActivity.this.loadAppsFromFile();
                    }
                });
            }
        } else {
            loadAppsFromFile();
        }
        // In the offline path the adapter is already set by this point; in the network path the
        // pager gets its adapter later, from the callback.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Without an ads config the banner is hidden; an exception while loading it is ignored
            // so the screen still resumes.
            if (SharedState.adsConfig != null) {
                loadAdBanner();
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call advances the shared static index and wraps it. With 3 ads and the index at 2: ad 2
     * is shown, the index becomes 3, equals the size, and resets to 0. Since onResume calls this,
     * each return to the screen shows the next ad.
     */
    private void loadAdBanner() {
        if (SharedState.adsDetails != null) {
            // Rotate through the available ads on every call
            this.currentAd = SharedState.adsDetails.get(AdManager.houseAdIndex);
            AdManager.houseAdIndex++;
            if (AdManager.houseAdIndex == SharedState.adsDetails.size()) {
                AdManager.houseAdIndex = 0;
            }
            if (this.currentAd != null) {
                // With an empty icon name nothing is loaded and the banner's visibility is left as
                // it was.
                if (!this.currentAd.getAppIcon().isEmpty()) {
                    String iconUrl = "http://promo.example/" + this.currentAd.getAppIcon();
                    try {
                        // The download is asynchronous; on success the bitmap becomes the banner
                        // image's background, and on failure the whole banner layout is hidden.
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(iconUrl, this.displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                AppsHubActivity.this.adLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                                try {
                                    // setBackground exists only from Jelly Bean (API 16); older
                                    // devices use setBackgroundDrawable.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        AppsHubActivity.this.adImage.setBackgroundDrawable(new BitmapDrawable(AppsHubActivity.this.getResources(), bitmap));
                                    } else {
                                        AppsHubActivity.this.adImage.setBackground(new BitmapDrawable(AppsHubActivity.this.getResources(), bitmap));
                                    }
                                } catch (Exception unused) {
                                    AppsHubActivity.this.adLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (OutOfMemoryError | Exception unused) {
                        // Errors thrown while starting the load, including running out of memory,
                        // hide the banner just as an asynchronous failure does.
                        this.adLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                this.adLayout.setVisibility(View.GONE);
            }
        } else {
            this.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new full-screen dialog on each call. It cannot be cancelled, so Back does not close
     * it; only imgClose dismisses it through onClick. Every other view that gets a listener opens
     * the store listing for currentAd.
     */
    private void showPromoDialog() {
        this.promoDialog = new Dialog(this.activity, android.R.style.Theme_Light);
        this.promoDialog.setCancelable(false);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested.
        this.promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.promoDialog.setContentView(R.layout.promo_dialog_layout);
        if (this.promoDialog.getWindow() != null) {
            this.promoDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
            this.promoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.promoDialog.findViewById(R.id.llDialog).setOnClickListener(this);
        final ImageView bannerView = (ImageView) this.promoDialog.findViewById(R.id.imgAppBanner);
        bannerView.setOnClickListener(this);
        final ImageView iconView = (ImageView) this.promoDialog.findViewById(R.id.imgAppIcon);
        iconView.setOnClickListener(this);
        this.promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        TextView appNameView = (TextView) this.promoDialog.findViewById(R.id.txtAppName);
        appNameView.setOnClickListener(this);
        TextView descriptionView = (TextView) this.promoDialog.findViewById(R.id.txtDescription);
        descriptionView.setOnClickListener(this);
        this.promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);
        // With no current ad, the dialog shows its layout's default content.
        if (this.currentAd != null) {
            if (!this.currentAd.getAppIcon().isEmpty()) {
                String iconUrl = "http://promo.example/" + this.currentAd.getAppIcon();
                try {
                    // A failed icon or banner load leaves the layout default in place without any
                    // message.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(iconUrl, this.displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    iconView.setBackgroundDrawable(new BitmapDrawable(AppsHubActivity.this.getResources(), bitmap));
                                } else {
                                    iconView.setBackground(new BitmapDrawable(AppsHubActivity.this.getResources(), bitmap));
                                }
                            } catch (Exception unused) {
                            }
                        }
                    });
                } catch (OutOfMemoryError | Exception unused) {
                }
            }
            if (!this.currentAd.getAppName().isEmpty()) {
                appNameView.setText(this.currentAd.getAppName());
            }
            if (!this.currentAd.getBanner().isEmpty()) {
                String bannerUrl = "http://promo.example/" + this.currentAd.getBanner();
                try {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(bannerUrl, this.displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    bannerView.setBackgroundDrawable(new BitmapDrawable(AppsHubActivity.this.getResources(), bitmap));
                                } else {
                                    bannerView.setBackground(new BitmapDrawable(AppsHubActivity.this.getResources(), bitmap));
                                }
                            } catch (Exception unused) {
                            }
                        }
                    });
                } catch (OutOfMemoryError | Exception unused) {
                }
            }
            if (!this.currentAd.getDescription().isEmpty()) {
                // Only the first sentence of the description is shown
                String[] split = this.currentAd.getDescription().split("\\.");
                // For "Edit photos. Share fast" split[0] is "Edit photos"; for ".Share" split[0]
                // is empty, and the layout text is kept.
                if (!split[0].isEmpty()) {
                    descriptionView.setText(split[0]);
                }
            }
        }
        this.promoDialog.show();
    }

    /**
     * Reads the copy saved by the network path and feeds it through the same Gson parse and
     * populateTabs. A missing file, as on a first run without network, ends in showNoData.
     */
    private void loadAppsFromFile() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(FileHelper.getStoreAdDataDir(this.activity)));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
                // Line breaks are put back while joining; JSON ignores whitespace between tokens,
                // so the parse is the same.
                sb.append("\n");
            }
            appData = new Gson().fromJson(sb.toString(), HomeResponse.class);
            if (appData != null) {
                populateTabs(this.viewPager);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showNoData();
        } catch (IOException e) {
            e.printStackTrace();
            showNoData();
        } finally {
            // Runs on success and on failure, so the reader is closed either way.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tabs go in a fixed order: Home, Top and New (each only if its list is non-empty), then one
     * tab per category. With Home and New present, Top empty and 3 categories, the titles are
     * [Home, New, c0, c1, c2], fixedTabCount is 2 and tabCount is 5. So position 2 is the first
     * category.
     */
    private void populateTabs(ViewPager viewPager) {
        // Number of fixed tabs (Home/Top/New) that precede the category tabs
        int fixedTabCount = 0;

        if (appData != null) {
            if (appData.getHome() != null && appData.getHome().size() != 0) {
                this.tabTitles.add("Home");
                this.tabCount++;
            }
            if (appData.getTop() != null && appData.getTop().size() != 0) {
                this.tabTitles.add("Top");
                this.tabCount++;
            }
            if (appData.getNewItems() != null && appData.getNewItems().size() != 0) {
                this.tabTitles.add("New");
                this.tabCount++;
            }
            // Taken before the categories are counted, so it holds only the number of Home/Top/New
            // tabs.
            fixedTabCount = this.tabCount;
            if (appData.getCategoryDetails() != null && appData.getCategoryDetails().size() != 0) {
                for (int index = 0; index < appData.getCategoryDetails().size(); index++) {
                    this.tabTitles.add(appData.getCategoryDetails().get(index).getCatName());
                }
                // Same as adding one for each category title appended above.
                this.tabCount = appData.getCategoryDetails().size() + this.tabCount;
            }
        }
        // With no tabs at all (no data, or every section empty), the no-data message is shown
        // instead.
        if (this.tabCount != 0) {
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            int position = 0;
            while (position < this.tabCount) {
                // Each fragment gets its position, its title and fixedTabCount.
                tabPagerAdapter.addPage(AppHubFragment.newInstance(position, this.tabTitles.get(position), fixedTabCount), this.tabTitles.get(position));
                position++;
            }
            viewPager.setAdapter(tabPagerAdapter);
            this.progressBar.setVisibility(View.GONE);
            this.noDataText.setVisibility(View.GONE);
            return;
        }
        showNoData();
    }

    /**
     * Hides the spinner, the pager and the tab strip, and shows the no-data text.
     */
    private void showNoData() {
        this.progressBar.setVisibility(View.GONE);
        this.noDataText.setVisibility(View.VISIBLE);
        this.tabLayout.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.GONE);
    }

    /**
     * The six dialog views all open the store listing for currentAd's package, and do nothing
     * without an ad or package. imgAd opens the dialog, imgClose dismisses it if it is showing,
     * img_home closes the screen, and img_likeApp opens this app's own listing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnInstall:
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.llDialog:
            case R.id.txtAppName:
            case R.id.txtDescription:
                if (this.currentAd != null && this.currentAd.getAppPackage() != null) {
                    AppLinkHelper.openStoreListing(this.activity, this.currentAd.getAppPackage());
                    return;
                }
                return;
            case R.id.imgAd:
                showPromoDialog();
                return;
            case R.id.imgClose:
                if (this.promoDialog != null && this.promoDialog.isShowing()) {
                    this.promoDialog.dismiss();
                    return;
                }
                return;
            case R.id.img_home:
                onBackPressed();
                return;
            case R.id.img_likeApp:
                AppLinkHelper.openStoreListing(this.activity, getPackageName());
                return;
            default:
                return;
        }
    }

    /**
     * Back closes this screen with finish() alone.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
