/*
 * Shows the cut-out bitmap from BitmapPreloader and lets the user feather its edges with a seek
 * bar. Each nonzero seek value queues featherBitmap on a serial background executor behind a
 * progress dialog, and the result is shown when that dialog closes. featherBitmap blurs the
 * image's alpha, builds shrunk and grown copies of it, and composites them with SRC_IN. Saving
 * snapshots the image view into BitmapPreloader.featheredBitmap, then proceedAfterAd may show an
 * ad before opening the screen chosen by FirstActivity.launchMode, advancing the shared static
 * counter AdManager.adIndex1.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;

public class FeatherActivity extends Activity implements OnClickListener {

    private FeatherActivity activityRef;
    private ImageView mainImageView;
    /**
     * Mutable copy of the cut-out, used as the colour layer in featherBitmap, where it is replaced
     * by a copy scaled to the source size; it is recycled in onDestroy.
     */
    private Bitmap maskBitmap;
    private InterstitialAd interstitialAd;
    /**
     * Static, so the bitmap last shown is shared across instances of this activity.
     */
    private static Bitmap previewBitmap;
    private Bitmap cachedBitmap = null;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activityRef = this;

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_img_back).setOnClickListener(this);
        findViewById(R.id.save_layout).setOnClickListener(this);
        findViewById(R.id.save_image_btn).setOnClickListener(this);

        mainImageView = findViewById(R.id.main_img);
        try {
            // Both copies are mutable ARGB_8888; if cutOutBitmap is null, the exception is caught
            // here and both fields keep their old values.
            maskBitmap = BitmapPreloader.cutOutBitmap.copy(
                    Bitmap.Config.ARGB_8888, true);
            previewBitmap = BitmapPreloader.cutOutBitmap.copy(
                    Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // Posting queues the call on the view's message queue, so it runs after onCreate returns.
        mainImageView.post(this::showSourceImage);

        SeekBar seekBar = findViewById(R.id.seek_bar);
        // Set before the listener is attached, so this starting value triggers no feathering.
        seekBar.setProgress(1);
        seekBar.setOnSeekBarChangeListener(new FeatherSeekListener());
    }

    /**
     * A nonzero value starts a feather run on every change; zero is handled only when the drag
     * ends, by restoring the unfeathered cut-out.
     */
    class FeatherSeekListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            if (progress != 0) {
                try {
                    // Progress is the radius in pixels: at 10 the alpha is blurred by 10 and the
                    // masks shrink or grow by 20 pixels in each dimension.
                    applyFeather(BitmapPreloader.cutOutBitmap, seekBar.getProgress());
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            try {
                if (seekBar.getProgress() == 0) {
                    // The shared cut-out itself, not a copy, becomes the preview.
                    previewBitmap = BitmapPreloader.cutOutBitmap;
                    mainImageView.setImageBitmap(previewBitmap);
                }
            } catch (Exception e) {
            }
        }
    }

    private void showSourceImage() {

        try {
            mainImageView.setImageBitmap(BitmapPreloader.cutOutBitmap);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loaded on every start, so proceedAfterAd has an interstitial to attach its listener to.
        interstitialAd = AdManager.getInstance(activityRef).loadInterstitialAd(activityRef);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_img_back:
                finish();
                break;
            case R.id.save_layout:
            case R.id.save_image_btn:
                mainImageView.invalidate();
                // The snapshot is taken before navigating, so the next screen gets the view
                // exactly as it is displayed now.
                captureView(mainImageView);
                proceedAfterAd();
                break;
        }
    }

    // Shows an ad at fixed points of a repeating counter before moving on.
    private void proceedAfterAd() {
        // Offline saves go straight on and leave the counter untouched.
        if (ConnectivityReceiver.isNetworkAvailable()) {
            // The counter runs 0 to 5: at 2 the interstitial shows, at 5 the in-house ad shows if
            // details are loaded, and other values go straight on. After each online save it is
            // incremented, and 6 wraps to 0, so six saves give one interstitial and at most one
            // in-house ad.
            if (AdManager.adIndex1 == 2) {
                final InterstitialAd fbAdView = AdManager.getInstance(activityRef).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Navigation waits for the ad to close, or goes on when the ad errors.
                        openNextActivity();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        openNextActivity();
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
                fbAdView.show();
            } else if (AdManager.adIndex1 == 5) {
                if (SharedState.adsDetails != null) {
                    // Request code 100 is matched in onActivityResult, which opens the next screen
                    // when the ad activity returns.
                    startActivityForResult(new Intent(FeatherActivity.this, FullScreenAdActivity.class)
                            .putExtra("resultCode", 100), 100);
                } else {
                    openNextActivity();
                }
            } else {
                openNextActivity();
            }
            AdManager.adIndex1++;
            if (AdManager.adIndex1 > 5) {
                AdManager.adIndex1 = 0;
            }
        } else {
            openNextActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 100, including a back press, opens the next screen.
        if (requestCode == 100) {
            openNextActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openNextActivity() {
        // A launch mode other than these three starts no activity.
        switch (FirstActivity.launchMode) {
            case PHOTO_EDIT:
                Intent nextIntent = new Intent(activityRef,
                        ImageEditingActivity.class);
                startActivity(nextIntent);
                break;
            case BLUR_3D:
                Intent intent = new Intent(activityRef,
                        ShapeBlurActivity.class);
                startActivity(intent);
                break;
            case BLUR_SHAPE:
                Intent shapeIntent = new Intent(activityRef,
                        ShapeBwActivity.class);
                startActivity(shapeIntent);
                break;
        }
    }

    private void applyFeather(final Bitmap source, final int radius) {
        // The dialog cannot be cancelled, so the user cannot interact while a run is in progress.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.processing_image), true);
        progressDialog.setCancelable(false);

        // A one-element array lets the background lambda hand its bitmap to the dismiss listener.
        final Bitmap[] result = new Bitmap[1];

        // one after another, in the order asked, so the last radius asked is the one shown
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            result[0] = featherBitmap(source, radius);
            progressDialog.dismiss();
        });

        progressDialog.setOnDismissListener(dialogInterface -> {
            // When featherBitmap fails, result[0] is null and the image view is cleared.
            previewBitmap = result[0];
            mainImageView.setImageBitmap(previewBitmap);
        });
    }

    // Softens the image edges by masking it with blurred, shrunk and grown copies of its alpha.
    private Bitmap featherBitmap(Bitmap src, int radius) {
        Bitmap dest;
        try {
            Bitmap newBM = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    src.getConfig());
            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, src.getWidth(),
                    src.getHeight(), false);

            // masks[0] is the eroded mask and masks[1] is the dilated one, in the order
            // buildFeatherMasks returns them.
            Bitmap[] masks = buildFeatherMasks(src, radius);

            Canvas canvas = new Canvas();
            canvas.setBitmap(newBM);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The dilated mask is drawn first as the destination; SRC_IN then keeps maskBitmap's
            // pixels, scaled by that mask's alpha.
            canvas.drawBitmap(masks[1], 0, 0, paint);

            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawBitmap(maskBitmap, 0, 0, paint);

            dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    src.getConfig());
            canvas = new Canvas();
            canvas.setBitmap(dest);
            paint = new Paint();
            paint.setAntiAlias(true);
            // The second pass clips the first result to the eroded mask, so the final alpha is the
            // product of the eroded alpha and the dilated alpha.
            canvas.drawBitmap(masks[0], 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawBitmap(newBM, 0, 0, paint);

            masks[0].recycle();
            masks[1].recycle();
        } catch (Throwable ex) {
            ex.printStackTrace();
            dest = null;
        }
        return dest;
    }

    /**
     * Draws the image's alpha channel, blurred by radius, onto a fresh bitmap, then derives the
     * shrunk and grown masks from that blur. BlurMaskFilter needs a radius above zero, which the
     * seek listener's progress check ensures.
     */
    private Bitmap[] buildFeatherMasks(Bitmap src, int radius) {

        Bitmap bmAlpha = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                src.getConfig());
        Bitmap alphaBM = src.extractAlpha();

        Canvas canvasAlpha = new Canvas();
        canvasAlpha.setBitmap(bmAlpha);
        Paint paintAlpha = new Paint();
        paintAlpha.setAntiAlias(true);
        BlurMaskFilter blurAlpha = new BlurMaskFilter(radius,
                BlurMaskFilter.Blur.NORMAL);

        paintAlpha.setMaskFilter(blurAlpha);
        canvasAlpha.drawBitmap(alphaBM, 0, 0, paintAlpha);

        Bitmap eroded = erodeBitmap(bmAlpha, radius);
        Bitmap dilated = dilateBitmap(bmAlpha, radius);

        return new Bitmap[]{eroded, dilated};
    }

    private Bitmap erodeBitmap(Bitmap blurAlpha, int amount) {

        Bitmap dest = Bitmap.createBitmap(blurAlpha.getWidth(),
                blurAlpha.getHeight(), blurAlpha.getConfig());
        // For 500x400 with amount 10, the blur is scaled to 480x380 and drawn at (10,10), pulling
        // its edges inward by 10. When amount*2 reaches the width or height, createScaledBitmap
        // throws.
        Bitmap scaledBlurAlpha = Bitmap.createScaledBitmap(blurAlpha,
                blurAlpha.getWidth() - amount * 2,
                blurAlpha.getHeight() - amount * 2, true);
        Canvas combinedCanvas = new Canvas();
        combinedCanvas.setBitmap(dest);
        combinedCanvas.drawBitmap(scaledBlurAlpha, amount, amount, null);

        return dest;
    }

    private Bitmap dilateBitmap(Bitmap blurAlpha, int amount) {
        Bitmap dest = Bitmap.createBitmap(blurAlpha.getWidth(),
                blurAlpha.getHeight(), blurAlpha.getConfig());
        // For 500x400 with amount 10, the blur is scaled to 520x420 and drawn at (-10,-10); the
        // 10-pixel overflow on each side is cropped.
        Bitmap scaledBlurAlpha = Bitmap.createScaledBitmap(blurAlpha,
                blurAlpha.getWidth() + amount * 2,
                blurAlpha.getHeight() + amount * 2, true);
        Canvas combinedCanvas = new Canvas();
        combinedCanvas.setBitmap(dest);
        combinedCanvas.drawBitmap(scaledBlurAlpha, -amount, -amount, null);

        return dest;
    }

    @Override
    protected void onDestroy() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onDestroy();
    }

    private void captureView(View view) {
        // Throws if the view has no size yet, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        final Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        view.draw(c);
        // The snapshot goes into a shared static field rather than being returned.
        BitmapPreloader.featheredBitmap = bitmap;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
