/*
 * Shows one in-house app promotion full screen, taking ads in turn from SharedState.adsDetails
 * through the shared index AdManager.fullScreenAdIndex. The icon and banner load asynchronously
 * through Universal Image Loader and become view backgrounds. Name, rating, installs and a
 * description split at periods fill the text views. Tapping any part of the ad opens the app's
 * store listing through AppLinkHelper, and the close button simply finishes; both paths return the
 * resultCode received in the intent extra, so the caller can tell this activity's result apart.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;

@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Taken from the "resultCode" extra, 0 when absent, and echoed back through setResult.
     */
    private int resultCode;
    private AdsConfig.AdsDetail adItem;
    private ImageView appIconView;
    private Activity hostActivity;
    private ImageView appBannerView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAppIcon:
            case R.id.txtDescription2:
            case R.id.txtDescription1:
            case R.id.txtInstalls:
            case R.id.txtRating:
            case R.id.imgAppBanner:
            case R.id.txtAppName:
            case R.id.rootView:
                // Without a package name, taps do nothing and the screen stays open.
                if (adItem != null && adItem.getAppPackage() != null) {
                    AppLinkHelper.openStoreListing(hostActivity, adItem.getAppPackage());
                    setResult(resultCode);
                    finish();
                }
                break;
            case R.id.btnClose:
                setResult(resultCode);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hostActivity = this;

        // Images are cached in memory and on disk, EXIF orientation is applied, and the
        // placeholders cover loading, an empty URI and failure.
        com.nostra13.universalimageloader.core.DisplayImageOptions imgLoadStrategy = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_full)
                .showImageForEmptyUri(R.drawable.no_image_full)
                .showImageOnFail(R.drawable.no_image_full)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                resultCode = extras.getInt("resultCode", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads are shown in turn, wrapping around at the end of the list.
        adItem = SharedState.adsDetails.get(AdManager.fullScreenAdIndex);
        // With three ads and the index at 2, item 2 is shown, the index becomes 3, which exceeds
        // 2, so it wraps to 0.
        AdManager.fullScreenAdIndex++;
        if (AdManager.fullScreenAdIndex > SharedState.adsDetails.size() - 1) {
            AdManager.fullScreenAdIndex = 0;
        }

        // The root view is clickable too, so a tap anywhere outside the close button opens the
        // listing.
        findViewById(R.id.rootView).setOnClickListener(this);

        appIconView = findViewById(R.id.imgAppIcon);
        appIconView.setOnClickListener(this);

        TextView txtAppName = findViewById(R.id.txtAppName);
        txtAppName.setOnClickListener(this);

        appBannerView = findViewById(R.id.imgAppBanner);
        appBannerView.setOnClickListener(this);

        TextView txtRating = findViewById(R.id.txtRating);
        txtRating.setOnClickListener(this);

        TextView txtInstalls = findViewById(R.id.txtInstalls);
        txtInstalls.setOnClickListener(this);

        TextView txtDescription1 = findViewById(R.id.txtDescription1);
        txtDescription1.setOnClickListener(this);

        TextView txtDescription2 = findViewById(R.id.txtDescription2);
        txtDescription2.setOnClickListener(this);

        LinearLayout btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        if (adItem != null) {
            // An empty icon name skips loading, leaving the layout's default.
            if (!adItem.getAppIcon().isEmpty()) {
                String icon = "http://media.example/" + adItem.getAppIcon();
                try {
                    ImageLoader.getInstance().loadImage(icon, imgLoadStrategy, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String icon, View view, Bitmap bitmap) {

                            try {
                                // setBackground exists only from API 16; older devices use
                                // setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appIconView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                } else {
                                    appIconView.setBackground(new BitmapDrawable(getResources(), bitmap));
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError | Exception ignore) {
                }
            }

            if (!adItem.getAppName().isEmpty()) {
                txtAppName.setText(adItem.getAppName());
            }

            if (!adItem.getBanner().isEmpty()) {
                String banner = "http://media.example/" + adItem.getBanner();
                try {
                    ImageLoader.getInstance().loadImage(banner, imgLoadStrategy, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String icon, View view, Bitmap bitmap) {

                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    appBannerView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                } else {
                                    appBannerView.setBackground(new BitmapDrawable(getResources(), bitmap));
                                }

                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });
                } catch (OutOfMemoryError | Exception ignore) {
                }
            }

            // Unlike the other fields, rating and installs are set without an emptiness check.
            txtRating.setText(adItem.getRating());
            txtInstalls.setText(adItem.getDownload());

            if (!adItem.getDescription().isEmpty()) {
                // The period is escaped because split takes a regex, and trailing empty parts are
                // dropped: "Fast. Free." gives "Fast" and " Free".
                String[] stringArray = adItem.getDescription().split("\\.");

                int length = stringArray.length;
                // A single sentence goes on the second line and the first line is hidden.
                if (length == 1) {
                    txtDescription1.setVisibility(View.GONE);
                    txtDescription2.setText(stringArray[0]);
                } else {
                    // Only the first two parts are shown; every index after 0 reads part 1, so "A.
                    // B. C." shows "A" and " B". A leading period gives an empty first part, which
                    // hides line one.
                    for (int i = 0; i < stringArray.length; i++) {
                        if (i == 0) {
                            if (!stringArray[0].isEmpty()) {
                                txtDescription1.setText(stringArray[0]);
                            } else {
                                txtDescription1.setVisibility(View.GONE);
                            }
                        } else {
                            if (!stringArray[1].isEmpty()) {
                                txtDescription2.setText(stringArray[1]);
                            } else {
                                txtDescription2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

    }
}
