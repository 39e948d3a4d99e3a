/*
 * Loads a photo picked elsewhere, shows it scaled to the screen width, and lets the user crop it,
 * watch an animated hand reveal an edge-style sketch of it, pick further effects and save the
 * result as a JPEG. Data flows through three static bitmaps: LoadImageTask decodes all three,
 * applyCrop replaces them with copies of the crop, SketchPreviewTask and SketchView turn
 * drawingBitmap into the reveal canvas, and ApplyEffectTask derives new previews from baseBitmap.
 * The effect gallery acts only after the reveal sets drawingFinished. The apply and done buttons
 * may first show an ad, then continue with applyCrop or saveAndOpen from the ad callbacks.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.widget.recyclerview.scroll.RecyclerScrollListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BorderFilter;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.EdgeFilter;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.FrameStyleFour;
import com.jallato.landscape.memorablephotoframes.ads.FrameStyleOne;
import com.jallato.landscape.memorablephotoframes.ads.FrameStyleThree;
import com.jallato.landscape.memorablephotoframes.ads.FrameStyleTwo;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen-level controller: view state is driven by visibility toggles and animateSwitch, heavy
 * bitmap work runs in the inner AsyncTask classes, and results land in the static bitmap fields so
 * the tasks, SketchView and the save path all see the same images.
 */
