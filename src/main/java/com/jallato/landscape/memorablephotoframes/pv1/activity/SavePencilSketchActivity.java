/*
 * Shows the finished pencil sketch held in static fields of PencilSketchActivity, with share, home
 * and back actions, surrounded by promotional content. setupViews runs once from onCreate. It
 * wires the buttons, starts a pulsing animation on the house-ad tile and fills a three-column grid
 * of promoted apps from SharedState.adsConfig. Each onResume takes the next house ad from
 * SharedState.adsDetails using the rotating index kept in AdManager. Tapping the tile opens a
 * full-screen dialog whose views send their clicks back to onClick. onStart loads a network ad
 * into adContainer through a native, then banner, then default chain, and onStop empties that
 * container again.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;

import java.io.File;
import java.util.ArrayList;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

/**
 * One click listener serves both the screen's buttons and the promo dialog's views, and onClick
 * tells them apart by view id.
 */
public class SavePencilSketchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * House ad chosen by the latest loadPromoAd call. It is null until onResume picks one, and
     * both showPromoDialog and the dialog's click cases read it.
     */
    private AdsConfig.AdsDetail promoAd;
    /**
     * adLayout is the pulsing house-ad tile; adContainer receives whichever network ad the
     * loadNativeAd chain produces.
     */
    private RelativeLayout adLayout, adContainer;
    /**
     * Self reference used as the Context inside anonymous listeners and the adapter.
     */
    private SavePencilSketchActivity activity;
    /**
     * Holds the most recently built dialog, replaced on every showPromoDialog call, so the
     * imgClose case can dismiss it.
     */
    private Dialog promoDialog;
    /**
     * Shared by every image load here: loading and no_image placeholders where a target view is
     * given, memory and disk caching, EXIF orientation, and full 32-bit ARGB_8888 bitmaps.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private ImageView adImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pencil_sketch);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = SavePencilSketchActivity.this;
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.ic_back).setOnClickListener(this);
        ImageView finalImage = (ImageView) findViewById(R.id.final_img);
        // The bitmap comes from a static field of PencilSketchActivity, so that screen must have
        // set it before this one opens.
        finalImage.setImageBitmap(PencilSketchActivity.savedBitmap);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        adContainer = (RelativeLayout) findViewById(R.id.adView);

        // Each animation is loaded once and reused, because the two listeners below hand the same
        // instances back and forth.
        final Animation animationZoomOut = AnimationUtils.loadAnimation(SavePencilSketchActivity.this, R.anim.zoom_out_img_animation);
        final Animation animationZoomIn = AnimationUtils.loadAnimation(SavePencilSketchActivity.this, R.anim.zoom_in_img_animation);
        adLayout = (RelativeLayout) findViewById(R.id.llAdView);
        adImage = (ImageView) findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        // The zoom-in starts before its listener is set, but the listener is registered before the
        // animation ends, so the cycle still begins.
        adLayout.startAnimation(animationZoomIn);
        // The two animations restart each other to keep the ad pulsing
        animationZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(animationZoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationZoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(animationZoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final LinearLayout layoutAd = (LinearLayout) findViewById(R.id.layoutAd);

        RecyclerView recyclerviewAd = (RecyclerView) findViewById(R.id.recyclerViewAd);
        recyclerviewAd.setNestedScrollingEnabled(false);
        // Promoted apps are laid out three per row.
        recyclerviewAd.setLayoutManager(new GridLayoutManager(activity, 3));
        // The scroll listener is optional; any exception while attaching it is swallowed so the
        // grid still works without it.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(5);
            recyclerviewAd.addOnScrollListener(scrollListener);
        } catch (Exception e) {
        }

        // The grid stays hidden unless the config holds at least one item. An exception while
        // building the adapter also hides it.
        layoutAd.setVisibility(View.GONE);
        try {
            if (SharedState.adsConfig != null && SharedState.adsConfig.getAdvDetails() != null
                    && SharedState.adsConfig.getAdvDetails().size() != 0) {
                recyclerviewAd.setAdapter(new AdAdapter(activity, SharedState.adsConfig.getAdvDetails()));
                layoutAd.setVisibility(View.VISIBLE);
            } else {
                layoutAd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layoutAd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new house ad is chosen on every resume, so coming back to this screen moves the tile
        // to the next promo. Without any config the tile is simply hidden.
        try {
            if (SharedState.adsConfig != null) {
                loadPromoAd();
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requires AdManager.houseAdIndex to be inside the list. For example, with three promos and
     * index 2, item 2 is shown, the index becomes 3 and then wraps to 0.
     */
    private void loadPromoAd() {
        if (SharedState.adsDetails == null) {
            adLayout.setVisibility(View.GONE);
            return;
        }
        promoAd = SharedState.adsDetails.get(AdManager.houseAdIndex);
        AdManager.houseAdIndex++;

        // Wrap around to the first promo after the last one
        if (AdManager.houseAdIndex == SharedState.adsDetails.size()) {
            AdManager.houseAdIndex = 0;
        }

        if (promoAd != null) {
            // With an empty icon name nothing is loaded and the tile keeps whatever it last
            // showed.
            if (!promoAd.getAppIcon().isEmpty()) {
                // The icon field is a relative path appended to a fixed base address.
                String bannerImageUrl = "http://promo.example/" + promoAd.getAppIcon();
                try {
                    // The load is asynchronous. The bitmap is applied as the tile's background, so
                    // it is stretched to fill the view's bounds.
                    ImageLoader.getInstance().loadImage(bannerImageUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            try {
                                // setBackground exists only from API 16, so older devices use the
                                // deprecated setBackgroundDrawable.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    adImage.setBackgroundDrawable(new BitmapDrawable(SavePencilSketchActivity.this.getResources(), bitmap));
                                } else {
                                    adImage.setBackground(new BitmapDrawable(SavePencilSketchActivity.this.getResources(), bitmap));
                                }
                            } catch (Exception e) {
                                adLayout.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            // A failed download hides the tile rather than leaving a placeholder.
                            adLayout.setVisibility(View.GONE);
                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                    adLayout.setVisibility(View.GONE);
                }
            }

        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on view id. Screen buttons and every view in the promo dialog arrive here.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri
                .fromFile(new File(PencilSketchActivity.savedPath)));
        switch (v.getId()) {
            // Shares the saved file through ACTION_SEND and lets the user pick the receiving app
            // from a chooser.
            case R.id.imgShare:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(PencilSketchActivity.savedPath)));
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;

            case R.id.home:
                // CLEAR_TOP reuses an existing FirstActivity and closes the screens above it; the
                // ToHome extra tells it the user came back from here.
                Intent intentHome = new Intent(this, FirstActivity.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentHome.putExtra("ToHome", true);
                startActivity(intentHome);
                finish();
                break;
            // Every content view of the promo dialog opens the store listing for the current
            // promoAd's package, provided a package is set.
            case R.id.txtAppName:
            case R.id.txtDescription:
            case R.id.btnInstall:
            case R.id.llDialog:
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
                if (promoAd != null && promoAd.getAppPackage() != null) {
                    AppLinkHelper.openStoreListing(activity, promoAd.getAppPackage());
                }
                break;

            case R.id.ic_back:
                finish();
                break;

            // Opens the dialog for whichever promo loadPromoAd picked most recently.
            case R.id.imgAd:
                showPromoDialog();
                break;

            // The dialog is not cancelable, so this close button is what dismisses it.
            case R.id.imgClose:
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dismiss();
                }
                break;

        }
    }

    /**
     * Without a network connection the ad container is hidden and no ad chain is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadNativeAd(true, false);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    // Falls back from the native ad to a banner ad, and from that to the default banner view
    private void loadNativeAd(boolean loadMrect, boolean loadBanner) {
        // The flags select one step. (true,false) tries the native ad, whose onError calls
        // (false,true) for a banner. That banner's onError calls (false,false), which adds the
        // default banner, so each step runs at most once per onStart.
        try {
            if (loadMrect) {
                // AdManager places the native ad into adContainer itself; this listener only
                // reacts to failure.
                AdManager.getInstance(activity).loadNativeAd(activity, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadNativeAd(false, true);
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
            } else if (loadBanner) {
                // The banner view is added at once; if it later reports an error, the default
                // banner is added to the same container as well.
                adContainer.addView(AdManager.getInstance(activity).loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadNativeAd(false, false);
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
                // The container is made visible explicitly before the default banner goes in.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(AdManager.getInstance(activity).createStartAppBanner(activity));
            }
        } catch (Exception e) {
            // An exception in any step hides the container instead of leaving it half filled.
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clears the ads added in onStart, so the views from one visit do not pile up with
            // those of the next.
            adContainer.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a fresh light, untitled, full-screen dialog on every call. Because it is not
     * cancelable, the back key and outside taps leave it open.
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
        final ImageView bannerView, iconView;
        final TextView appName, appDescription;
        // Each interactive view routes to onClick, where all of them except imgClose open the
        // store listing.
        promoDialog.findViewById(R.id.llDialog).setOnClickListener(this);
        bannerView = (ImageView) promoDialog.findViewById(R.id.imgAppBanner);
        bannerView.setOnClickListener(this);
        iconView = (ImageView) promoDialog.findViewById(R.id.imgAppIcon);
        iconView.setOnClickListener(this);
        promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        appName = (TextView) promoDialog.findViewById(R.id.txtAppName);
        appName.setOnClickListener(this);
        appDescription = (TextView) promoDialog.findViewById(R.id.txtDescription);
        appDescription.setOnClickListener(this);
        promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);

        // Without a chosen promo the dialog shows the layout's default content.
        if (promoAd != null) {
            // The icon field fills iconView's background; a failure leaves the layout's default.
            if (!promoAd.getAppIcon().isEmpty()) {
                String bannerImageUrl = "http://promo.example/" + promoAd.getAppIcon();
                try {
                    ImageLoader.getInstance().loadImage(bannerImageUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    iconView.setBackgroundDrawable(new BitmapDrawable(SavePencilSketchActivity.this.getResources(), bitmap));
                                } else {
                                    iconView.setBackground(new BitmapDrawable(SavePencilSketchActivity.this.getResources(), bitmap));
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                }
            }

            // The name is replaced only when non-empty; otherwise the layout's text stays.
            if (!promoAd.getAppName().isEmpty()) {
                appName.setText(promoAd.getAppName());
            }

            // The banner field is loaded the same way, into bannerView's background.
            if (!promoAd.getBanner().isEmpty()) {
                String bannerImageUrl = "http://promo.example/" + promoAd.getBanner();
                try {
                    ImageLoader.getInstance().loadImage(bannerImageUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    bannerView.setBackgroundDrawable(new BitmapDrawable(SavePencilSketchActivity.this.getResources(), bitmap));
                                } else {
                                    bannerView.setBackground(new BitmapDrawable(SavePencilSketchActivity.this.getResources(), bitmap));
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                }
            }

            // Only the first sentence of the description is shown
            if (!promoAd.getDescription().isEmpty()) {
                // split takes a regular expression, so the dot is escaped. For example, "Fast
                // editor. Many frames." gives "Fast editor" and " Many frames", and only "Fast
                // editor" is shown.
                String[] arrDesc = promoAd.getDescription().split("\\.");
                // A description starting with a dot yields an empty first part, and then the
                // layout's text is kept.
                if (!arrDesc[0].isEmpty()) {
                    appDescription.setText(arrDesc[0]);
                }
            }
        }

        // Shown right after wiring, so images may appear after the dialog is already visible.
        promoDialog.show();
    }

    /**
     * Grid adapter over the promoted-app list. The framework callbacks delegate to typed helpers,
     * so the holder cast happens only in onBindViewHolder.
     */
    private class AdAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final ArrayList<AdsConfig.AdvertItem> items;

        AdAdapter(Context context, ArrayList<AdsConfig.AdvertItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Inflated with attachToRoot false because RecyclerView attaches item views itself.
         */
        public AdViewHolder createHolder(ViewGroup parent, int viewType) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.start_bottom_ads_adapter_item, parent, false));
        }

        void bindHolder(final AdViewHolder holder, final int position) {
            // Each item's icon field is a path appended to the same fixed base address.
            String iconUrl = "http://promo.example/" + items.get(position).getIcon();
            try {
                // displayImage binds to holder.icon, so the loading and no_image placeholders from
                // imageOptions appear there. The callback sets the loaded bitmap again as a
                // drawable.
                ImageLoader.getInstance().displayImage(iconUrl, holder.icon, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        super.onLoadingComplete(s, view, bitmap);
                        if (null != bitmap) {
                            try {
                                holder.icon.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            } catch (OutOfMemoryError | Exception ignored) {
            }

            holder.name.setText(items.get(position).getName());
            // The lambda captures the position passed to this bind, which openAppLink uses to look
            // up the item.
            holder.layout.setOnClickListener(view -> openAppLink(position, view));
        }

        /**
         * Opens the store listing named by the item's link field.
         */
        private void openAppLink(int position, View view) {
            AppLinkHelper.openStoreListing(activity, items.get(position).getLink());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Counts the list handed to the constructor, which the adapter keeps by reference.
            return items.size();
        }

        /**
         * Caches the icon, the name and the clickable row layout, so binding needs no view
         * lookups.
         */
        private class AdViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;
            private final TextView name;
            private final RelativeLayout layout;

            AdViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.imageAppIcon);
                name = (TextView) view.findViewById(R.id.txtAppName);
                layout = (RelativeLayout) view.findViewById(R.id.layoutAd);
            }
        }
    }


}
