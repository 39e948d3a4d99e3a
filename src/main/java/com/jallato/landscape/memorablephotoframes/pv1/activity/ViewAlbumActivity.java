/*
 * Shows a tabbed pager of AlbumFragment pages, one per category title, on a fullscreen screen that
 * also carries a pulsing in-house promo tile and a network ad strip. onCreate reads the fromFrames
 * extra, builds the shared image options, starts the promo animation loop and fills the pager.
 * onResume takes the next promo from the SharedState list and loads its icon, and tapping the icon
 * opens a fullscreen dialog with that promo's details. onStart loads an ad through a chain of
 * fallbacks and onStop empties the container, while the static instance field points at this
 * activity from onCreate until onDestroy.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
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
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.AlbumFragment;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class ViewAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When true, onBackPressed does nothing, so neither the hardware back key nor the toolbar home
     * button closes the screen.
     */
    public static boolean backBlocked;
    /**
     * Set in onCreate and cleared in onDestroy; the dialog, the ad loaders and the store link all
     * use it as their context, so it must not be read before onCreate or after onDestroy.
     */
    public static ViewAlbumActivity instance;
    /**
     * Pager position to fragment, filled by AlbumPagerAdapter.addFragment so the keys run 0 to 5
     * in the order the tabs are added.
     */
    private final SparseArray<AlbumFragment> fragments = new SparseArray<>();
    /**
     * Read from the launching intent and handed to every AlbumFragment; false when the extra or
     * the whole bundle is absent.
     */
    private boolean fromFrames;
    private RelativeLayout adContainer;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The promo chosen by the last showPromoAd call; the promo dialog and the store-link clicks
     * both read it, so it changes on every resume.
     */
    private AdsConfig.AdsDetail currentAd;
    /**
     * Rebuilt on each tap of the promo tile; onClick dismisses whichever dialog was built last.
     */
    private Dialog promoDialog;
    /**
     * Shared by every promo image load: placeholder while loading, fallback image for an empty URI
     * or a failure, and caching in memory and on disk.
     */
    private DisplayImageOptions imageOptions;
    private RelativeLayout adLayout;
    private ImageView adImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewfile);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A missing extras bundle leaves fromFrames at false; any exception while reading is
        // printed and the screen still opens.
        Bundle bundle = null;
        try {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                fromFrames = bundle.getBoolean("fromFrames", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Published before any view or listener is set up, because the click handler and the
        // dialog reach the activity through this field.
        instance = this;

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_full)
                .showImageForEmptyUri(R.drawable.no_image_full)
                .showImageOnFail(R.drawable.no_image_full)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Albums");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

        // The two animations hand off to each other in their end callbacks, so the promo tile
        // pulses in, out, in again for as long as the screen lives.
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);

        adLayout = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        adLayout.startAnimation(zoomInAnimation);
        // Each end of the zoom-in starts the zoom-out on the same layout, which closes the loop
        // with the listener below.
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Mirrors the listener above; together they form an endless cycle with no stop condition
        // other than the view going away.
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tabLayout = findViewById(R.id.tab_modules);
        viewPager = findViewById(R.id.view_pager_modules);

        setupViewPager();
    }

    /**
     * Runs on every return to the screen, so each resume advances to a new promo; without a loaded
     * config the tile is hidden, and any failure is swallowed so a bad promo cannot crash the
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (SharedState.adsConfig != null) {
                showPromoAd();
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The tile is hidden when the promo list is null, when the chosen entry is null, when the
     * image load fails or throws, or when setting the image fails.
     */
    private void showPromoAd() {
        if (SharedState.adsDetails != null) {
            // Reads the entry at the shared index before advancing it, so the next caller, here or
            // elsewhere, gets the following entry.
            currentAd = SharedState.adsDetails.get(AdManager.houseAdIndex);

            // advance the shared promo index, wrapping around at the end of the list
            AdManager.houseAdIndex++;

            // Wrap-around example with three promos: index 2 is shown, the index becomes 3, equals
            // the size, and resets to 0 for the next resume.
            if (AdManager.houseAdIndex == SharedState.adsDetails.size()) {
                AdManager.houseAdIndex = 0;
            }

            if (currentAd != null) {
                // An icon name is appended to the fixed base URL; when it is empty no image is
                // requested and the tile keeps its current look.
                if (!currentAd.getAppIcon().isEmpty()) {
                    String imageURL = "http://promo.example/" + currentAd.getAppIcon();

                    try {
                        ImageLoader.getInstance().loadImage(imageURL, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                try {
                                    // Below API 16 only the older setBackgroundDrawable exists;
                                    // from API 16 on setBackground is used with the same drawable.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        adImage.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                    } else {
                                        adImage.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    }
                                } catch (Exception e) {
                                    adLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                adLayout.setVisibility(View.GONE);
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        adLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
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
     * The ad container is looked up here, not in onCreate, and is filled only when the network is
     * reported available, otherwise hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            adContainer = findViewById(R.id.adView);
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadAd(true, false);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removing the ad views here pairs with onStart, so each restart adds one fresh ad instead of
     * stacking a new one on top of the old.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            adContainer.removeAllViews();
        } catch (Exception e) {

        }
    }

    /**
     * Each fragment gets the same string as its category and its tab title, plus the fromFrames
     * flag; the tab order is the order of these calls.
     */
    private void setupViewPager() {
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AlbumFragment(getResources().getString(R.string.photo_editor), fromFrames), getResources().getString(R.string.photo_editor));
        adapter.addFragment(new AlbumFragment(getResources().getString(R.string.blur_3d), fromFrames), getResources().getString(R.string.blur_3d));
        adapter.addFragment(new AlbumFragment(getResources().getString(R.string.txt_shape), fromFrames), getResources().getString(R.string.txt_shape));
        adapter.addFragment(new AlbumFragment(getResources().getString(R.string.pencil_sketch), fromFrames), getResources().getString(R.string.pencil_sketch));
        adapter.addFragment(new AlbumFragment(getResources().getString(R.string.txt_mirror), fromFrames), getResources().getString(R.string.txt_mirror));
        adapter.addFragment(new AlbumFragment(getResources().getString(R.string.txt_motion), fromFrames), getResources().getString(R.string.txt_motion));
        viewPager.setAdapter(adapter);
        // With a limit above the six pages, every page stays alive once created rather than being
        // rebuilt on swipe.
        viewPager.setOffscreenPageLimit(17);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // The promo tile opens the dialog; most views inside the dialog open the store listing;
        // only the close icon dismisses it.
        switch (v.getId()) {
            case R.id.imgAd: {
                showPromoDialog();
                break;
            }
            // Taps anywhere on the dialog body, icon, banner, name, description or install button
            // all lead to the store page of the current promo's package, and do nothing if the
            // promo or its package is null.
            case R.id.btnInstall:
            case R.id.txtAppName:
            case R.id.txtDescription:
            case R.id.llDialog:
            case R.id.imgAppIcon:
            case R.id.imgAppBanner: {
                if (currentAd != null) {
                    if (currentAd.getAppPackage() != null) {
                        AppLinkHelper.openStoreListing(instance, currentAd.getAppPackage());
                    }
                }

                break;
            }
            // Guarded so a tap when no dialog exists, or after it is already hidden, does nothing.
            case R.id.imgClose: {
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dismiss();
                }
                break;
            }
        }
    }

    /**
     * Builds a new fullscreen dialog on each call and fills it from currentAd; image load failures
     * leave the default views in place, and empty text fields keep their layout text.
     */
    private void showPromoDialog() {
        promoDialog = new Dialog(instance, android.R.style.Theme_Light);
        // Not cancelable, so back and outside taps do not close it; the close icon is the way out.
        promoDialog.setCancelable(false);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.setContentView(R.layout.promo_dialog_layout);
        if (promoDialog.getWindow() != null) {
            promoDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
            promoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Every interactive view routes to this activity's onClick, which tells them apart by view
        // id.
        promoDialog.findViewById(R.id.llDialog).setOnClickListener(this);
        final ImageView appBannerView = promoDialog.findViewById(R.id.imgAppBanner);
        appBannerView.setOnClickListener(this);
        final ImageView appIconView = promoDialog.findViewById(R.id.imgAppIcon);
        appIconView.setOnClickListener(this);
        promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        final TextView appNameView = promoDialog.findViewById(R.id.txtAppName);
        appNameView.setOnClickListener(this);
        final TextView descriptionView = promoDialog.findViewById(R.id.txtDescription);
        descriptionView.setOnClickListener(this);
        promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);

        // With no current promo the dialog still opens, showing only the layout defaults.
        if (currentAd != null) {
            if (!currentAd.getAppIcon().isEmpty()) {
                String imageURL = "http://promo.example/" + currentAd.getAppIcon();

                try {
                    ImageLoader.getInstance().loadImage(imageURL, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appIconView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                } else {
                                    appIconView.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError e) {

                } catch (Exception e) {
                }
            }

            if (!currentAd.getAppName().isEmpty()) {
                appNameView.setText(currentAd.getAppName());
            }

            if (!currentAd.getBanner().isEmpty()) {
                String imageURL = "http://promo.example/" + currentAd.getBanner();

                try {
                    ImageLoader.getInstance().loadImage(imageURL, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appBannerView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                } else {
                                    appBannerView.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                }
                            } catch (Exception exception) {

                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError e) {

                } catch (Exception e) {

                }
            }

            // only the first sentence of the description is shown
            if (!currentAd.getDescription().isEmpty()) {
                // Splits on literal dots, for example "Edit photos. Share them." gives "Edit
                // photos", which is shown.
                String[] array = currentAd.getDescription().split("\\.");
                if (!array[0].isEmpty()) {
                    descriptionView.setText(array[0]);
                }
            }
        }

        promoDialog.show();
    }

    // tries the native ad first, then the banner, then the last fallback banner
    private void loadAd(final boolean isNative, final boolean isAdmob) {
        // Fallback chain: loadAd(true, false) asks for a native ad; its error calls loadAd(false,
        // true) for a banner; that banner's error calls loadAd(false, false) for the last banner,
        // which has no further fallback.
        try {
            if (isNative) {
                AdManager.getInstance(instance).loadNativeAd(instance, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native failure moves to the second step of the chain; success needs no
                        // handling here.
                        loadAd(false, true);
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
                });
            } else {
                if (isAdmob) {
                    adContainer.addView(AdManager.getInstance(instance).loadBannerAd(instance, new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Banner failure moves to the final step, which adds the last banner
                            // view to the same container.
                            loadAd(false, false);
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
                    }));
                } else {
                    // The banner view is added next to anything already in the container, which is
                    // why onStop clears it.
                    adContainer.addView(AdManager.getInstance(instance).createStartAppBanner(instance));
                }
            }
        } catch (Exception e) {
            // Any exception anywhere in the chain hides the ad container, and nothing further is
            // tried until the next onStart.
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is sent through onBackPressed so backBlocked applies to it too; every item is
        // reported handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep pointing at a destroyed activity.
        instance = null;
    }

    /**
     * Finishes directly rather than calling the default behaviour, and only while backBlocked is
     * false.
     */
    @Override
    public void onBackPressed() {
        if (!backBlocked) {
            finish();
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists that share positions, so getItem and
     * getPageTitle for the same index always belong together.
     */
    class AlbumPagerAdapter extends FragmentPagerAdapter {
        private final List<AlbumFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        AlbumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(AlbumFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            // Uses the adapter's own list size after the add, so the new fragment's key equals its
            // pager position, for example 0 for the first tab.
            ViewAlbumActivity.this.fragments.put(fragments.size() - 1, fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
