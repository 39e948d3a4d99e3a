/*
 * Builds the app's home screen, which routes each tool button through a storage-permission request
 * to a photo picker or camera screen, after first storing the chosen edit mode in the static
 * launchMode. Promo content comes from the shared SharedState config. A Handler loop rotates
 * circle promos every 4 seconds while the screen is resumed, and onResume cycles through house ads
 * that the full-screen promo dialog then shows. onStart fills a native ad container through a
 * native, then banner, then fallback-banner chain, and onStop empties it. An optional update
 * prompt appears once, guarded by VersionResponse.forceUpdate.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.VersionResponse;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.PermissionHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.views.CircleImageView;

@SuppressLint("StaticFieldLeak")
public class FirstActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it keeps the edit flow last chosen here after this activity is left; each open*
     * method sets it just before starting the next screen.
     */
    public static EditMode launchMode;
    /**
     * Built in onCreate and shared by every asynchronous promo image load: placeholders while
     * loading or on failure, memory and disk caching, EXIF orientation, ARGB_8888 bitmaps.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imgOption;
    private android.support.v7.app.AlertDialog updateDialog;
    /**
     * Static handle to the current instance, assigned in onCreate; slideRunnable and the static
     * createPromoView reach resources and context through it.
     */
    private static Activity activity;

    /**
     * Anchor view handed to PermissionHelper with each storage-permission request.
     */
    private RelativeLayout snackBarLayout;
    /**
     * Overlay that asks whether the motion tool should use the gallery or the camera; it is hidden
     * on resume, pause, back, or a tap on the overlay itself.
     */
    private LinearLayout popupLayout;
    /**
     * Pulsing house-ad area; it is hidden whenever there is no house ad or its icon fails to load.
     */
    private RelativeLayout llAdView;

    // Promo Controls
    private Dialog promoDialog;
    private ImageView promoImage;
    private ImageSwitcher promoImageSwitcher;

    /**
     * Index of the circle promo now on screen; slideRunnable advances it, and the promo click
     * opens the store link at this same index.
     */
    private int pageIndex = 0;
    /**
     * Created during construction, so it posts to the main thread that builds the activity; it
     * drives the promo slideshow.
     */
    private final Handler handler = new Handler();

    private TextView promoButtonText;

    // + State
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The container is looked up again on each start because the field is static and may
            // still refer to an earlier instance's view.
            nativeAdContainer = (RelativeLayout) findViewById(R.id.nativeView);
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadAd(true, false);
            } else {
                nativeAdContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Clears ad views added by the last loadAd run, so the next onStart does not stack a
            // second banner on the first.
            nativeAdContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    // - State

    private boolean autoSlide = false;

    /**
     * Advances pageIndex and wraps it to 0. For example, with 3 entries, 2 becomes 3 and then 0.
     * It loads that entry's icon synchronously from a fixed base URL into the switcher, shows its
     * name, and reposts itself after 4000 ms. The loop ends on the first run after onPause sets
     * autoSlide to false.
     */
    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoSlide) {
                pageIndex++;
                // With no circle entries the index is pinned at 0 and nothing is drawn, but the
                // runnable still reschedules itself.
                if (SharedState.adsConfig.getCircleAdsDetails() == null || SharedState.adsConfig.getCircleAdsDetails().size() == 0) {
                    pageIndex = 0;
                } else if (pageIndex == SharedState.adsConfig.getCircleAdsDetails().size()) {
                    pageIndex = 0;
                }
                if (SharedState.adsConfig.getCircleAdsDetails() != null && SharedState.adsConfig.getCircleAdsDetails().size() != 0) {
                    try {
                        String imagePath = "http://media.example/" + SharedState.adsConfig.getCircleAdsDetails().get(pageIndex).getIcon();
                        promoImageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath)));
                        String name = SharedState.adsConfig.getCircleAdsDetails().get(pageIndex).getName();
                        promoButtonText.setText(name);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.postDelayed(this, 4000);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Button and row variants of the same tool share one case. Dialog content views and popup
        // choices also end up here, because they register this activity as their listener.
        switch (view.getId()) {
            case R.id.btnPhotoEditor:
            case R.id.linearStart:
                // The picker opens only from the permission callback, so no picker starts before
                // storage access is granted.
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::openPhotoEditPicker);
                break;
            case R.id.btnBlurShape:
            case R.id.linearBlurShape:
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::openBlur3DPicker);
                break;
            case R.id.btnBWShape:
            case R.id.linearBWShape:
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::openBlurShapePicker);
                break;
            case R.id.btnPencilSketch:
            case R.id.linearPencilSketch:
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::openPencilSketchPicker);
                break;
            case R.id.btnAppHub:
            case R.id.linearAppHub:
                if (ConnectivityReceiver.isNetworkAvailable()) {
                    // Request code 600 tags the result of the apps-hub screen.
                    startActivityForResult(new Intent(activity, AppsHubActivity.class), 600);
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnMoreApps:
            case R.id.llMoreApps:
            case R.id.llPromo:
            case R.id.layoutPromo:
                if (ConnectivityReceiver.isNetworkAvailable()) {
                    // Without circle promos the tap falls back to the developer page. Otherwise it
                    // opens the store listing of the promo shown at pageIndex.
                    if (SharedState.adsConfig == null || SharedState.adsConfig.getCircleAdsDetails() == null || SharedState.adsConfig.getCircleAdsDetails().size() == 0) {
                        AppLinkHelper.openDeveloperPage(activity);
                    } else {
                        AppLinkHelper.openStoreListing(activity, SharedState.adsConfig.getCircleAdsDetails().get(pageIndex).getLink());
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMirror:
            case R.id.linearMirror:
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::openMirrorPicker);
                break;
            case R.id.btnMotion:
            case R.id.linearMotion:
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::showPopup);
                break;
            case R.id.btnMyAlbum:
            case R.id.linearMyAlbum:
                startActivity(new Intent(activity, ViewAlbumActivity.class));
                break;
            case R.id.imgShare:
                AppLinkHelper.shareApp(activity, getPackageName());
                break;
            case R.id.imgAd:
                showPromoDialog();
                break;
            case R.id.imgClose:
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dismiss();
                }
                break;
            case R.id.imgAppBanner:
            case R.id.llDialog:
            case R.id.txtAppName:
            case R.id.txtDescription:
            case R.id.imgAppIcon:
            case R.id.btnInstall:
                // Every part of the promo dialog leads to the store page of the house ad chosen by
                // the most recent loadPromoAd.
                if (promoBanner != null && promoBanner.getAppPackage() != null) {
                    AppLinkHelper.openStoreListing(activity, promoBanner.getAppPackage());
                }
                break;
            // popup
            case R.id.pop:
                // The overlay itself is clickable, so a tap outside its two choices closes it.
                popupLayout.setVisibility(View.GONE);
                break;
            case R.id.gallery:
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::openMotionPicker);
                break;
            case R.id.cam:
                PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), this::openMotionCamera);
                break;
            case R.id.text_privacy:
                if (AppLinkHelper.isNetworkAvailable(this)) {
                    // Only the first privacy-policy entry is used. The viewer is started only when
                    // that entry holds a non-empty URL string.
                    if (SharedState.adsConfig != null && SharedState.adsConfig.getPrivacyPolicies() != null && SharedState.adsConfig.getPrivacyPolicies().size() != 0
                            && !TextUtils.isEmpty(SharedState.adsConfig.getPrivacyPolicies().get(0).getPolicy())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SharedState.adsConfig.getPrivacyPolicies().get(0).getPolicy())));
                    } else {
                        Toast.makeText(this, "Privacy Policy Not Available Right Now", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void openMotionCamera() {
        // The mode is set before the screen starts. Unlike the gallery path, no photo list is
        // loaded, and the chooser overlay is closed after the launch.
        launchMode = EditMode.MOTION_EFFECTS;
        startActivity(new Intent(activity, MotionCameraActivity.class));
        popupLayout.setVisibility(View.GONE);
    }


    private void openMotionPicker() {
        launchMode = EditMode.MOTION_EFFECTS;
        // The photo list is loaded before the picker starts. All five gallery pickers follow this
        // order and differ only in the mode stored.
        AppController.getInstance().loadPhotos();
        startActivity(new Intent(activity, PicsSelectActivity.class));
    }

    private void openPhotoEditPicker() {
        launchMode = EditMode.PHOTO_EDIT;
        AppController.getInstance().loadPhotos();
        startActivity(new Intent(activity, PicsSelectActivity.class));
    }

    private void openBlur3DPicker() {
        launchMode = EditMode.BLUR_3D;
        AppController.getInstance().loadPhotos();
        startActivity(new Intent(activity, PicsSelectActivity.class));
    }

    private void openBlurShapePicker() {
        launchMode = EditMode.BLUR_SHAPE;
        AppController.getInstance().loadPhotos();
        startActivity(new Intent(activity, PicsSelectActivity.class));
    }

    private void openPencilSketchPicker() {
        launchMode = EditMode.PENCIL_SKETCH;
        AppController.getInstance().loadPhotos();
        startActivity(new Intent(activity, PicsSelectActivity.class));
    }

    private void openMirrorPicker() {
        launchMode = EditMode.MIRROR_EFFECTS;
        AppController.getInstance().loadPhotos();
        startActivity(new Intent(activity, PicsSelectActivity.class));
    }


    private void showPopup() {
        popupLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // Full-screen flag for the home screen; the promo dialog sets the same flag on its own
        // window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The prompt is offered only when the launching intent reports an update and
                // forceUpdate is still false. displayUpdatePrompt sets the flag, so a later launch
                // with the same extra skips the prompt.
                if (bundle.getBoolean("isUpdateAvailable", false) && !VersionResponse.forceUpdate) {
                    showUpdatePrompt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity = this;
        imgOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_full).showImageForEmptyUri(R.drawable.no_image_full).showImageOnFail(R.drawable.no_image_full).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        Animation promoOutAnimation = AnimationUtils.loadAnimation(this, R.anim.promo_scale_down);
        Animation promoInAnimation = AnimationUtils.loadAnimation(activity, R.anim.promo_scale_up);

        findViewById(R.id.text_privacy).setOnClickListener(this);
        snackBarLayout = (RelativeLayout) findViewById(R.id.relSnackBar);

        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);

        llAdView = (RelativeLayout) findViewById(R.id.llAdView);
        promoImage = (ImageView) findViewById(R.id.imgAd);
        promoImage.setOnClickListener(this);
        // The two zoom animations start each other in their end callbacks, so the house-ad area
        // pulses in and out for as long as the view exists.
        llAdView.startAnimation(animationFadeIn);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(animationFadeOut);
            }
        });

        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(animationFadeIn);
            }
        });

        findViewById(R.id.imgShare).setOnClickListener(this);
        findViewById(R.id.linearStart).setOnClickListener(this);
        findViewById(R.id.linearBlurShape).setOnClickListener(this);
        findViewById(R.id.linearAppHub).setOnClickListener(this);
        findViewById(R.id.linearPencilSketch).setOnClickListener(this);
        findViewById(R.id.linearMirror).setOnClickListener(this);
        findViewById(R.id.linearMotion).setOnClickListener(this);
        findViewById(R.id.linearMyAlbum).setOnClickListener(this);
        findViewById(R.id.linearBWShape).setOnClickListener(this);
        findViewById(R.id.btnPhotoEditor).setOnClickListener(this);
        findViewById(R.id.btnBlurShape).setOnClickListener(this);
        findViewById(R.id.btnBWShape).setOnClickListener(this);
        findViewById(R.id.btnPencilSketch).setOnClickListener(this);
        findViewById(R.id.btnMirror).setOnClickListener(this);
        findViewById(R.id.btnMotion).setOnClickListener(this);
        findViewById(R.id.btnAppHub).setOnClickListener(this);
        findViewById(R.id.btnMoreApps).setOnClickListener(this);
        findViewById(R.id.btnMyAlbum).setOnClickListener(this);
        findViewById(R.id.layoutPromo).setOnClickListener(this);
        popupLayout = (LinearLayout) findViewById(R.id.pop);
        popupLayout.setOnClickListener(this);
        findViewById(R.id.gallery).setOnClickListener(this);
        findViewById(R.id.cam).setOnClickListener(this);

        LinearLayout llMoreApps = (LinearLayout) findViewById(R.id.llMoreApps);
        llMoreApps.setOnClickListener(this);

        RelativeLayout llPromo = (RelativeLayout) findViewById(R.id.llPromo);
        llPromo.setOnClickListener(this);

        // Promo button views
        promoButtonText = (TextView) findViewById(R.id.promo_button_text);
        promoImageSwitcher = (ImageSwitcher) findViewById(R.id.promo_button_image);
        ImageView promoAdImage = (ImageView) findViewById(R.id.imgPromoAd);

        // The circle promo is shown only when the config holds at least one circle entry.
        // Otherwise the promo slot is hidden and a plain "more apps" entry is shown instead.
        if (SharedState.adsConfig != null
                && SharedState.adsConfig.getCircleAdsDetails() != null
                && SharedState.adsConfig.getCircleAdsDetails().size() != 0) {
            // The factory must be set before setImageDrawable, because ImageSwitcher builds its
            // two child views from it.
            promoImageSwitcher.setFactory(() -> createPromoView());
            // pageIndex is 0 on a fresh instance, so the first entry is shown until slideRunnable
            // advances.
            String imagePath = "http://media.example/" + SharedState.adsConfig.getCircleAdsDetails().get(pageIndex).getIcon();
            try {
                promoImageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath)));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            promoImageSwitcher.setOutAnimation(promoOutAnimation);
            promoImageSwitcher.setInAnimation(promoInAnimation);
            String name = SharedState.adsConfig.getCircleAdsDetails().get(pageIndex).getName();
            promoButtonText.setText(name);
        } else {
            llPromo.setVisibility(View.GONE);
            promoButtonText.setText(getString(R.string.more_apps));
            llMoreApps.setVisibility(View.VISIBLE);
            promoAdImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one full-size circular child for the ImageSwitcher and marks it non-clickable. It is
     * static and uses the static activity as its context, so it depends on onCreate having set
     * that field first.
     */
    private static View createPromoView() {
        // Create a new CircleImageView and set its properties
        CircleImageView imageView = new CircleImageView(new android.support.v7.view.ContextThemeWrapper(activity, null), null, 0);
        imageView.setClickable(false);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * The edit flows the home screen can start; one of them is stored in launchMode before each
     * launch.
     */
    public enum EditMode {
        PHOTO_EDIT, BLUR_3D, BLUR_SHAPE, PENCIL_SKETCH, MIRROR_EFFECTS, MOTION_EFFECTS
    }

    /**
     * House ad picked by the last loadPromoAd call; showPromoDialog and the dialog's click cases
     * read it.
     */
    private AdsConfig.AdsDetail promoBanner;

    // Load Promo Ad : Family Applications
    private void loadPromoAd() {
        // Picks house ads round robin using the static AdManager.houseAdIndex, so each resume
        // shows the next one. For example, with 3 ads and the index at 2, ad 2 is shown and the
        // index wraps from 3 to 0.
        if (SharedState.adsDetails != null) {
            promoBanner = SharedState.adsDetails.get(AdManager.houseAdIndex);
            AdManager.houseAdIndex++;
            if (AdManager.houseAdIndex == SharedState.adsDetails.size()) {
                AdManager.houseAdIndex = 0;
            }
            if (promoBanner == null) {
                llAdView.setVisibility(View.GONE);
            } else {
                // The icon loads asynchronously into promoImage's background. A load failure or
                // error hides the whole pulsing area rather than leaving a placeholder.
                if (!promoBanner.getAppIcon().isEmpty()) {
                    try {
                        String path = "http://media.example/" + promoBanner.getAppIcon();
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(path, imgOption, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                try {
                                    // setBackground exists only from API 16 (Jelly Bean), so older
                                    // devices use the deprecated setBackgroundDrawable.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        promoImage.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                    } else {
                                        promoImage.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    }
                                } catch (Exception e) {
                                    llAdView.setVisibility(View.GONE);
                                }
                            }

                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                llAdView.setVisibility(View.GONE);
                            }

                        });
                    } catch (OutOfMemoryError e) {
                        llAdView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        llAdView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            llAdView.setVisibility(View.GONE);
        }
    }

    // Show Promo Dialog : Family Applications
    private void showPromoDialog() {
        // A new light-themed, non-cancelable dialog is built on each tap, so Back and outside
        // touches do not close it; imgClose in onClick dismisses it.
        promoDialog = new Dialog(activity, android.R.style.Theme_Light);
        promoDialog.setCancelable(false);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.setContentView(R.layout.promo_dialog_layout);

        if (promoDialog.getWindow() != null) {
            promoDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
            promoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        promoDialog.findViewById(R.id.llDialog).setOnClickListener(this);

        final ImageView appBanner = (ImageView) promoDialog.findViewById(R.id.imgAppBanner);
        appBanner.setOnClickListener(this);

        final ImageView appIcon = (ImageView) promoDialog.findViewById(R.id.imgAppIcon);
        appIcon.setOnClickListener(this);

        promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);

        final TextView txtName = (TextView) promoDialog.findViewById(R.id.txtAppName);
        txtName.setOnClickListener(this);

        final TextView txtDescription = (TextView) promoDialog.findViewById(R.id.txtDescription);
        txtDescription.setOnClickListener(this);

        promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);

        // Each field is filled only when the house ad's value is non-empty; otherwise the layout's
        // default content stays.
        if (promoBanner != null) {
            if (!promoBanner.getAppIcon().isEmpty()) {
                try {
                    String path = "http://media.example/" + promoBanner.getAppIcon();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(path, imgOption, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appIcon.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                } else {
                                    appIcon.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                }
                            } catch (Exception e) {
                                // do nothing
                            }
                        }

                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }

                    });
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }

            if (!promoBanner.getAppName().isEmpty()) {
                txtName.setText(promoBanner.getAppName());
            }

            if (!promoBanner.getBanner().isEmpty()) {
                try {
                    String path = "http://media.example/" + promoBanner.getBanner();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(path, imgOption, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appBanner.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                } else {
                                    appBanner.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                }
                            } catch (Exception e) {
                                // do nothing
                            }
                        }

                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }

                    });
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }

            if (!promoBanner.getDescription().isEmpty()) {
                // Only the first sentence is shown. For example, "Frames for photos. Free." splits
                // on periods into "Frames for photos" and " Free", and only the first part is
                // used.
                String[] arrDescription = promoBanner.getDescription().split("\\.");
                if (!arrDescription[0].isEmpty()) {
                    txtDescription.setText(arrDescription[0]);
                }
            }
        }

        promoDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        popupLayout.setVisibility(View.GONE);
        try {
            if (SharedState.adsConfig != null) {
                loadPromoAd();
                // The slideshow starts only when it is not already running and the config lists
                // adv details. Pending callbacks are cleared first, so one chain of slideRunnable
                // posts is active.
                if (!autoSlide && (SharedState.adsConfig.getAdvDetails() != null && SharedState.adsConfig.getAdvDetails().size() != 0)) {
                    handler.removeCallbacks(slideRunnable);
                    handler.removeCallbacksAndMessages(null);
                    autoSlide = true;
                    handler.postDelayed(slideRunnable, 4000);
                }
            } else {
                llAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        popupLayout.setVisibility(View.GONE);
        // Stops the slideshow under the same adv-details condition used to start it. Clearing
        // autoSlide also keeps a runnable already queued from reposting itself.
        if (SharedState.adsConfig != null && (SharedState.adsConfig.getAdvDetails() != null && SharedState.adsConfig.getAdvDetails().size() != 0)) {
            handler.removeCallbacks(slideRunnable);
            handler.removeCallbacksAndMessages(null);
            autoSlide = false;
        }
    }

    // Offers to open the store listing when an update is available.
    private void showUpdatePrompt() {
        // The dialog is created here but shown through runOnUiThread, and the result is kept in
        // updateDialog so both button handlers can dismiss it.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.update_title);
        alertDialogBuilder.setMessage(getResources().getString(R.string.getUpdateData));
        alertDialogBuilder.setPositiveButton("Update", this::onUpdateConfirmed);
        alertDialogBuilder.setNegativeButton("No Thanks", this::onUpdateDismissed);
        try {
            updateDialog = alertDialogBuilder.create();
            runOnUiThread(this::displayUpdatePrompt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUpdateConfirmed(DialogInterface dialog, int which) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        // Opens this app's own store listing using its package name.
        AppLinkHelper.openStoreListing(activity, getPackageName());
    }

    private void onUpdateDismissed(DialogInterface dialog, int which) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Setting forceUpdate on display limits the prompt to one showing for as long as the flag
     * stays set.
     */
    private void displayUpdatePrompt() {
        if (updateDialog != null) {
            updateDialog.show();
            VersionResponse.forceUpdate = true;
        }
    }

    /**
     * Static container shared with onStart and onStop; it is refreshed from the layout on each
     * onStart.
     */
    private static RelativeLayout nativeAdContainer;

    /**
     * Runs a fallback chain. A native-ad error calls loadAd(false, true) to try a banner, and a
     * banner error calls loadAd(false, false), which adds the createStartAppBanner view. Any
     * exception hides the container.
     */
    private void loadAd(boolean nativeAd, boolean fbBanner) {
        try {
            if (nativeAd) {
                // For native ads the container is handed to AdManager along with the listener.
                AdManager.getInstance(activity).loadNativeAd(activity, nativeAdContainer, new NativeAdListener() {
                    @Override   // FB
                    public void onError(Ad ad, AdError adError) {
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

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
            } else if (fbBanner) {
                // The banner view is added at once, before it has loaded; if loading fails, the
                // fallback banner is added next to it in the same container.
                nativeAdContainer.addView(AdManager.getInstance(activity).loadBannerAd(activity, new AdListener() {
                    @Override   // FB
                    public void onError(Ad ad, AdError adError) {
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
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.addView(AdManager.getInstance(activity).createStartAppBanner(activity));
            }
        } catch (Exception ex) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes the motion chooser overlay and leaves the activity only when the
        // overlay is already hidden.
        if (popupLayout.getVisibility() == View.VISIBLE) {
            popupLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
