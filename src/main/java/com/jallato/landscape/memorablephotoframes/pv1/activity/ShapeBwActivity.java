/*
 * Shows the picked photo inside a selectable shape frame in grayscale, and lets the user change
 * shapes, fetch more shapes from a server and save the result. onCreate sets up the views, a
 * zero-saturation paint and a horizontal shape list, then loadFirstBitmap and loadSecondBitmap
 * load the default frame and mask. scheduleMotionView waits 500 ms before setupMotionView lays the
 * ShapeView over BitmapPreloader.featheredBitmap. A pick from the list or the server grid runs
 * applyShape. Saving writes the view's result bitmap, and onFileScanned leads through an ad step
 * to ImageViewActivity; the two ad steps share the static counters AdManager.adIndex1 and
 * adIndex2.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.recyclerview.scroll.RecyclerScrollListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.ShapesAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.database.tables.BwShapeDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.ShapeGridFragment;
import com.jallato.landscape.memorablephotoframes.pv1.listener.ShapeSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.MediaScanner;
import com.jallato.landscape.memorablephotoframes.ads.PermissionHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.views.ShapeView;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles its own clicks, and acts as the scan listener so that a finished scan of the saved file
 * drives the toast and the post-save ad step.
 */
public class ShapeBwActivity extends AppCompatActivity implements View.OnClickListener, MediaScanner.ScanCompletionListener {

    private RelativeLayout motionLayout;
    /**
     * shapeBitmap is the frame and alphaBitmap is only the alpha channel of the mask; applyShape
     * and setupMotionView always replace both together.
     */
    private Bitmap shapeBitmap, alphaBitmap;
    /**
     * Attempt counters for the default frame and mask loads; each one caps its loader at three
     * attempts and is only ever incremented.
     */
    private int shapeLoads, alphaLoads;
    /**
     * Carries a zero-saturation colour filter, so whatever ShapeView draws with it comes out in
     * grays; it is handed over in setupMotionView.
     */
    private Paint colorPaint;
    private int screenWidth, screenHeight;
    private ShapeView shapeView;
    private RecyclerView shapeRecyclerView;
    private ShapeSelectListener shapeListener;
    private LinearLayout bottomLayout;
    private ShapeGridFragment shapeFragment;
    /**
     * Blocks a second shape fetch; it is set on click and cleared on a failed or empty reply, or
     * when the grid fragment is removed.
     */
    private boolean loadingShapes;
    /**
     * Blocks repeated saves; it is cleared at once when a save fails, otherwise two seconds after
     * openImageView.
     */
    private boolean saving;
    private ShapeBwActivity activity;
    private ProgressBar progressBar;
    /**
     * Set in saveImage and passed to ImageViewActivity as "imgFilePath".
     */
    private String savedImagePath;
    private RelativeLayout snackBarLayout;
    private RelativeLayout noImageLayout;
    private InterstitialAd interstitialAd;

    @Override
    public void onFileScanned(boolean success, boolean firstFlag) {
        // runOnUiThread keeps the progress-bar and toast work on the main thread whatever thread
        // the callback arrives on; both flags are ignored.
        runOnUiThread(() -> showImageSavedToast());
    }

