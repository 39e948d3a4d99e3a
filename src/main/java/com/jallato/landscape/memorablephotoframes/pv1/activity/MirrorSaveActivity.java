/*
 * Shows the share screen for a finished photo. It decodes the image from the path passed in the
 * intent, and its buttons hand that image, saved into the media store, to a specific share app
 * through ACTION_SEND. The rest of the screen is filled with ads from shared config. onCreate
 * fills a list from SharedState.adsConfig, onStart loads a native ad with fallbacks, and onResume
 * picks the next promo item for the pulsing ad image. Tapping that image opens a full-screen
 * dialog built from the same promoItem, so the dialog shows whatever loadPromo chose on the most
 * recent resume.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.pv1.views.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

/**
 * One onClick serves the share buttons, the ad image and every clickable view in the promo dialog,
 * so each view id it handles must be unique across the activity layout and the dialog layout.
 */
@SuppressWarnings("deprecation")
public class MirrorSaveActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Decoded once in onCreate; BitmapFactory.decodeFile returns null when the extra is missing or
     * the file cannot be decoded, and every share path passes this field to saveBitmapToUri.
     */
    private Bitmap shareBitmap;
    private RelativeLayout nativeAdContainer, adLayout;
    private ImageView adImageView;
    /**
     * Replaced by a new Dialog on each tap of the ad image; kept in a field so the close button
     * can dismiss the one currently shown.
     */
    private Dialog promoDialog;
    /**
     * Written by loadPromo on each resume and read later by showPromoDialog and by the dialog's
     * click cases to find the store package.
     */
    private AdsConfig.AdsDetail promoItem;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Self reference set in onCreate and used inside listeners and the inner adapter; it is null
     * until onCreate runs.
     */
    private MirrorSaveActivity activity;
    /**
     * Lists the shared advert items one row each, with an icon, a name and a click that opens the
     * item's store link.
     */
    private class AdsAdapter extends RecyclerView.Adapter
    {
        private final Context context;
        private final ArrayList<AdsConfig.AdvertItem> items;

        /**
         * viewType is passed on but never used, because every row uses the same layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildHolder(parent, viewType);
        }

        AdsAdapter(Context context, ArrayList<AdsConfig.AdvertItem> items)
        {
            this.context = context;
            this.items = items;
        }

        private class AdViewHolder extends RecyclerView.ViewHolder {
            private final ImageView appIcon;
            private final TextView appName;
            private final RelativeLayout adContainer;

            AdViewHolder(View itemView) {
                super(itemView);
                appIcon = itemView.findViewById(R.id.imageAppIcon);
                appName = itemView.findViewById(R.id.txtAppName);
                adContainer = itemView.findViewById(R.id.layoutAd);
            }
        }

        /**
         * attachToRoot is false because the RecyclerView adds the row view itself once the holder
         * is returned.
         */
        public AdViewHolder buildHolder(ViewGroup parent, int viewType) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.save_ads_adapter_item, parent, false));
        }

        /**
         * Builds the icon URL from a fixed base plus the item's icon name and lets ImageLoader
         * show the loading placeholder first. The image calls are wrapped so that an exception or
         * OutOfMemoryError is swallowed and the row still gets its name and click listener.
         */
        void bindAd(final AdViewHolder holder, int position) {
            String imgUrl = "http://promo.example/" + items.get(position).getIcon();
            try {
                ImageLoader.getInstance().displayImage(imgUrl, holder.appIcon, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null) {
                            try {
                                // Sets the loaded bitmap as the drawable again once loading
                                // completes; any failure here leaves the placeholder or error
                                // image in place.
                                holder.appIcon.setImageDrawable(new BitmapDrawable(activity.getResources(), loadedImage));
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (OutOfMemoryError | Exception ignore) {
            }
            holder.appName.setText(items.get(position).getName());
            // The listener passes the position this row was bound with to openAppLink.
            holder.adContainer.setOnClickListener(view -> openAppLink(position, view));
        }

        private void openAppLink(int position, View view) {
            // The item's link string goes to AppLinkHelper unchanged.
            AppLinkHelper.openStoreListing(activity, items.get(position).getLink());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAd((AdViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setContentView(R.layout.activity_mirror_save);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;
        // The path comes from the "imgFilePath" extra set by the caller; a null bitmap here still
        // lets the screen open.
        shareBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imgFilePath"));

        // Shared by the list icons, the ad image and the dialog images. It shows a loading
        // drawable, shows no_image for an empty URI or a failure, caches in memory and on disk,
        // and applies EXIF orientation.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        Button btnFacebook = findViewById(R.id.btnFacebook);
        Button btnInstagram = findViewById(R.id.btnInstagram);
        Button btnWhatsApp = findViewById(R.id.btnWhatsApp);

        btnFacebook.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnWhatsApp.setOnClickListener(this);


        // The two animations restart each other when they end, so adLayout pulses for as long as
        // the activity lives. The listeners are set after the first start, which still works
        // because the end event comes later.
        final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);

        adLayout = findViewById(R.id.llAdView);
        adImageView = findViewById(R.id.imgAd);
        adImageView.setOnClickListener(this);

        adLayout.startAnimation(zoomIn);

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

        LinearLayout adListLayout = findViewById(R.id.layoutAd);
        RecyclerView recyclerViewAd = findViewById(R.id.recyclerViewAd);
        // Nested scrolling is turned off so the list does not run its own scroll handling.
        recyclerViewAd.setNestedScrollingEnabled(false);

        recyclerViewAd.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Creating the scroll listener is wrapped so that a failure there cannot stop the ad list
        // from being set up.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(5);
            recyclerViewAd.addOnScrollListener(scrollListener);
        } catch (Exception ignore) {}

        // The list stays hidden unless the config holds a non-null, non-empty advert list; any
        // exception while reading it hides the list again.
        adListLayout.setVisibility(View.GONE);
        try {
            if (SharedState.adsConfig != null && SharedState.adsConfig.getAdvDetails() != null && SharedState.adsConfig.getAdvDetails().size() != 0) {
                recyclerViewAd.setAdapter(new AdsAdapter(activity, SharedState.adsConfig.getAdvDetails()));
                adListLayout.setVisibility(View.VISIBLE);
            } else {
                adListLayout.setVisibility(View.GONE);
            }
        }  catch (Exception e) {
            e.printStackTrace();
            adListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the next promo item in turn. AdManager.houseAdIndex is static, so the position carries
     * over between visits to this screen within the process. Example with 3 items: index 2 selects
     * item 2, becomes 3, equals the size and resets to 0. An empty list or an index already past
     * the end throws from get, and onResume's catch absorbs it.
     */
    private void loadPromo() {
        if (SharedState.adsDetails != null) {
            // rotate through the promo apps on each call
            promoItem = SharedState.adsDetails.get(AdManager.houseAdIndex);
            AdManager.houseAdIndex++;
            if (AdManager.houseAdIndex == SharedState.adsDetails.size()) {
                AdManager.houseAdIndex = 0;
            }
            if (promoItem != null) {

                // With an empty icon name nothing is loaded, and adLayout keeps its current
                // background and visibility.
                if (!promoItem.getAppIcon().isEmpty()) {
                    String imgUrl = "http://promo.example/" + promoItem.getAppIcon();
                    try {
                        // loadImage has no target view, so the callback puts the bitmap on
                        // adImageView as its background; setBackground only exists from API 16,
                        // hence the older setBackgroundDrawable below that.
                        ImageLoader.getInstance().loadImage(imgUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                try {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        adImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                    } else {
                                        adImageView.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    }
                                }  catch (Exception e) {
                                    // Any failure to apply, load or start the image request hides
                                    // the whole ad block instead of leaving it blank.
                                    adLayout.setVisibility(View.GONE);

                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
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
        } else {
            adLayout.setVisibility(View.GONE);

        }
    }


    /**
     * The container is looked up and shown on each start, and an ad is requested only when
     * ConnectivityReceiver reports a network; otherwise the container is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            nativeAdContainer = findViewById(R.id.nativeView);
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadNativeAd(true, false);
            } else {
                nativeAdContainer.setVisibility(View.GONE);
            }

        } catch (Exception ignore){}
    }

    /**
     * Clearing the container stops the views added by the next onStart from stacking on top of old
     * ad views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            nativeAdContainer.removeAllViews();
        } catch (Exception e) {}
    }


    /**
     * Tries the ads in a fixed order. (true, any) requests a native ad; its onError calls (false,
     * true), which adds a banner from loadBannerAd. That banner's onError calls (false, false),
     * which adds createStartAppBanner's view. Any exception hides the container.
     */
    private void loadNativeAd(boolean forNative, boolean failedFb) {
        try {
            if (forNative) {
                AdManager.getInstance(activity).loadNativeAd(activity, nativeAdContainer, new NativeAdListener() {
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
            } else {
                if (failedFb) {

                    nativeAdContainer.addView(AdManager.getInstance(activity).loadBannerAd(activity, new com.facebook.ads.AdListener() {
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
                }
                else {

                    nativeAdContainer.setVisibility(View.VISIBLE);
                    nativeAdContainer.addView(AdManager.getInstance(activity).createStartAppBanner(activity));

                }
            }
        } catch (Exception e) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * loadPromo runs on every resume, so the ad image moves to the next promo item each time the
     * screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (SharedState.adsConfig != null) {
                loadPromo();
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * finish is called first so the slide-out transition set by overridePendingTransition applies
     * to this exit.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    /**
     * Each share case writes the bitmap to the media store before launching, so every tap adds a
     * new gallery entry even if the target app turns out to be missing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFacebook:
                // setPackage limits ACTION_SEND to one app; if that app is not installed,
                // startActivity throws ActivityNotFoundException and a toast is shown instead.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey Friends see this amazing app for photo editing mazic. Download this amazing app and have fun with your pic : \n\nhttps://play.google.com/store/apps/details?id=com.jallato.landscape.memorablephotoframes.pv1");
                assert shareBitmap != null;
                shareIntent.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(this, shareBitmap));
                try {
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    ToastHelper.showToast(this, "Facebook App is not installed.");
                }
                break;
            case R.id.btnWhatsApp:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey Friends see this amazing app for photo editing mazic. Download this amazing app and have fun with your pic : \n\nhttps://play.google.com/store/apps/details?id=com.jallato.landscape.memorablephotoframes.pv1");
                intent.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(this, shareBitmap));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ToastHelper.showToast(this, "Whatsapp App is not installed.");
                }
                break;
            // This case checks first instead of catching: it asks the package manager for matching
            // activities and fixes the intent to the first one whose package starts with the
            // target name.
            case R.id.btnInstagram:
                Intent instaIntent = new Intent(Intent.ACTION_SEND);
                instaIntent.setType("image/*");
                instaIntent.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(this, shareBitmap));
                instaIntent.setPackage("com.instagram.android");
                boolean instagramAppFound = false;
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(instaIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.startsWith("com.instagram.android")) {
                        instaIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        instagramAppFound = true;
                        break;
                    }
                }
                if (instagramAppFound) {
                    startActivity(instaIntent);
                } else {
                    ToastHelper.showToast(this, "Instagram App is not installed");
                }
                break;

            case R.id.imgAd:
                showPromoDialog();
                break;
            // Only this view closes the dialog, since showPromoDialog makes it non-cancelable.
            case R.id.imgClose:
                if (promoDialog != null) {
                    if (promoDialog.isShowing()) {
                        promoDialog.dismiss();
                    }
                }
                break;
            // Every content view of the promo dialog opens the store listing for the current
            // promoItem's package; nothing happens if the item or its package is null.
            case R.id.llDialog:
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.txtDescription:
            case R.id.btnInstall:
                if (promoItem != null)
                    if (promoItem.getAppPackage() != null)
                        AppLinkHelper.openStoreListing(activity, promoItem.getAppPackage());
                break;

        }
    }

    /**
     * Builds a new full-screen, untitled, non-cancelable dialog on each call and sends all its
     * clicks to this activity's onClick. The icon, name, banner and description come from
     * promoItem, and each part is filled only when its string is non-empty.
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

        View llDialog = promoDialog.findViewById(R.id.llDialog);
        llDialog.setOnClickListener(this);

        ImageView imgAppBanner = promoDialog.findViewById(R.id.imgAppBanner);
        imgAppBanner.setOnClickListener(this);
        ImageView imgAppIcon = promoDialog.findViewById(R.id.imgAppIcon);
        imgAppIcon.setOnClickListener(this);
        promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);
        TextView txtAppName = promoDialog.findViewById(R.id.txtAppName);
        txtAppName.setOnClickListener(this);
        TextView txtDescription = promoDialog.findViewById(R.id.txtDescription);
        txtDescription.setOnClickListener(this);
        promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);



        if (promoItem != null) {
            if (!promoItem.getAppIcon().isEmpty()) {
                String imgUrl = "http://promo.example/" + promoItem.getAppIcon();
                try {
                    ImageLoader.getInstance().loadImage(imgUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    imgAppIcon.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                } else {
                                    imgAppIcon.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }
                    });

                } catch (OutOfMemoryError | Exception e) {
                }
            }
            if (!promoItem.getAppName().isEmpty()) {
                txtAppName.setText(promoItem.getAppName());
            }
            if (!promoItem.getBanner().isEmpty()) {
                String imgUrl = "http://promo.example/" + promoItem.getBanner();
                try {
                    ImageLoader.getInstance().loadImage(imgUrl, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    imgAppBanner.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                                } else {
                                    imgAppBanner.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        }
                    });

                } catch (OutOfMemoryError | Exception e) {
                }
            }
            if (!promoItem.getDescription().isEmpty()) {
                String descStr = promoItem.getDescription();
                // split takes a regex, so the dot is escaped to split on a literal period, and
                // only the first sentence is shown. Example: "Fast editor. Many frames." shows
                // "Fast editor". A description that starts with a period gives an empty first
                // piece, so the layout's default text stays.
                String[] splitLineArray = descStr.split("\\.");
                if (!splitLineArray[0].isEmpty()) {
                    txtDescription.setText(splitLineArray[0]);
                }
            }
        }

        // The image loads above are asynchronous, so the dialog may appear before its icon and
        // banner backgrounds are set.
        promoDialog.show();
    }

    /**
     * The JPEG compression writes into a byte stream that is thrown away. The value returned comes
     * from MediaStore.Images.Media.insertImage, which stores the bitmap as a new image titled
     * "Title" and returns its content URI as a string.
     */
    private Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }
}