@SuppressLint("StaticFieldLeak")
public class PencilSketchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bitmap currently on screen and the one that gets saved; replaced by loading, cropping and
     * each effect task, and drawn underneath the overlay by SketchView. It is static and so
     * outlives this instance, which is why the constructor resets it.
     */
    private static Bitmap previewBitmap = null;
    /**
     * baseBitmap is the input for gallery effects through ApplyEffectTask; drawingBitmap is the
     * input for the first sketch pass and then becomes SketchView's reveal canvas, erased to white
     * and repainted every frame. Each must hold its own pixels, which is why loading decodes the
     * file three times and applyCrop makes three copies.
     */
    private static Bitmap baseBitmap, drawingBitmap;
    /**
     * Both public static fields are written by saveBitmap and saveAndOpen just before
     * SavePencilSketchActivity is started, so they describe the most recent save; savedBitmap is
     * the same object as previewBitmap, not a copy.
     */
    public static String savedPath;
    public static Bitmap savedBitmap;
    /**
     * Static, so it survives across instances: when true, the next online apply takes the
     * full-screen ad activity path and clears it; the automatic ad path sets it back to true once
     * that ad closes or fails, so the two paths alternate.
     */
    private static boolean showFirstAd = true;
    /**
     * Loaded anew in every onStart and shown by onDoneClicked when the shared AdManager.adIndex2
     * counter is 2.
     */
    private InterstitialAd interstitialAd;
    private Uri imageUri = null;
    private ImageView imageView;
    private String[] toolTitles = null;
    private LinearLayout doneLayout;
    private RecyclerView cropRecycler;
    private LinearLayout applyLayout;
    private RelativeLayout galleryLayout;
    private CropImageView cropView;
    private LinearLayout cropLayout;
    private TextView txtView;
    private LinearLayout effectGallery;
    private LinearLayout seekBarLayout;
    /**
     * File system path resolved from imageUri during the background load; used for the EXIF read,
     * the bounds read and every decode.
     */
    private String imagePath = null;
    private PencilSketchActivity hostActivity;
    private RelativeLayout adContainer;
    private RelativeLayout viewContainer;
    /**
     * screenWidth is the display width in pixels and bounds the longer side of the decoded photo;
     * targetWidth and targetHeight are written by computeTargetSize and must be set before
     * decodeScaled reads them.
     */
    private int screenWidth, targetWidth, targetHeight;
    private Animation animUp, animDown;
    /**
     * Sweep direction flags for SketchView.updateStroke, together with movingRight and firstPass
     * below; they live on the activity, not on the view, so a second SketchView starts from
     * whatever values the first one left.
     */
    private boolean movingLeft = false;
    /**
     * One cached result per effect index in applyEffect; once set, the cached bitmap is returned
     * for that index whatever bitmap is passed in, and nothing in this class clears it.
     */
    private Bitmap frameStyleOneCache = null;
    private Bitmap borderCache = null;
    /**
     * Gallery entries in display order; the position of each name becomes the ImageView id and
     * then the effect index given to applyEffect, so entry 8, original, reaches its default branch
     * and gets the input back unchanged. effectIcons must have the same length, nine, because
     * populateEffects indexes both arrays with one counter.
     */
    private final String[] effectNames = {"paint 1", "paint 2", "paint 3", "paint 4", "paint 5", "paint 6", "paint 7", "paint 8", "original"};
    private final Integer[] effectIcons = {
            R.drawable.pic_eff_0,
            R.drawable.pic_eff_1,
            R.drawable.pic_eff_2,
            R.drawable.pic_eff_3,
            R.drawable.pic_eff_4,
            R.drawable.pic_eff_5,
            R.drawable.pic_eff_6,
            R.drawable.pic_eff_7,
            R.drawable.pic_eff_9,
    };
    private Bitmap frameStyleTwoCache;
    private boolean firstPass = true;
    private boolean movingRight = true;
    private Bitmap frameStyleFourCache = null;
    private Bitmap frameStyleThreeCache = null;
    /**
     * Set by SketchView once its sweep passes the bottom edge; until then onEffectSelected ignores
     * every tap, so gallery effects cannot start while the reveal is still drawing.
     */
    private boolean drawingFinished = false;
    private Bitmap sketchCache = null;
    private Bitmap edgeCache = null;

    /**
     * Clears the static preview left by any earlier instance, so a new screen does not show or
     * save an older image before its own load finishes.
     */
    public PencilSketchActivity() {
        previewBitmap = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pencil_sketch);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hostActivity = this;

        // The photo comes from a static field in FileHelper rather than from the intent;
        // readIntent reads the same field again before the background load.
        imageUri = FileHelper.photoUri;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        viewContainer = (RelativeLayout) findViewById(R.id.viewContainer);

        doneLayout = (LinearLayout) findViewById(R.id.pic_done_layout);
        applyLayout = (LinearLayout) findViewById(R.id.pic_apply_layout);
        galleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
        // Start state: only the done button is visible; the apply button appears when
        // checkCropTool calls showCropTool after loading.
        galleryLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        applyLayout.setVisibility(View.GONE);

        effectGallery = (LinearLayout) findViewById(R.id.effect_gallery);
        adContainer = (RelativeLayout) findViewById(R.id.adView);

        cropLayout = (LinearLayout) findViewById(R.id.layoutCrop);
        cropRecycler = (RecyclerView) findViewById(R.id.recyclerViewCrop);
        cropRecycler.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        // The scroll listener is optional; any failure while attaching it is swallowed so the crop
        // ratio list still works without it.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(5);
            cropRecycler.addOnScrollListener(scrollListener);
        } catch (Exception ignore) {
        }
        cropLayout.setVisibility(View.GONE);

        cropView = (CropImageView) findViewById(R.id.pic_CropImageView);
        cropView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        // Resource id 0 leaves the crop view without an image until showCropTool supplies the
        // preview.
        cropView.setImageResource(0);
        cropView.setVisibility(View.GONE);

        effectGallery.setVisibility(View.GONE);

        txtView = (TextView) findViewById(R.id.pic_txt_editor);
        txtView.setOnClickListener(this);

        seekBarLayout = (LinearLayout) findViewById(R.id.seek_bar_layout);
        seekBarLayout.setVisibility(View.GONE);

        imageView = (ImageView) findViewById(R.id.iv_image_maker);

        doneLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);

        // The load runs in the background; its onPostExecute is posted to the main thread and so
        // cannot run before onCreate returns, by which time animUp and animDown below are assigned
        // for the animateSwitch call reached through checkCropTool.
        new LoadImageTask().execute(new Void[0]);
        animUp = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_up);
        animDown = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_down);
        // On Lollipop and later both buttons take the theme's selectableItemBackground as their
        // touch feedback; the TypedArray is recycled once the resource id has been read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            int defaultSelectableItemBg = typedArray.getResourceId(0, 0);
            applyLayout.setBackgroundResource(defaultSelectableItemBg);
            doneLayout.setBackgroundResource(defaultSelectableItemBg);
            typedArray.recycle();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        interstitialAd = AdManager.getInstance(hostActivity).loadInterstitialAd(hostActivity);
        try {
            // The native ad is requested only with a connection; offline the ad area is hidden,
            // and any exception from the check or the request is ignored.
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadNativeAd(true);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Fills adContainer with an ad: with isFb true it asks AdManager for a native ad and, if that
     * ad reports an error, calls itself with false, which adds a banner from the second ad library
     * instead. An exception while requesting either one hides the container so no empty ad area is
     * left.
     */
    private void loadNativeAd(boolean isFb) {
        try {
            if (isFb) {
                AdManager.getInstance(hostActivity).loadNativeAd(hostActivity, adContainer, new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadNativeAd(false);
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
            } else {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(AdManager.getInstance(hostActivity).createStartAppBanner(hostActivity));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clearing the ad views here keeps the next onStart from stacking a second ad on top
            // of the first.
            adContainer.removeAllViews();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onClick(View view) {
        // The small literal ids 1 to 8 are tested in turn; ids 1, 3, 4, 5 and 8 hide the editors
        // and swap the apply button in with the matching title step, and 1 also opens the effect
        // gallery. The final else belongs only to the id 5 test, so for every id other than 5 the
        // chain for 7, 6 and the layout resource ids runs next.
        int id = view.getId();
        if (id == 2) {
            if (effectGallery.getVisibility() == View.VISIBLE) effectGallery.setVisibility(View.GONE);
        }
        if (id == 8) {
            hideEditors();
            animateSwitch(applyLayout, doneLayout, 8);
        }
        if (id == 1) {
            hideEditors();
            effectGallery.setVisibility(View.VISIBLE);
            animateSwitch(applyLayout, doneLayout, 1);
        }
        if (id == 3) {
            hideEditors();
            animateSwitch(applyLayout, doneLayout, 3);
        }
        if (id == 4) {
            hideEditors();
            animateSwitch(applyLayout, doneLayout, 4);
        }
        if (id == 5) {
            hideEditors();
            animateSwitch(applyLayout, doneLayout, 5);
        } else {
            if (id == 7) hideEditors();
            else if (id == 6) hideEditors();
            else {
                // Apply runs the crop and sketch path, done saves and opens the result screen, and
                // tapping the title text leaves this screen.
                if (id == R.id.pic_apply_layout) onApplyClicked();
                if (id == R.id.pic_done_layout) onDoneClicked();
                if (id == R.id.pic_txt_editor) finish();
            }
        }
    }

    /**
     * Shows an ad before applyCrop when online, alternating by showFirstAd: the first time, if
     * SharedState.adsDetails is set, it opens FullScreenAdActivity with request code 100 and lets
     * onActivityResult call applyCrop; the next time it shows an automatic ad and calls applyCrop
     * from adHidden or adNotDisplayed. Offline, or with no ad details, the crop is applied at
     * once.
     */
    private void onApplyClicked() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            if (showFirstAd) {
                showFirstAd = false;
                if (SharedState.adsDetails != null)
                    hostActivity.startActivityForResult(new Intent(hostActivity, FullScreenAdActivity.class).putExtra("resultCode", 100), 100);
                else applyCrop();
            } else {
                AdManager.getInstance(hostActivity).showStartAppAd(hostActivity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        // Re-arm the full-screen ad path for the next apply before continuing with
                        // the crop.
                        showFirstAd = true;
                        applyCrop();
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        showFirstAd = true;
                        applyCrop();
                    }
                });
            }
        } else applyCrop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes only from onApplyClicked, so the crop is applied whatever result code
        // the ad screen returns.
        if (requestCode == 100) applyCrop();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the current crop into the working image and starts the sketch reveal, then switches
     * the bottom bar to the effect gallery. When the crop panel is hidden the bitmaps from loading
     * are kept and no reveal starts, so drawingFinished keeps its current value.
     */
    private void applyCrop() {
        if (cropLayout.getVisibility() == View.VISIBLE) {
            final Bitmap cropped = cropView.getCroppedImage();
            // Three independent mutable ARGB_8888 copies, because drawingBitmap is later erased
            // and painted over by SketchView while effects read baseBitmap; shared pixels would
            // let one change the others.
            previewBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
            baseBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
            drawingBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
            cropLayout.setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);
            cropView.setImageResource(0);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(previewBitmap);
            // Index 6 runs the EdgeFilter on drawingBitmap; its result becomes the preview that
            // SketchView reveals.
            new SketchPreviewTask().execute(new Integer[]{6});
        }
        if (effectGallery.getVisibility() == View.VISIBLE) {
            effectGallery.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
        }
        // Both animateSwitch calls here start the shared animUp and set its listener, so when the
        // animation ends only the listener from the last call runs: apply is hidden, done is shown
        // and the title becomes txt_back from step 1.
        animateSwitch(doneLayout, applyLayout, 9);
        final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.camera);
        // populateEffects appends a new set of nine entries to the gallery on each call.
        populateEffects();
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
            System.gc();
        }
        hideEditors();
        effectGallery.setVisibility(View.VISIBLE);
        animateSwitch(doneLayout, applyLayout, 1);
    }

    /**
     * Decides whether an ad precedes saving, using the shared AdManager.adIndex2 counter: at 2 it
     * shows the interstitial loaded in onStart, at 5 an automatic ad, and in both cases
     * saveAndOpen runs from the dismiss or error callback; any other value saves at once.
     */
    private void onDoneClicked() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            if (AdManager.adIndex2 == 2) {
                AdManager.getInstance(hostActivity).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        saveAndOpen();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        saveAndOpen();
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
            } else if (AdManager.adIndex2 == 5) {
                AdManager.getInstance(hostActivity).showStartAppAd(hostActivity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        saveAndOpen();
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        saveAndOpen();
                    }
                });
            } else saveAndOpen();
            // The counter advances right after the ad is requested, not when it closes, and wraps
            // from 6 to 0, so it cycles through 0 to 5: starting at 0, the third and sixth online
            // taps show ads. Offline taps save without touching the counter.
            AdManager.adIndex2 = (AdManager.adIndex2 + 1);
            if (AdManager.adIndex2 > 5) AdManager.adIndex2 = 0;
        } else saveAndOpen();
    }

    /**
     * Writes the current preview to storage and opens the result screen; any exception escaping
     * the save or the activity start is shown as a toast asking the user to wait and retry.
     */
    private void saveAndOpen() {
        try {
            savedBitmap = previewBitmap;
            saveBitmap(savedBitmap);
            startActivity(new Intent(this, SavePencilSketchActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Effect Is Applying Now, Please Be Patient for a while and try after some time.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread from LoadImageTask.onPreExecute, before the background decode reads
     * imageUri. toolTitles comes from the tool_title extra and is null when the extra is absent.
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        this.imageUri = FileHelper.photoUri;
        toolTitles = intent.getStringArrayExtra("tool_title");
    }

    /**
     * Opens the crop tool once for each entry equal to CROP, ignoring case. The for-each loop
     * needs toolTitles to be non-null, so the tool_title extra must be present.
     */
    private void checkCropTool() {
        for (String title : this.toolTitles) {
            if ("CROP".equalsIgnoreCase(title)) showCropTool();
        }
    }

    /**
     * Resolves a Uri to a file path: when the resolver returns a first row with a _data column,
     * that value is used; with no cursor, no row or no such column it falls back to the Uri's own
     * path. The cursor is closed before returning whenever one was obtained.
     */
    private String getRealPath(Uri uri) {
        final Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        final String path = cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0
                ? cursor.getString(cursor.getColumnIndex("_data")) : uri.getPath();
        cursor.close();
        return path;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 6 gives 90, 3 gives 180 and 8 gives 270.
     * Any other value, including the default 1 when the tag is missing, gives 0, and so does a
     * read error; mirrored orientations are therefore not corrected.
     */
    private float getExifRotation(final String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt("Orientation", 1);
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0.0f;
        }
        if (orientation == 6) {
            return 90.0f;
        }
        if (orientation == 3) {
            return 180.0f;
        }
        if (orientation == 8) {
            return 270.0f;
        }
        return 0.0f;
    }

    /**
     * Reads only the image bounds and fits the longer side to size while keeping the aspect ratio.
     * For a 4000 by 3000 file and size 1080 the ratio is 1.333, so the target is 1080 by 810; a
     * 3000 by 4000 file gives 810 by 1080. Both values are truncated to int and describe the
     * stored orientation, before any EXIF rotation.
     */
    private void computeTargetSize(final String pathName, float size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        final float aspectRatio = options.outWidth / (float) options.outHeight;
        float width;
        if (aspectRatio > 1.0f) {
            width = size;
            size /= aspectRatio;
        } else {
            width = aspectRatio * size;
        }
        this.targetWidth = (int) width;
        this.targetHeight = (int) size;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the sampled width at or above
     * targetWidth, then scales to the exact target and applies the rotation in one createBitmap
     * call.
     */
    private Bitmap decodeScaled(String path, float rotation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(path), null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int reqWidth = this.targetWidth;
            int reqHeight = this.targetHeight;
            int sampleSize = 1;
            // Example: width 4000 and target 1080. 4000 / 2 is 2000, above 1080, so width becomes
            // 2000 and sampleSize 2; 2000 / 2 is 1000, not above 1080, so decoding uses sampleSize
            // 2. The scales are then 1080 / 2000 = 0.54 and 810 / 1500 = 0.54, giving about 1080
            // by 810.
            while (true) {
                if (width / 2 <= reqWidth) {
                    float scaleX = (float) reqWidth / width;
                    float scaleY = (float) reqHeight / height;
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inSampleSize = sampleSize;
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap decoded;
                    Matrix matrix;
                    try {
                        decoded = BitmapFactory.decodeStream(new FileInputStream(path), null, options);
                        matrix = new Matrix();
                        // Scale first, then rotate; createBitmap sizes the output to the
                        // transformed bounds, so a 90 or 270 degree turn swaps width and height.
                        matrix.postScale(scaleX, scaleY);
                        matrix.postRotate(rotation);
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        continue;
                    }
                    assert decoded != null;
                    return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                }
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }
        } catch (FileNotFoundException ex) {
            // A missing file at the bounds read yields null, which the caller stores as the
            // bitmap.
            return null;
        }
    }

    /**
     * Returns from the crop view to the plain image and closes the crop list and the effect
     * gallery; panels already hidden are left alone.
     */
    private void hideEditors() {
        if (cropView.getVisibility() == View.VISIBLE) {
            cropView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        if (cropLayout.getVisibility() == View.VISIBLE) cropLayout.setVisibility(View.GONE);
        if (effectGallery.getVisibility() == View.VISIBLE) effectGallery.setVisibility(View.GONE);
    }

    // Animates outgoingView out and incomingView in, then updates the title text.
    private void animateSwitch(final View incomingView, final View outgoingView, final int step) {
        // The end listener swaps the two views and sets the title by step; steps 1 and 2 both show
        // txt_back, and 7 or any unlisted step falls to the default editor title.
        final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                PencilSketchActivity.this.txtView.startAnimation(PencilSketchActivity.this.animDown);
                outgoingView.setVisibility(View.GONE);
                incomingView.setVisibility(View.VISIBLE);
                incomingView.startAnimation(PencilSketchActivity.this.animDown);
                switch (step) {
                    default:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.edt_editor));
                        break;
                    case 1:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.txt_back));
                        break;
                    case 2:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.txt_back));
                        break;
                    case 3:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.edt_vintage));
                        break;
                    case 4:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.edt_frame));
                        break;
                    case 5:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.edt_overlay));
                        break;
                    case 6:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.edt_reset));
                        break;
                    case 8:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.edt_border));
                        break;
                    case 9:
                        PencilSketchActivity.this.txtView.setText(PencilSketchActivity.this.getString(R.string.edt_orientation));
                        break;
                }
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
            }
        };
        // The listener is set on the shared animUp after the animation starts; because animUp is
        // one object, a later call made before this animation ends replaces the listener, and only
        // that last call's views and step are applied.
        outgoingView.startAnimation(this.animUp);
        this.txtView.startAnimation(this.animUp);
        animUp.setAnimationListener(animationListener);
    }

    /**
     * Puts the preview into the crop view and swaps the done button for apply with the step 2
     * title. The ratio labels are listed in the same order as the positions handled in
     * CropRatioAdapter.onRatioClicked, so position 0 is a free crop and position 12 is 16:9.
     */
    private void showCropTool() {
        this.imageView.setVisibility(View.GONE);
        this.cropView.setImageBitmap(previewBitmap);
        this.cropView.setVisibility(View.VISIBLE);
        animateSwitch(this.applyLayout, this.doneLayout, 2);

        String[] cropRatio = {"custom", "1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "4:6", "4:5", "5:6", "5:7", "9:16", "16:9"};
        CropRatioAdapter adapter = new CropRatioAdapter(hostActivity, cropRatio);
        this.cropRecycler.setAdapter(adapter);
        this.cropLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's pencil sketch folder, creating it
     * if needed. The name is the time to the second, so two saves within one second produce the
     * same name and the second replaces the first. savedPath is set before writing, and a write
     * failure is only logged. The media scanner broadcast makes the new file visible to gallery
     * apps.
     */
    private void saveBitmap(final Bitmap bitmap) {
        File outputDir = FileHelper.getStorageFile(this, FileHelper.prefixWithAppName(getString(R.string.pencil_sketch)));
        if (!outputDir.exists()) outputDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        final File file = new File(outputDir, timeStamp + ".jpeg");
        savedPath = file.getAbsolutePath();
        try {
            final OutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back does not close the screen directly: it asks for confirmation, finishes only on the
     * positive answer, and does nothing on the other two answers or if the dialog cannot be shown.
     */
    @Override
    public void onBackPressed() {
        try {
            DialogHelper.showConfirmDialog(hostActivity, "Do You Wants to Quite Current Page Editor?", new AlertDialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    System.gc();
                    PencilSketchActivity.this.finish();
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onNeutral() {
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Produces the effect for gallery index n and caches it: 0 to 3 are the four frame styles, 4
     * the border, 5 the sketch pipeline, 6 the edge filter, 7 the edge result through applySepia,
     * and any other index returns the input. Any Throwable, including OutOfMemoryError, is logged
     * and the input is returned uncached, so a later tap tries again. Callers may get back the
     * input itself or a cached object shared with later calls.
     */
    private Bitmap applyEffect(final Bitmap bitmap, final int n) {
        switch (n) {
            default:
                return bitmap;
            case 0:
                FrameStyleTwo frameStyleTwo = new FrameStyleTwo(this);
                if (frameStyleTwoCache != null) return frameStyleTwoCache;
                try {
                    frameStyleTwoCache = frameStyleTwo.applyFrame(bitmap);
                    return frameStyleTwoCache;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
            case 1:
                FrameStyleThree frameStyleThree = new FrameStyleThree(this);
                if (frameStyleThreeCache != null) return frameStyleThreeCache;
                try {
                    frameStyleThreeCache = frameStyleThree.applyFrame(bitmap);
                    return frameStyleThreeCache;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
            case 2:
                FrameStyleOne frameStyleOne = new FrameStyleOne(this);
                if (frameStyleOneCache != null) return frameStyleOneCache;
                try {
                    frameStyleOneCache = frameStyleOne.applyFrame(bitmap);
                    return frameStyleOneCache;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
            case 3:
                FrameStyleFour frameStyleFour = new FrameStyleFour(this);
                if (frameStyleFourCache != null) return frameStyleFourCache;
                try {
                    frameStyleFourCache = frameStyleFour.applyFrame(bitmap);
                    return frameStyleFourCache;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
            case 4:
                BorderFilter borderFilter = new BorderFilter(this);
                if (borderCache != null) return borderCache;
                try {
                    borderCache = borderFilter.applyFrame(bitmap);
                    return borderCache;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
            case 5:
                // Sketch pipeline: grayscale, invert, blur with radius 7, color-dodge the blur
                // over the grayscale, then grayscale again; intermediates are recycled as soon as
                // nothing reads them any more.
                if (sketchCache != null) return sketchCache;
                try {
                    Bitmap grayScale, inverted, blurred;
                    grayScale = toGrayscale(bitmap);
                    inverted = invertColors(grayScale);
                    blurred = blurBitmap(inverted, 7);
                    if (!inverted.isRecycled()) {
                        inverted.recycle();
                        System.gc();
                    }
                    assert blurred != null;
                    sketchCache = blendSketch(blurred, grayScale);
                    if (!grayScale.isRecycled()) {
                        grayScale.recycle();
                        System.gc();
                    }
                    if (!blurred.isRecycled()) {
                        blurred.recycle();
                        System.gc();
                    }
                    sketchCache = toGrayscale(sketchCache);
                    return sketchCache;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
            case 6:
                EdgeFilter edgeFilter = new EdgeFilter();
                if (edgeCache != null) return edgeCache;
                try {
                    edgeCache = edgeFilter.applyEdgeFilter(bitmap);
                    return edgeCache;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
            case 7:
                // Cases 6 and 7 share edgeCache, so computing either one fills the cache for both;
                // the sepia step itself is not cached and yields a new bitmap on each call.
                if (edgeCache != null) return applySepia(edgeCache);
                try {
                    edgeCache = new EdgeFilter().applyEdgeFilter(bitmap);
                    return applySepia(edgeCache);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return bitmap;
                }
        }
    }

    /**
     * Draws the source through a zero-saturation color matrix into a new RGB_565 bitmap, so the
     * result has no alpha channel and 16-bit color; the source is left untouched.
     */
    private Bitmap toGrayscale(final Bitmap bitmap) {
        final Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(grayscale);
        final Paint paint = new Paint();
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return grayscale;
    }

    /**
     * Inverts color on a mutable ARGB copy: XOR with 16777215, which is 0xFFFFFF, flips the red,
     * green and blue bits and leaves alpha. For example 0xFF336699 becomes 0xFFCC9966.
     */
    private Bitmap invertColors(final Bitmap bitmap) {
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final int width = copy.getWidth();
        final int height = copy.getHeight();
        final int n = width * height;
        final int[] pixels = new int[n];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < n; ++i) {
            pixels[i] ^= 16777215;
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    // Stack blur: a horizontal pass into separate channel arrays, then a vertical pass back into the pixels.
    private Bitmap blurBitmap(final Bitmap bitmap, int radius) {
        // Returns a blurred mutable copy, or null when radius is below 1. The copy keeps the
        // source config, and the working arrays take four ints per pixel: the pixels plus one
        // array per color channel.
        final Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) return null;
        int width = copy.getWidth();
        int height = copy.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int div = radius + radius + 1;
        int[] red = new int[size];
        int[] green = new int[size];
        int[] blue = new int[size];
        int[] vMin = new int[Math.max(width, height)];
        // divSum is (radius + 1) squared, the total of the triangular weights radius + 1 - |i|;
        // for radius 7, div is 15 and the weights 1 up to 8 and back to 1 sum to 64. dv divides by
        // that through a table: the largest weighted sum, 255 * 64 = 16320, stays below the table
        // size 16384.
        int divSum = div + 1 >> 1;
        divSum *= divSum;
        int tableSize = divSum * 256;
        int[] dv = new int[tableSize];
        for (int i = 0; i < tableSize; i++) {
            dv[i] = i / divSum;
        }
        // stack holds the current window of div pixels as a ring; stackPointer marks its center,
        // the in-sums hold the half still entering and the out-sums the half leaving, so each step
        // updates the weighted sum in constant time.
        int[][] stack = new int[div][3];
        int radiusPlusOne = radius + 1;
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Edges are clamped: window positions left of column 0 repeat the first pixel and
                // positions past the last column repeat the last one.
                int p = pixels[Math.min(widthMax, Math.max(i, 0)) + yi];
                int[] sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                int rbs = radiusPlusOne - Math.abs(i);
                redSum += sir[0] * rbs;
                greenSum += sir[1] * rbs;
                blueSum += sir[2] * rbs;
                if (i > 0) {
                    redInSum += sir[0];
                    greenInSum += sir[1];
                    blueInSum += sir[2];
                } else {
                    redOutSum += sir[0];
                    greenOutSum += sir[1];
                    blueOutSum += sir[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                red[yi] = dv[redSum];
                green[yi] = dv[greenSum];
                blue[yi] = dv[blueSum];
                // Slide one pixel right: drop the leaving half, replace the oldest stack slot with
                // the pixel radius + 1 ahead, and move the pointer so the center half shifts from
                // the in-sums to the out-sums.
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                redOutSum -= sir[0];
                greenOutSum -= sir[1];
                blueOutSum -= sir[2];
                // vMin, the clamped column radius + 1 ahead, is filled on the first row and reused
                // for every later row.
                if (y == 0) {
                    vMin[x] = Math.min(x + radius + 1, widthMax);
                }
                int p = pixels[vMin[x] + yw];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                redInSum += sir[0];
                greenInSum += sir[1];
                blueInSum += sir[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];
                redOutSum += sir[0];
                greenOutSum += sir[1];
                blueOutSum += sir[2];
                redInSum -= sir[0];
                greenInSum -= sir[1];
                blueInSum -= sir[2];
                yi++;
            }
            yw += width;
        }
        for (int x = 0; x < width; x++) {
            // The vertical pass reads the per-channel results of the horizontal pass; yp starts
            // radius rows above and is clamped to row 0 so the top edge repeats the first row.
            int yp = -radius * width;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            for (int i = -radius; i <= radius; i++) {
                int source = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = red[source];
                sir[1] = green[source];
                sir[2] = blue[source];
                int rbs = radiusPlusOne - Math.abs(i);
                redSum += red[source] * rbs;
                greenSum += green[source] * rbs;
                blueSum += blue[source] * rbs;
                if (i > 0) {
                    redInSum += sir[0];
                    greenInSum += sir[1];
                    blueInSum += sir[2];
                } else {
                    redOutSum += sir[0];
                    greenOutSum += sir[1];
                    blueOutSum += sir[2];
                }
                // yp stops advancing once i reaches heightMax, which keeps the starting window
                // inside images shorter than the window.
                if (i < heightMax) {
                    yp += width;
                }
            }
            int index = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // Keeps the original alpha, replaces the color channels.
                pixels[index] = pixels[index] & ~0xffffff | dv[redSum] << 16 | dv[greenSum] << 8 | dv[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                redOutSum -= sir[0];
                greenOutSum -= sir[1];
                blueOutSum -= sir[2];
                // Here vMin holds the row offset radius + 1 below, clamped to the last row, filled
                // during the first column and reused for the rest.
                if (x == 0) {
                    vMin[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                }
                int p = vMin[y] + x;
                sir[0] = red[p];
                sir[1] = green[p];
                sir[2] = blue[p];
                redInSum += sir[0];
                greenInSum += sir[1];
                blueInSum += sir[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                redOutSum += sir[0];
                greenOutSum += sir[1];
                blueOutSum += sir[2];
                redInSum -= sir[0];
                greenInSum -= sir[1];
                blueInSum -= sir[2];
                index += width;
            }
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Combines two same-sized bitmaps pixel by pixel through blendChannel, with blend as the top
     * layer and base as the bottom, and returns the result in the mutable copy of blend. The loop
     * runs once per pixel of the blend copy and reads base in lockstep, so base needs at least as
     * many pixels; here both derive from the same source bitmap. The read-only base copy is
     * recycled before returning.
     */
    private Bitmap blendSketch(final Bitmap blend, final Bitmap base) {
        final Bitmap copy = blend.copy(Bitmap.Config.ARGB_8888, true);
        final Bitmap baseCopy = base.copy(Bitmap.Config.ARGB_8888, false);
        final IntBuffer blendPixels = IntBuffer.allocate(copy.getWidth() * copy.getHeight());
        copy.copyPixelsToBuffer(blendPixels);
        // Each buffer is rewound after the copy so reading starts again at the first pixel.
        blendPixels.rewind();
        final IntBuffer basePixels = IntBuffer.allocate(baseCopy.getWidth() * baseCopy.getHeight());
        baseCopy.copyPixelsToBuffer(basePixels);
        basePixels.rewind();
        final IntBuffer resultPixels = IntBuffer.allocate(copy.getWidth() * copy.getHeight());
        resultPixels.rewind();
        while (resultPixels.position() < resultPixels.limit()) {
            final int basePixel = basePixels.get();
            final int blendPixel = blendPixels.get();
            final int red = Color.red(basePixel);
            final int green = Color.green(basePixel);
            final int blue = Color.blue(basePixel);
            resultPixels.put(Color.argb(255, this.blendChannel(red, Color.red(blendPixel)), this.blendChannel(green, Color.green(blendPixel)), this.blendChannel(blue, Color.blue(blendPixel))));
        }
        resultPixels.rewind();
        copy.copyPixelsFromBuffer(resultPixels);
        baseCopy.recycle();
        return copy;
    }

    // Color dodge of one channel.
    private int blendChannel(final int base, final int blend) {
        // Computes min(255, base * 256 / (255 - blend)), with blend 255 returning 255 directly so
        // there is no division by zero. For base 60 and blend 135 that is 15360 / 120 = 128; for
        // base 100 and blend 155 it is 25600 / 100 = 256, clamped to 255.
        final float blendValue = blend;
        float min = blendValue;
        if (blendValue != 255.0f) {
            min = Math.min(255.0f, (float) ((long) (float) base << 8) / (255.0f - blendValue));
        }
        return (int) min;
    }

    /**
     * Multiplies each pixel by a 4 by 5 color matrix: each output color is a weighted sum of the
     * input red, green and blue, alpha passes through, and results are clamped to 255. White, for
     * instance, keeps full red and green because those rows sum above 1, and gets blue of about
     * 239 from the row sum 0.937. The copy is drawn onto itself through the filter, so the input
     * bitmap is not changed.
     */
    private Bitmap applySepia(final Bitmap bitmap) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.393f, 0.769f, 0.189f, 0.0f, 0.0f, 0.349f, 0.686f, 0.168f, 0.0f, 0.0f, 0.272f, 0.534f, 0.131f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        new Canvas(copy).drawBitmap(copy, 0.0f, 0.0f, paint);
        return copy;
    }

    /**
     * Inflates one gallery entry per effect name, sets the image's id to the entry index so
     * onEffectSelected can pass it on as the effect index, and decodes each icon at full resource
     * size. Entries are appended without clearing the gallery first.
     */
    private void populateEffects() {
        for (int i = 0; i < this.effectNames.length; ++i) {
            final View itemView = this.getLayoutInflater().inflate(R.layout.picture_effect_layout, null);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            final TextView textView = (TextView) itemView.findViewById(R.id.txt_view);
            imageView.setId(i);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            final Bitmap icon = BitmapFactory.decodeResource(this.getResources(), this.effectIcons[i]);
            textView.setText(this.effectNames[i]);
            imageView.setImageBitmap(icon);
            this.effectGallery.addView(itemView);
            imageView.setOnClickListener(v -> onEffectSelected(imageView, v));
        }
    }

    /**
     * Every branch does the same thing: while drawingFinished is false the tap is ignored,
     * otherwise ApplyEffectTask runs with the image's id, 0 to 8 for the entries populateEffects
     * creates.
     */
    private void onEffectSelected(final ImageView imageView, final View view) {
        switch (imageView.getId()) {
            case 0:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 1:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 2:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 3:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 4:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 5:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 6:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 8:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 9:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 10:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            case 11:
                if (drawingFinished) {
                    new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                    break;
                }
                break;
            default:
                if (drawingFinished) new ApplyEffectTask().execute(new Integer[]{imageView.getId()});
                break;
        }
    }

    /**
     * Decodes the photo off the main thread behind a non-cancelable progress dialog, then shows it
     * and opens the crop tool if asked. Only paths ending in png, jpg, jpeg or bmp are decoded;
     * for any other path, or a null Uri, the static bitmaps stay as they were and loaded is not
     * set to true.
     */
    class LoadImageTask extends AsyncTask {
        /**
         * Holds the EXIF rotation in degrees from getExifRotation, passed unchanged to each
         * decodeScaled call.
         */
        Float scale;
        ProgressDialog dialog;
        Boolean loaded;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(PencilSketchActivity.this, "", "Loading...");
            dialog.setCancelable(false);
            readIntent();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The raw AsyncTask passes the array given to execute straight through, so this cast
            // holds because onCreate passes a Void array.
            return loadImage((Void[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoaded((Void) result);
        }

        protected Void loadImage(Void... args) {
            if (imageUri == null) {
                loaded = false;
                return null;
            }
            imagePath = getRealPath(imageUri);
            assert imagePath != null;
            String name = imagePath.toLowerCase(Locale.ENGLISH);
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp")) {
                scale = getExifRotation(imagePath);
                computeTargetSize(imagePath, screenWidth);
                // Three separate decodes, so the preview, the effect source and the reveal canvas
                // each start with their own pixels.
                previewBitmap = decodeScaled(imagePath, scale);
                baseBitmap = decodeScaled(imagePath, scale);
                drawingBitmap = decodeScaled(imagePath, scale);
                loaded = true;
            }
            return null;
        }

        protected void onLoaded(Void v) {
            // Runs on the main thread: shows the result, opens the crop tool when tool_title asked
            // for it, and only then closes the dialog.
            galleryLayout.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(previewBitmap);
            checkCropTool();
            dialog.dismiss();
            super.onPostExecute(v);
        }
    }

    /**
     * Lists the crop ratio labels as buttons and applies the tapped ratio to cropView;
     * selectedButton remembers the highlighted button so the next tap can restore its colors.
     */
    private class CropRatioAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final String[] ratios;
        private Button selectedButton;

        CropRatioAdapter(Context context, String[] cropRatios) {
            this.context = context;
            ratios = cropRatios;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new RatioViewHolder(LayoutInflater.from(context).inflate(R.layout.picture_crop_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            RatioViewHolder holder = (RatioViewHolder) viewHolder;
            holder.button.setText(ratios[i]);
            // Each bind resets the button to the unselected white background and black text.
            holder.button.setBackgroundColor(getResources().getColor(R.color.white));
            holder.button.setTextColor(getResources().getColor(R.color.black));
            holder.button.setOnClickListener(v -> CropRatioAdapter.this.onRatioClicked(holder, v));
        }

        private void onRatioClicked(RatioViewHolder holder, View v) {
            if (selectedButton != null) {
                selectedButton.setBackgroundColor(getResources().getColor(R.color.white));
                selectedButton.setTextColor(getResources().getColor(R.color.black));
            }
            // findViewById on a view with its own id returns that view, so this is the tapped
            // button itself.
            selectedButton = (Button) v.findViewById(v.getId());
            selectedButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            selectedButton.setTextColor(getResources().getColor(R.color.white));
            // The adapter position matches the index in the ratio array: 0 frees the crop box, and
            // every other position fixes the width to height ratio its label shows, from 1:1 at 1
            // to 16:9 at 12.
            switch (holder.getAdapterPosition()) {
                default:
                    break;
                case 0:
                    cropView.setFixedAspectRatio(false);
                    break;
                case 1:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(1, 1);
                    break;
                case 2:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(2, 1);
                    break;
                case 3:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(1, 2);
                    break;
                case 4:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(3, 2);
                    break;
                case 5:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(2, 3);
                    break;
                case 6:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(4, 3);
                    break;
                case 7:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(4, 6);
                    break;
                case 8:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(4, 5);
                    break;
                case 9:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(5, 6);
                    break;
                case 10:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(5, 7);
                    break;
                case 11:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(9, 16);
                    break;
                case 12:
                    cropView.setFixedAspectRatio(true);
                    cropView.setAspectRatio(16, 9);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return ratios.length;
        }

        private class RatioViewHolder extends RecyclerView.ViewHolder {
            private final Button button;

            RatioViewHolder(View itemView) {
                super(itemView);
                button = (Button) itemView.findViewById(R.id.btn_crop);
            }
        }
    }

    /**
     * Runs a gallery effect on baseBitmap in the background and shows the result as the new
     * preview. The result can be baseBitmap itself, for the original entry or after a failure, so
     * the preview may then share pixels with the effect source.
     */
    class ApplyEffectTask extends AsyncTask {
        ProgressDialog dialog;
        Bitmap result;
        Bitmap recycledBitmap;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(PencilSketchActivity.this, "", "Sketching...");
            dialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The cast holds because onEffectSelected passes an Integer array with the effect
            // index in slot 0.
            return runEffect((Integer[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Void) result);
        }

        protected Void runEffect(Integer... params) {
            result = applyEffect(baseBitmap, params[0]);
            return null;
        }

        protected void onResult(Void v) {
            previewBitmap = result;
            imageView.setImageBitmap(previewBitmap);
            dialog.dismiss();
            if (recycledBitmap != null && !recycledBitmap.isRecycled()) {
                recycledBitmap.recycle();
                System.gc();
            }
            super.onPostExecute(v);
        }
    }

    /**
     * Runs the first effect on drawingBitmap and then starts the reveal: the result becomes
     * previewBitmap before a new SketchView is added, because that view sizes and draws itself
     * from previewBitmap, and the plain image is hidden while the view animates.
     */
    class SketchPreviewTask extends AsyncTask {
        ProgressDialog dialog;
        Bitmap result;
        Bitmap recycledBitmap;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(PencilSketchActivity.this, "", "Sketching...");
            dialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return runEffect((Integer[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Void) result);
        }

        protected Void runEffect(Integer... params) {
            result = applyEffect(drawingBitmap, params[0]);
            return null;
        }

        protected void onResult(Void v) {
            previewBitmap = result;
            viewContainer.setVisibility(View.VISIBLE);
            // Each run adds another SketchView to the container; its constructor erases
            // drawingBitmap to white, which is why the effect must already have read drawingBitmap
            // in the background step.
            viewContainer.addView(new SketchView(PencilSketchActivity.this));
            previewBitmap = result;
            imageView.setVisibility(View.GONE);
            dialog.dismiss();
            if (recycledBitmap != null && !recycledBitmap.isRecycled()) {
                recycledBitmap.recycle();
                System.gc();
            }
            super.onPostExecute(v);
        }
    }

    // Animates a hand revealing the sketch over the white drawing bitmap.
    public class SketchView extends View {
        /**
         * overlayBitmap, drawn through overlayCanvas, is the top layer: each frame it is refilled
         * from drawingBitmap and a transparent circle is cut where the hand is.
         */
        final Bitmap overlayBitmap;
        final Canvas overlayCanvas;
        /**
         * position is the hand's current point; startPoint and targetPoint are the two ends of the
         * current random move.
         */
        final PointF position = new PointF();
        final PointF startPoint = new PointF();
        final PointF targetPoint = new PointF();
        private final Paint erasePaint;
        /**
         * stepCount counts frames of the random phase, touchX and touchY record the last touch,
         * and lastUpdateTime is when the current random move began.
         */
        int stepCount = 0;
        int touchX = 0, touchY = 0;
        long lastUpdateTime;

        public SketchView(Context context) {
            super(context);
            setFocusable(true);
            setBackgroundColor(Color.TRANSPARENT);
            // Flag 1 is anti-aliasing; with SRC_OUT and a transparent color, every pixel this
            // paint covers becomes fully transparent, which is how holes are cut in the overlay.
            erasePaint = new Paint(1);
            erasePaint.setColor(Color.TRANSPARENT);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            erasePaint.setAntiAlias(true);
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // The overlay matches drawingBitmap's size, then drawingBitmap is painted white so the
            // reveal starts from a blank page.
            overlayBitmap = Bitmap.createBitmap(drawingBitmap.getWidth(), drawingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
            drawingBitmap.eraseColor(Color.WHITE);
        }

        @Override
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            // Per frame: draw the effect result, copy the current page into the overlay, cut a
            // circle of radius height / 20 at the hand (40 pixels for an 810-pixel-high preview),
            // move the hand, and draw the overlay on top.
            super.onDraw(canvas);
            canvas.drawBitmap(previewBitmap, 0, 0, null);
            overlayCanvas.drawBitmap(drawingBitmap, 0, 0, null);
            overlayCanvas.drawCircle(position.x, position.y, previewBitmap.getHeight() / 20, erasePaint);
            updateStroke();
            // Requesting another frame at once keeps the animation running continuously, one
            // updateStroke step per frame.
            invalidate();
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
            // Bake the frame back into drawingBitmap, effect first and overlay second, so each cut
            // area now shows the effect and stays revealed in later frames.
            Canvas drawingCanvas = new Canvas(drawingBitmap);
            drawingCanvas.drawBitmap(previewBitmap, 0, 0, null);
            drawingCanvas.drawBitmap(overlayBitmap, 0, 0, null);
            // The hand icon is decoded each frame and drawn with its top-left corner at the hand
            // position.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hand_drawing), position.x, position.y, null);
        }

        // First 200 frames move randomly, then the hand sweeps row by row until the bitmap is covered.
        void updateStroke() {
            if (stepCount < 200) {
                long now = SystemClock.uptimeMillis();
                // A new random target inside drawingBitmap is chosen once more than 100 ms have
                // passed; the old target becomes the start of the next move.
                if (now - lastUpdateTime > 100) {
                    startPoint.set(targetPoint);

                    double randomX = Math.random();
                    double width = drawingBitmap.getWidth();
                    targetPoint.x = (float) (randomX * width);

                    double randomY = Math.random();
                    double height = drawingBitmap.getHeight();
                    targetPoint.y = (float) (randomY * height);

                    lastUpdateTime = now;
                }
                // progress is the fraction of the 100 ms move that has elapsed, from 0 to 1, and
                // eased = p * p * (3 - 2p) is a smoothstep: p 0.25 gives 0.15625 and p 0.5 gives
                // 0.5, so the hand starts and stops gently.
                float progress = (now - lastUpdateTime) / 100.0f;
                float eased = progress * progress * (3 - progress * 2);
                position.x = startPoint.x + (targetPoint.x - startPoint.x) * eased;
                position.y = startPoint.y + (targetPoint.y - startPoint.y) * eased;
                stepCount++;
            } else {
                // The sweep jumps to the top edge once, keeping the x where the random phase
                // stopped.
                if (firstPass) {
                    position.y = 0;
                    firstPass = false;
                }
                if (position.y <= drawingBitmap.getHeight()) {
                    // At an edge the direction flips and the hand drops height / 20; otherwise it
                    // moves width / 20 per frame. For a 1080 by 810 preview that is 54 pixels
                    // across and 40 down, about 20 frames per row and about 21 rows.
                    if (position.x <= 0) {
                        movingRight = true;
                        movingLeft = false;
                        position.y += previewBitmap.getHeight() / 20;
                    } else if (position.x >= drawingBitmap.getWidth()) {
                        movingRight = false;
                        movingLeft = true;
                        position.y += previewBitmap.getHeight() / 20;
                    }
                    if (movingRight) {
                        position.x += drawingBitmap.getWidth() / 20;
                    } else if (movingLeft) {
                        position.x -= previewBitmap.getWidth() / 20;
                    }
                } else {
                    // Past the bottom edge the reveal ends: effects are enabled, the view
                    // container is hidden and the plain image view shows the preview.
                    drawingFinished = true;
                    viewContainer.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(previewBitmap);
                }
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view takes the preview's exact pixel size whatever the parent allows, so
            // previewBitmap must be set before the view is measured.
            setMeasuredDimension(previewBitmap.getWidth(), previewBitmap.getHeight());
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Down and move store the touch point and request a redraw; returning true for every
            // action keeps the whole gesture in this view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    invalidate();
                    break;
            }
            return true;
        }
    }
}