    private void showImageSavedToast() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, getResources().
                getString(R.string.save_image), Toast.LENGTH_SHORT).show();
        // The ad step that follows always ends in openImageView, whichever branch it takes.
        showSaveInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start, so both showInterstitialAd and showSaveInterstitial use the
        // instance from the latest start.
        interstitialAd = AdManager.getInstance(activity).loadInterstitialAd(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shape);
        // Full screen makes the display height read below match the space used for vertical
        // centering in setupMotionView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        activity = this;
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        ImageButton saveButton = findViewById(R.id.imgSave);
        saveButton.setOnClickListener(this);

        TextView textView = findViewById(R.id.txtConnection);
        textView.setText(getResources().getText(R.string.enable_connection));
        textView.setVisibility(View.GONE);

        noImageLayout = findViewById(R.id.relNoImage);
        noImageLayout.setVisibility(View.GONE);
        noImageLayout.setOnClickListener(this);

        snackBarLayout = findViewById(R.id.relSnackBar);

        bottomLayout = findViewById(R.id.bottomView);
        motionLayout = findViewById(R.id.viewMotion);
        // Created in code here; it only joins the layout when setupMotionView adds it to
        // motionLayout.
        shapeView = new ShapeView(this);

        colorPaint = new Paint();
        ColorMatrix shapeMatrix = new ColorMatrix();
        // Saturation 0 maps each pixel to a gray of its luminance.
        shapeMatrix.setSaturation(0);
        colorPaint.setColorFilter(new ColorMatrixColorFilter(shapeMatrix));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        shapeRecyclerView = findViewById(R.id.recyclerViewShape);
        shapeRecyclerView.setLayoutManager(layoutManager);
        // Any failure while attaching the scroll listener is swallowed, so the list still works
        // without it.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(5);
            shapeRecyclerView.addOnScrollListener(scrollListener);
        } catch (Exception e) {
        }
        // One listener is shared by the list adapter and the server grid fragment, so a pick from
        // either lands in applyShape.
        shapeListener = (position, shapeUrl, alphaUrl, isFromServer) -> ShapeBwActivity.this.applyShape(position, shapeUrl, alphaUrl, isFromServer);

        findViewById(R.id.moreShapeImageView).setOnClickListener(this);
        findViewById(R.id.moreShapeTextView).setOnClickListener(this);
        findViewById(R.id.moreShapeView).setOnClickListener(this);

        // The list is built at position 0 before the default bitmaps load, so it shows while
        // loading runs.
        setupShapeAdapter(0);
        loadFirstBitmap();
    }

    /**
     * Loads the mask and the frame by URL; any exception, OutOfMemoryError included, leaves that
     * bitmap null. Only when both load does it swap the view's layers and schedule a rebuild.
     * Otherwise it just hides the progress bar. An open grid is closed either way. A pick that
     * came from the server rebuilds the list at that position, so the new shape appears there.
     */
    private void applyShape(int position, String shapeUrl, String alphaUrl, Boolean isFromServer) {

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        Bitmap shapeMask = null;
        try {
            shapeMask = ImageLoader.getInstance().loadImageSync(alphaUrl);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap shapeFrame = null;
        try {
            shapeFrame = ImageLoader.getInstance().loadImageSync(shapeUrl);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shapeFrame != null && shapeMask != null) {
            // extractAlpha keeps only transparency, so the mask's outline decides the cut and its
            // colours play no part.
            alphaBitmap = shapeMask.extractAlpha();
            shapeBitmap = shapeFrame;
            shapeView.setShape(alphaBitmap, shapeBitmap);
            shapeView.invalidate();
            motionLayout.invalidate();
        }

        // Closing the grid also clears loadingShapes, so "more shapes" can fetch again.
        if (shapeFragment != null && shapeFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(shapeFragment).commit();
            loadingShapes = false;
        }
        // On success the progress bar stays visible until setupMotionView hides it after the 500
        // ms delay.
        if (shapeFrame != null && shapeMask != null)
            scheduleMotionView(shapeFrame, shapeMask);
        else
            progressBar.setVisibility(View.GONE);

        if (isFromServer) {
            setupShapeAdapter(position);
        }
    }

    // retries until the first shape bitmap can be loaded, up to three loads in all
    private void loadFirstBitmap() {
        // Pre-increment lets calls 1, 2 and 3 through and returns on the fourth, so a failing load
        // stops after three attempts.
        if (++shapeLoads > 3) return;
        try {
            progressBar.setVisibility(View.VISIBLE);
            Bitmap shapeFrame = null;
            try {
                // The default shape is always entry 0 of the bundled frame list, paired below with
                // entry 0 of the mask list.
                shapeFrame = ImageLoader.getInstance().loadImageSync(AssetLoader.bwShapeFrames.get(0));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (shapeFrame != null) {
                // With the frame loaded, the mask load starts with its own three-attempt counter.
                loadSecondBitmap(shapeFrame);
            } else {
                loadFirstBitmap();
            }
        } catch (Exception e) {
            loadFirstBitmap();
        }
    }

    /**
     * Loads the default mask under the same three-attempt rule as loadFirstBitmap; on success it
     * hands frame and mask to scheduleMotionView.
     */
    private void loadSecondBitmap(Bitmap shapeFrame) {
        if (++alphaLoads > 3) return;

        try {

            Bitmap shapeMask = null;
            try {
                shapeMask = ImageLoader.getInstance().loadImageSync(AssetLoader.bwShapeMasks.get(0));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (shapeMask != null) {
                scheduleMotionView(shapeFrame, shapeMask);
            } else {
                loadSecondBitmap(shapeFrame);
            }
        } catch (Exception e) {
            loadSecondBitmap(shapeFrame);
        }
    }

    /**
     * Needs BitmapPreloader.featheredBitmap, the photo prepared earlier; without it, it shows
     * noImageLayout, whose click leads to the storage permission request and the photo picker. The
     * photo is scaled to the screen width, motionLayout is sized to exactly that bitmap, and the
     * scaled photo goes to ShapeView twice along with the mask alpha, the frame and the grayscale
     * paint.
     */
    private void setupMotionView(Bitmap shapeFrame, Bitmap shapeMask) {
        if (BitmapPreloader.featheredBitmap != null) {
            Bitmap previewBitmap = BitmapPreloader.scaleToWidth(BitmapPreloader.featheredBitmap, screenWidth);
            // Zero specs are UNSPECIFIED, so the layout measures at its wanted size before new
            // layout params are set.
            motionLayout.measure(0, 0);
            int width = previewBitmap.getWidth();
            int height = previewBitmap.getHeight();

            alphaBitmap = shapeMask.extractAlpha();
            shapeBitmap = shapeFrame;
            shapeView.setShapeLayers(previewBitmap, alphaBitmap,
                    shapeBitmap, previewBitmap, colorPaint);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            motionLayout.setLayoutParams(layoutParams);
            motionLayout.setX(0);

            // centers the preview vertically in the space above the bottom bar
            float top = (screenHeight - bottomLayout.getHeight() - height) >> 1;
            // Example: height 1920, bar 300, photo 1080 gives (1920-300-1080)>>1 = 270. A 1800 px
            // photo gives -180, so top falls back to (1920-300)>>1 = 810. The shift is on ints
            // before the float store.
            if (top < 0) top = (screenHeight - bottomLayout.getHeight()) >> 1;

            motionLayout.setY(top);
            // On later calls shapeView already has this parent, and addView throws
            // IllegalStateException; the catch keeps the existing view, which just shows its new
            // layers.
            try {
                motionLayout.addView(shapeView);
            } catch (Exception e) {
            }
            progressBar.setVisibility(View.GONE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when showInterstitialAd starts FullScreenAdActivity;
        // returning from it opens the grid whatever the result code.
        if (requestCode == 100) {
            showShapeFragment();
        }
    }

    private void scheduleMotionView(Bitmap shapeFrame, Bitmap shapeMask) {
        // The bar is shown before the delay, and setupMotionView later reads its height for the
        // vertical centering.
        bottomLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> showPreviewDelayed(shapeFrame, shapeMask), 500);
    }

    private void showPreviewDelayed(Bitmap shapeFrame, Bitmap shapeMask) {
        setupMotionView(shapeFrame, shapeMask);
    }

    /**
     * Combines shapes stored through BwShapeDao with the bundled icon, frame and mask lists. A new
     * adapter is built on every call, so shapes stored since the last call appear. The list then
     * scrolls to currentPosition.
     */
    private void setupShapeAdapter(int currentPosition) {
        BwShapeDao bwShapeDao = new BwShapeDao();
        ArrayList<ShapeResponse.ShapeItem> shapes = bwShapeDao.getBwShapes(ShapeBwActivity.this);
        ShapesAdapter shapeAdapter = new ShapesAdapter(this, R.drawable.shape_blur_stroke_visible, 1, shapes, AssetLoader.bwShapeIcons, AssetLoader.bwShapeFrames, AssetLoader.bwShapeMasks, shapeListener);
        shapeRecyclerView.setAdapter(shapeAdapter);
        shapeRecyclerView.smoothScrollToPosition(currentPosition);
    }

    private void requestStoragePermission() {
        // The rationale shows in snackBarLayout, and goToPicsSelect runs once permission is
        // granted.
        PermissionHelper.requestStoragePermission(activity, snackBarLayout,
                getString(R.string.permission_read_external_storage_rationale),
                this::goToPicsSelect);
    }

    /**
     * Sets the static launch mode to PHOTO_EDIT and reloads the photo list. It then opens the
     * picker over a cleared back stack and finishes this screen; any exception is swallowed.
     */
    private void goToPicsSelect() {
        try {
            FirstActivity.launchMode = FirstActivity.EditMode.PHOTO_EDIT;
            AppController.getInstance().loadPhotos();
            startActivity(new Intent(activity, PicsSelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                saveImage();
                break;
            case R.id.relNoImage:
                requestStoragePermission();
                break;
            case R.id.moreShapeView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeImageView:
                // Offline taps only get a toast; online, loadingShapes lets one fetch at a time
                // through.
                if (ConnectivityReceiver.isNetworkAvailable()) {
                    if (!loadingShapes) {
                        loadingShapes = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchShapes();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Picks the ad step before the grid opens from the shared counter adIndex1: 2 shows the
     * interstitial and 5 the full-screen ad when SharedState.adsDetails exists. Other values open
     * the grid at once. The counter advances after each online choice and wraps past 5 to 0, so
     * six fetches run 0 and 1 direct, 2 interstitial, 3 and 4 direct, 5 full screen. Offline it
     * opens the grid without moving the counter.
     */
    private void showInterstitialAd() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            if (AdManager.adIndex1 == 2) {
                // Both dismissal and error open the grid, so the fetched shapes still appear if
                // the ad fails.
                AdManager.getInstance(activity).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        showShapeFragment();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showShapeFragment();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                }).show();
            } else if (AdManager.adIndex1 == 5) {
                if (SharedState.adsDetails != null) {
                    // The result comes back through onActivityResult with request code 100, which
                    // opens the grid.
                    startActivityForResult(new Intent(this, FullScreenAdActivity.class).putExtra("resultCode", 100), 100);
                } else {
                    showShapeFragment();
                }
            } else {
                showShapeFragment();
            }
            AdManager.adIndex1++;
            if (AdManager.adIndex1 > 5)
                AdManager.adIndex1 = 0;
        } else {
            showShapeFragment();
        }
    }

    /**
     * Same six-step cycle as showInterstitialAd but with its own counter adIndex2. Value 2 uses
     * the interstitial and 5 the StartApp ad; both "hidden" and "not displayed" lead to
     * openImageView, so every branch reaches it.
     */
    private void showSaveInterstitial() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            if (AdManager.adIndex2 == 2) {
                AdManager.getInstance(activity).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        openImageView();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        openImageView();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                }).show();

            } else if (AdManager.adIndex2 == 5) {
                AdManager.getInstance(activity).showStartAppAd(activity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        openImageView();
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        openImageView();
                    }
                });
            } else {
                openImageView();
            }
            AdManager.adIndex2++;
            if (AdManager.adIndex2 > 5)
                AdManager.adIndex2 = 0;
        } else {
            openImageView();
        }
    }

    /**
     * Passes the saved path, the theme colour resource id, a fromFrames flag and an orientation of
     * 1. saving is cleared only after 2 seconds, so taps during the move to the next screen are
     * still blocked.
     */
    private void openImageView() {
        Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", savedImagePath);
        intent.putExtra("shareColor", R.color.color_theme_bw_shape);
        intent.putExtra("orientation", 1);
        startActivity(intent);
        new Handler().postDelayed(() -> resetSaving(), 2000);
    }

    private void resetSaving() {
        saving = false;
    }

    private void saveImage() {
        // A null file means no output location, and the method then does nothing.
        File savedFile = FileHelper.createOutputFile(this);
        if (savedFile != null) {
            try {
                if (!saving) {
                    saving = true;
                    // The composed image comes from ShapeView; a null result shows the save error
                    // and clears saving at once.
                    Bitmap shapedBitmap = shapeView.getResultBitmap();
                    progressBar.setVisibility(View.VISIBLE);
                    if (shapedBitmap != null) {
                        // The progress bar shown above stays up until onFileScanned leads to
                        // showImageSavedToast, which hides it.
                        BitmapPreloader.saveJpegAndShare(this, savedFile, shapedBitmap, false, false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                        saving = false;
                    }
                    savedImagePath = savedFile.getAbsolutePath();
                }
                // The "bichooser" folder on external storage is deleted on every call that got a
                // file, even when a save was already in progress.
                BitmapPreloader.deleteRecursively(new File(Environment.getExternalStorageDirectory().toString() + "/bichooser"));
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                saving = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the ids of shapes already stored and wraps them under "BWShapes" with
     * SharedState.buildJsonEntry. It then posts them asynchronously; Retrofit on Android runs the
     * callbacks on the main thread, so they update views directly.
     */
    private void fetchShapes() {
        final Gson gson = new Gson();
        BwShapeDao bwShapeDao = new BwShapeDao();
        ArrayList<ShapeResponse.ShapeItem> serverShapes = bwShapeDao.getBwShapes(ShapeBwActivity.this);
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < serverShapes.size(); i++) {
            ids.add(serverShapes.get(i).getId());
        }
        com.google.gson.JsonObject jsonObject = SharedState.buildJsonEntry("BWShapes", ids);
        AppsApi api = RetrofitClient.getClient().create(AppsApi.class);
        // The app's package name forms part of the request path.
        String url = "http://api.photoframes.example/api/public/" + getPackageName() + "/BWShape";
        final retrofit2.Call<okhttp3.ResponseBody> call = api.postUrl(url, jsonObject);
        call.enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                try {
                    // A null body, as with a failed status, just clears the flag and the progress
                    // bar with no dialog.
                    if (response.body() != null) {
                        String responseString = response.body().string();
                        // The parsed reply is kept in the static SharedState, where
                        // applyFetchedShapes reads it.
                        SharedState.shapeResponse = gson.fromJson(responseString, ShapeResponse.class);
                        applyFetchedShapes();
                    } else {
                        loadingShapes = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    loadingShapes = false;
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                    DialogHelper.showNoDataDialog(ShapeBwActivity.this, "Shapes ", new AlertDialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                loadingShapes = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    DialogHelper.showNoDataDialog(ShapeBwActivity.this, "Shapes ", new AlertDialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {

                        }
                    });
                    t.printStackTrace();
                } catch (Exception e) {
                }
            }
        });
    }

    private void applyFetchedShapes() {
        // The grid is built only from a non-empty list; it is created here but added only when the
        // ad step finishes.
        if (SharedState.shapeResponse != null && SharedState.shapeResponse.getBwShapes() != null && SharedState.shapeResponse.getBwShapes().size() != 0) {
            shapeFragment = new ShapeGridFragment(shapeListener, false, 1, SharedState.shapeResponse.getBwShapes(), false);
            progressBar.setVisibility(View.GONE);
            // loadingShapes stays true while the grid is pending or open; removing the grid clears
            // it.
            showInterstitialAd();
        } else {
            // Empty or missing shapes clear the flag and show the no-data dialog.
            loadingShapes = false;
            try {
                progressBar.setVisibility(View.GONE);
                DialogHelper.showNoDataDialog(this, "Shapes ", new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void showShapeFragment() {
        // Adds the grid into the source_fragment container; shapeFragment was set by
        // applyFetchedShapes before any ad step could call this.
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, shapeFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open grid and clears loadingShapes; only when no grid is showing
        // does it ask to leave.
        if (shapeFragment != null && shapeFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(shapeFragment).commit();
            loadingShapes = false;
        } else {
            try {
                DialogHelper.showConfirmDialog(activity, "Do You Wants to Quite Current Page Editor?",
                        new AlertDialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                                // Confirming requests garbage collection and then finishes the
                                // screen; declining keeps it open.
                                System.gc();
                                finish();
                            }

                            @Override
                            public void onNegative() {

                            }

                            @Override
                            public void onNeutral() {

                            }
                        });
            } catch (Exception e) {
            }
        }
    }
}
