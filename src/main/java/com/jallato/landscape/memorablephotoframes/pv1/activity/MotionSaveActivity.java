/*
 * Shows the image or GIF whose path arrives in the "gifPath" extra and offers share, delete, back
 * and home actions. A container below it tries a native ad, then a banner, then a default banner,
 * each step started from the previous one's error callback; it is filled on start and emptied on
 * stop. A pulsing promo thumbnail takes the next entry of SharedState.adsDetails on every
 * resume into promoItem, and tapping it opens a full-screen dialog built from that same item. The
 * activity listens for clicks on both its own views and the dialog's views, so onClick dispatches
 * on view id.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.PathUtils;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;

import java.io.File;

public class MotionSaveActivity extends AppCompatActivity implements View.OnClickListener {

    private MotionSaveActivity activity;
    private String gifPath;
    private RelativeLayout adContainer;
    private ImageView promoImage;
    /**
     * Set by loadPromo on resume and read by showPromoDialog and onClick; null until a resume has
     * picked an item.
     */
    private AdsConfig.AdsDetail promoItem;
    /**
     * Kept in a field so the imgClose click can dismiss it; each showPromoDialog call replaces it
     * with a new dialog.
     */
    private Dialog promoDialog;
    /**
     * Built once in onCreate and passed to every ImageLoader loadImage call that fetches promo images.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private RelativeLayout adLayout;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_motion_save);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;

        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_full)
                .showImageForEmptyUri(R.drawable.no_image_full)
                .showImageOnFail(R.drawable.no_image_full)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        adContainer = findViewById(R.id.adView);
        ImageView image = findViewById(R.id.img);
        ImageView shareButton = findViewById(R.id.share);
        ImageView deleteButton = findViewById(R.id.delete);
        ImageView backButton = findViewById(R.id.back);

        // Despite the name this is the screen width, and it is used for both target sizes below,
        // giving a square request; a 1080 px wide screen asks for 1080 by 1080.
        int minScreenSize = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        gifPath = getIntent().getStringExtra("gifPath");
        findViewById(R.id.home).setOnClickListener(this);

        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        adLayout = findViewById(R.id.llAdView);
        promoImage = findViewById(R.id.imgAd);
        promoImage.setOnClickListener(this);

        // the promo view pulses by alternating the zoom in and zoom out animations
        adLayout.startAnimation(inAnimation);
        // The listener is attached after startAnimation, which is enough because it is only
        // consulted when the animation ends.
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each end starts the other animation, so the pulse never stops on its own.
                adLayout.startAnimation(outAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Shows a decoded bitmap at once; the request below then targets the same ImageView.
        image.setImageBitmap(PathUtils.loadScaledBitmap(gifPath));

        // Any path containing ".jpg" anywhere takes the asBitmap() branch, for example "/x/a.jpg", while
        // "/x/a.gif" takes asGif(); both branches are otherwise the same chain.
        if (gifPath.contains(".jpg")) {
            com.bumptech.glide.Glide.with((Activity) this).asBitmap().load(Uri.fromFile(new File(gifPath))).apply(new com.bumptech.glide.request.RequestOptions().override(minScreenSize, minScreenSize)).into(image);
        } else {
            com.bumptech.glide.Glide.with((Activity) this).asGif().load(Uri.fromFile(new File(gifPath))).apply(new com.bumptech.glide.request.RequestOptions().override(minScreenSize, minScreenSize)).into(image);
        }

        backButton.setOnClickListener(v -> onBackClick(v));

        shareButton.setOnClickListener(v -> onShareClick(v));

        deleteButton.setOnClickListener(v -> onDeleteClick(v));
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onShareClick(View view) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // an empty VM policy allows sharing a file:// uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The type is image/gif even when the path is a .jpg file.
        shareIntent.setType("image/gif");

        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(gifPath)));
        startActivity(Intent.createChooser(shareIntent, "Share Gif"));
    }

    private void onDeleteClick(View view) {
        DialogHelper.showConfirmDialog(activity, activity.getString(R.string.delete_file), new AlertDialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                File fileToDelete = new File(gifPath);

                // A file that is already gone shows the generic error and keeps this screen open.
                if (!fileToDelete.exists()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
                    return;
                }

                // If delete returns false nothing is shown and the screen stays open; on success
                // onBackPressed finishes the activity.
                if (fileToDelete.delete()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.photo_deleted_msg), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onNeutral() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only adsConfig is checked here; loadPromo does its own null check on
            // adsDetails, and any exception from it is swallowed.
            if (SharedState.adsConfig != null) {
                loadPromo();
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void loadPromo() {
        if (SharedState.adsDetails != null) {

            // rotate through the promo items on each resume
            promoItem = SharedState.adsDetails.get(AdManager.houseAdIndex);
            AdManager.houseAdIndex++;
            if (AdManager.houseAdIndex == SharedState.adsDetails.size())
                AdManager.houseAdIndex = 0;

            if (promoItem != null) {

                // An empty icon name skips the load and leaves adLayout visible as it is.
                if (!promoItem.getAppIcon().isEmpty()) {
                    String path = "http://promo.example/" + promoItem.getAppIcon();

                    try {
                        // The callback's two a overloads are told apart by their third parameter:
                        // the failure one hides adLayout, the bitmap one sets the promo
                        // background.
                        ImageLoader.getInstance().loadImage(path, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                                adLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String str, View view, final Bitmap bitmap) {
                                try {
                                    // setBackground exists only from API 16, so older devices use
                                    // the deprecated setBackgroundDrawable.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        promoImage.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                                    } else {
                                        promoImage.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                                    }
                                } catch (Exception ex) {
                                    adLayout.setVisibility(View.GONE);
                                }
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

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (ConnectivityReceiver.isNetworkAvailable()) {
                // Starts the fallback chain at the native ad.
                loadAds(true, false);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    // falls back from native ad to banner ad to the default banner
    private void loadAds(final boolean isNative, final boolean isBanner) {

        // The flags pick the stage: native when isNative is true, banner for (false, true),
        // default banner for (false, false); each onError calls this method again with the next
        // pair, so the chain ends at the default banner, and an exception at any stage hides the
        // container.
        try {
            if (isNative) {
                // The native ad is given adContainer to fill, while the two banner stages add
                // their view as a child.
                AdManager.getInstance(activity).loadNativeAd(activity, adContainer, new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        loadAds(false, true);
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
            } else if (isBanner) {
                adContainer.addView(AdManager.getInstance(activity).loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAds(false, false);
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
                adContainer.addView(AdManager.getInstance(activity).createStartAppBanner(activity));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clears whatever stage of the chain was added, so onStart begins again from an empty
            // container.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the editor, this screen closes without asking.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // These ids all belong to the promo dialog and open the store listing for the current
            // promoItem; nothing happens when there is no item or its package is null.
            case R.id.btnInstall:
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.llDialog:
            case R.id.txtAppName:
            case R.id.txtDescription:
                if (promoItem != null && promoItem.getAppPackage() != null) {
                    AppLinkHelper.openStoreListing(activity, promoItem.getAppPackage());
                }
                break;
            case R.id.home:
                Intent intent = new Intent(this, FirstActivity.class);
                // Clears the activities above FirstActivity so home returns to it, and the
                // "ToHome" extra is passed along before this screen finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ToHome", true);
                startActivity(intent);
                finish();
                break;
            case R.id.imgAd:
                showPromoDialog();
                break;
            case R.id.imgClose:
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dismiss();
                }
                break;
        }
    }

    private void showPromoDialog() {

        promoDialog = new Dialog(activity, android.R.style.Theme_Light);
        // Not cancelable, so the back key does not close it and only imgClose dismisses it.
        promoDialog.setCancelable(false);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.setContentView(R.layout.promo_dialog_layout);

        // getWindow can return null, so the window styling is skipped in that case.
        if (promoDialog.getWindow() != null) {
            promoDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
            promoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        promoDialog.findViewById(R.id.llDialog).setOnClickListener(this);

        ImageView appBanner = promoDialog.findViewById(R.id.imgAppBanner);
        appBanner.setOnClickListener(this);

        ImageView appIcon = promoDialog.findViewById(R.id.imgAppIcon);
        appIcon.setOnClickListener(this);

        promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);

        TextView appName = promoDialog.findViewById(R.id.txtAppName);
        appName.setOnClickListener(this);

        TextView description = promoDialog.findViewById(R.id.txtDescription);
        description.setOnClickListener(this);

        promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);

        // With no promoItem the dialog still shows, carrying only the layout's default content.
        if (promoItem != null) {

            if (!promoItem.getAppIcon().isEmpty()) {
                String path = "http://promo.example/" + promoItem.getAppIcon();

                try {
                    // Load failures are ignored here, unlike in loadPromo where they hide
                    // adLayout.
                    ImageLoader.getInstance().loadImage(path, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String str, View view, final Bitmap bitmap) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appIcon.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                                } else {
                                    appIcon.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }

            // An empty name keeps whatever text the layout defines.
            if (!promoItem.getAppName().isEmpty()) {
                appName.setText(promoItem.getAppName());
            }

            if (!promoItem.getBanner().isEmpty()) {
                String path = "http://promo.example/" + promoItem.getBanner();

                try {
                    ImageLoader.getInstance().loadImage(path, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String str, View view, final Bitmap bitmap) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appBanner.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                                } else {
                                    appBanner.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
            if (!promoItem.getDescription().isEmpty()) {
                // only the first sentence of the description is shown
                String[] list = promoItem.getDescription().split("\\.");
                // For "Fun frames. Free now." the split gives "Fun frames" and " Free now", so
                // "Fun frames" is shown; a description starting with a dot gives an empty first
                // part and the text is left unchanged.
                if (!list[0].isEmpty()) {
                    description.setText(list[0]);
                }
            }
        }

        promoDialog.show();
    }
}
