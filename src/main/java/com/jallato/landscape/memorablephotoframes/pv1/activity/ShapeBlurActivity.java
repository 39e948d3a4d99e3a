/*
 * Shows a shape-framed photo editor: a preloaded photo is scaled to screen width, blurred, and
 * layered with a shape frame and an alpha mask inside a ShapeView. onCreate fills a horizontal
 * shape list from the local BlurShapeDao and loads the first bundled frame and mask.
 * showBottomView then schedules showShapeView, which builds the layers. Tapping a shape, in the
 * list or in the downloadable ShapeGridFragment, goes through applyShape. Saving writes the
 * ShapeView result as a JPEG; the scan callback shows a rotating ad and then opens
 * ImageViewActivity. The isLoading and isSaving flags keep repeated taps from starting a second
 * fetch or save.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.ShapesAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.database.tables.BlurShapeDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.ShapeGridFragment;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.pv1.listener.ShapeSelectListener;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapBlur;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.MediaScanner;
import com.jallato.landscape.memorablephotoframes.ads.PermissionHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.views.ShapeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;

public class ShapeBlurActivity extends AppCompatActivity implements View.OnClickListener, MediaScanner.ScanCompletionListener {

    /**
     * Set to this on every create; it is the context passed to the ad manager, permission helper
     * and dialogs.
     */
    private ShapeBlurActivity activity;
    private ProgressBar progressBar;
    private RelativeLayout snackBarLayout;
    private RelativeLayout noImageLayout, motionLayout;
    /**
     * isLoading stays true from a "more shapes" tap until the fetch fails or the shape fragment is
     * removed. isSaving blocks a second save until two seconds after the viewer opens, or until a
     * save error.
     */
    private boolean isLoading, isSaving;

    private ShapeSelectListener shapeListener;
    private RecyclerView shapeRecyclerView;
    private LinearLayout bottomLayout;
    private ShapeGridFragment shapeFragment;

    /**
     * shapeMask is the alpha-only copy of the chosen mask, and sourceBitmap is the chosen frame
     * image; both are handed to shapeView together.
     */
    private Bitmap shapeMask, sourceBitmap;
    /** Loads tried of the first bundled frame and mask. */
    private int frameLoads, maskLoads;
    private int screenWidth, screenHeight;
    private String imagePath;
    private ShapeView shapeView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so showSaveAd's adIndex2 == 2 branch always has the most recently
        // loaded interstitial to attach its listener to.
        interstitialAd = AdManager.getInstance(activity).loadInterstitialAd(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // screenWidth is the width the background photo is scaled to; screenHeight is used when
        // centering the shape area above the bottom bar.
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);

        // Views, listeners, the shape list and the first image are set up on every create, a
        // recreated screen (with a saved state) as well.
        activity = this;
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        ImageButton saveImageButton = findViewById(R.id.imgSave);
        saveImageButton.setOnClickListener(this);
        // The two-argument getColor with a Theme exists only from API 23 (M); older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            saveImageButton.setBackgroundColor(getResources().getColor(R.color.color_theme_3d_shape, null));
        else
            saveImageButton.setBackgroundColor(getResources().getColor(R.color.color_theme_3d_shape));

        snackBarLayout = findViewById(R.id.relSnackBar);
        TextView txtConnectionStatus = findViewById(R.id.txtConnection);
        txtConnectionStatus.setText(getResources().getText(R.string.enable_connection));
        txtConnectionStatus.setVisibility(View.GONE);

        noImageLayout = findViewById(R.id.relNoImage);
        noImageLayout.setVisibility(View.GONE);
        // This layout becomes visible when no preloaded photo is available; tapping it starts
        // the storage permission flow that leads to the photo picker.
        noImageLayout.setOnClickListener(this);

        motionLayout = findViewById(R.id.viewMotion);
        bottomLayout = findViewById(R.id.bottomView);
        // Created in code rather than from the layout; showShapeView adds it to motionLayout
        // once the layers are ready.
        shapeView = new ShapeView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shapeRecyclerView = findViewById(R.id.recyclerViewShape);
        shapeRecyclerView.setLayoutManager(layoutManager);
        // The scroll listener is configured with 5 before it is attached; any exception here
        // is swallowed, so the list still works without it.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(5);
            shapeRecyclerView.addOnScrollListener(scrollListener);
        } catch (Exception ignore) {
        }

        // One listener is shared by the list adapter and the ShapeGridFragment, so a pick from
        // either place reaches applyShape.
        shapeListener = (position, imagePath, maskPath, clickStatus) -> applyShape(position, imagePath, maskPath, clickStatus);
        findViewById(R.id.moreShapeImageView).setOnClickListener(this);
        findViewById(R.id.moreShapeTextView).setOnClickListener(this);
        findViewById(R.id.moreShapeView).setOnClickListener(this);
        showShapeList(0);

        loadDefaultImage();
    }

    /**
     * Loads the frame and the mask by path through the same loader, catching out-of-memory errors
     * as well as exceptions. The view's layers change only when both loads succeed. An open shape
     * fragment is closed and isLoading cleared. showBottomView then schedules the full relayout,
     * again only with both bitmaps; otherwise the shape shown stays and the progress bar goes.
     * When clickStatus is true, the list is rebuilt and scrolled to the picked position, for
     * example item 7.
     */
    private void applyShape(int position, String imagePath, String maskPath, Boolean clickStatus) {
        progressBar.setVisibility(View.VISIBLE);
        Bitmap imageBitmap = null;
        Bitmap maskBitmap = null;

        try {
            imageBitmap = ImageLoader.getInstance().loadImageSync(imagePath);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            maskBitmap = ImageLoader.getInstance().loadImageSync(maskPath);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imageBitmap != null && maskBitmap != null) {
            // extractAlpha keeps only the mask's alpha channel, which ShapeView receives as the
            // cut-out shape.
            shapeMask = maskBitmap.extractAlpha();
            sourceBitmap = imageBitmap;
            shapeView.setShape(shapeMask, sourceBitmap);
            shapeView.invalidate();
        }

        if (shapeFragment != null && shapeFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(shapeFragment).commit();
            isLoading = false;
        }

        if (imageBitmap != null && maskBitmap != null)
            showBottomView(imageBitmap, maskBitmap);
        else
            progressBar.setVisibility(View.GONE);

        if (clickStatus) {
            showShapeList(position);
        }
    }

    /**
     * Loads the first bundled frame. If the loader returns null or throws, the method calls itself
     * again, up to three loads in all. On success, control passes to loadMaskImage with the loaded
     * frame.
     */
    private void loadDefaultImage() {
        if (++frameLoads > 3) return;
        try {
            progressBar.setVisibility(View.VISIBLE);
            Bitmap imageBitmap = null;
            try {
                imageBitmap = ImageLoader.getInstance().loadImageSync(AssetLoader.blurShapeFrames.get(0));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageBitmap != null) {
                loadMaskImage(imageBitmap);
            } else
                loadDefaultImage();
        } catch (Exception e) {
            loadDefaultImage();
        }
    }

    /**
     * Same pattern as loadDefaultImage for the first bundled mask; once both bitmaps exist,
     * showBottomView schedules the layout.
     */
    private void loadMaskImage(Bitmap imageBitmap) {
        if (++maskLoads > 3) return;
        Bitmap maskBitmap = null;
        try {
            try {
                maskBitmap = ImageLoader.getInstance().loadImageSync(AssetLoader.blurShapeMasks.get(0));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (maskBitmap != null) {
                showBottomView(imageBitmap, maskBitmap);
            } else
                loadMaskImage(imageBitmap);
        } catch (Exception e) {
            loadMaskImage(imageBitmap);
        }
    }

    /**
     * Needs BitmapPreloader.featheredBitmap to be filled elsewhere. The photo is scaled to
     * screenWidth and blurred with radius 20. The shape area is sized to the scaled photo and
     * placed at x = 0. Without a cached photo, nothing is drawn and the "no image" prompt appears
     * instead.
     */
    private void showShapeView(Bitmap imageFrame, Bitmap maskBitmap) {
        if (BitmapPreloader.featheredBitmap != null) {
            Bitmap defaultImage = BitmapPreloader.scaleToWidth(BitmapPreloader.featheredBitmap, screenWidth);
            Bitmap blurImage = BitmapBlur.blur(defaultImage, 20);
            motionLayout.measure(0, 0);

            int shapeWidth = defaultImage.getWidth();
            int shapeHeight = defaultImage.getHeight();

            shapeMask = maskBitmap.extractAlpha();
            sourceBitmap = imageFrame;
            // Passes the scaled photo, the alpha mask, the frame, the blurred copy and null as the
            // ShapeView layers.
            shapeView.setShapeLayers(defaultImage, shapeMask, sourceBitmap, blurImage, null);
            // motionLayout takes exactly the scaled photo's size, so the ShapeView inside it
            // matches the background pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shapeWidth, shapeHeight);
            motionLayout.setLayoutParams(layoutParams);

            motionLayout.setX(0);
            // Center vertically in the space above the bottom bar
            float posY = (screenHeight - bottomLayout.getHeight() - shapeHeight) >> 1;
            // Example: screenHeight 1920, bar 240 and shapeHeight 1080 give (1920-240-1080)>>1 =
            // 300. With shapeHeight 1800 the value is -120>>1 = -60, so the fallback (1920-240)>>1
            // = 840 is used.
            if (posY < 0)
                posY = (screenHeight - bottomLayout.getHeight()) >> 1;
            motionLayout.setY(posY);

            // Android throws IllegalStateException when adding a view that already has a parent.
            // On later calls shapeView is already inside motionLayout, so the exception is ignored
            // and the layers just set are kept.
            try {
                motionLayout.addView(shapeView);
            } catch (Exception ignore) {
            }
            progressBar.setVisibility(View.GONE);
        } else
            noImageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is used only when showEditAd opens FullScreenAdActivity; the shape
        // fragment is shown on return whatever the result code.
        if (requestCode == 100)
            showShapeFragment();
    }

    /**
     * The bar is made visible first and the layers are built 500 ms later, so the bar can be laid
     * out before showShapeView reads its height for vertical centering.
     */
    private void showBottomView(Bitmap imageBitmap, Bitmap maskBitmap) {
        bottomLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(
                () -> applyBitmaps(imageBitmap, maskBitmap)
                , 500);
    }

    private void applyBitmaps(Bitmap imageBitmap, Bitmap maskBitmap) {
        showShapeView(imageBitmap, maskBitmap);
    }

    /**
     * Builds a new adapter on every call from the shapes stored in BlurShapeDao plus the bundled
     * icon, frame and mask lists. The stroke drawable and the shared listener are passed along,
     * and the list smooth-scrolls to position.
     */
    private void showShapeList(int position) {
        ArrayList<ShapeResponse.ShapeItem> items = new BlurShapeDao().getBlurShapes(this);

        ShapesAdapter shapesAdapter = new ShapesAdapter(
                this,
                R.drawable.shape_blur_stroke_visible,
                0,
                items,
                AssetLoader.blurShapeIcons,
                AssetLoader.blurShapeFrames,
                AssetLoader.blurShapeMasks,
                shapeListener);

        shapeRecyclerView.setAdapter(shapesAdapter);
        shapeRecyclerView.smoothScrollToPosition(position);
    }


    /**
     * PermissionHelper runs openPicker as its callback; the rationale text is shown in
     * snackBarLayout.
     */
    private void requestStoragePermission() {
        PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), () -> openPicker());
    }

    /**
     * Sets the static launch mode to PHOTO_EDIT, asks AppController to load photos, then opens
     * PicsSelectActivity with NEW_TASK|CLEAR_TOP and finishes this editor. Any exception leaves
     * the user on this screen.
     */
    private void openPicker() {
        try {
            FirstActivity.launchMode = FirstActivity.EditMode.PHOTO_EDIT;
            AppController.getInstance().loadPhotos();
            Intent intentList = new Intent(activity, PicsSelectActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentList);
            finish();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onClick(View v) {
        // The three "more shapes" views share one branch; the save button and the "no image"
        // prompt each have their own.
        switch (v.getId()) {
            case R.id.relNoImage:
                requestStoragePermission();
                break;
            case R.id.moreShapeImageView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeView:
                if (ConnectivityReceiver.isNetworkAvailable()) {
                    // While a fetch is running or the fragment is open, further taps do nothing;
                    // offline taps only show a toast.
                    if (!isLoading) {
                        isLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchShapes();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgSave:
                saveImage();
                break;
        }
    }

    /**
     * Picks an ad by the static AdManager.adIndex3. Slot 5 shows a StartAppAd and opens the
     * fragment when it is hidden or fails to show. Slot 2 opens FullScreenAdActivity for result
     * 100 when SharedState.adsDetails is set; onActivityResult then opens the fragment.
     * Every other slot opens the fragment directly. Offline, only a toast appears.
     */
    private void showEditAd() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex3) {
                case 5:
                    AdManager.getInstance(activity).showStartAppAd(activity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            showShapeFragment();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            showShapeFragment();
                        }
                    });
                    break;
                case 2:
                    if (SharedState.adsDetails != null)
                        startActivityForResult(new Intent(this, FullScreenAdActivity.class).putExtra("resultCode", 100), 100);
                    else
                        showShapeFragment();
                    break;
                default:
                    showShapeFragment();
                    break;
            }
            // Rotate through the ad slots, wrapping after 5
            AdManager.adIndex3++;
            // Example: at 5 the counter becomes 6 and resets to 0, so slots run 0 to 5 and repeat
            // across calls, since the counter is static.
            if (AdManager.adIndex3 > 5)
                AdManager.adIndex3 = 0;
        } else
            Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Same rotation idea using AdManager.adIndex2. Slot 2 shows the interstitial loaded in
     * onStart, and slot 5 a StartAppAd. Each ad callback that ends the ad, every other slot, and
     * the offline case all lead to openResultViewer.
     */
    private void showSaveAd() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            if (AdManager.adIndex2 == 2) {
                AdManager.getInstance(activity).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        openResultViewer();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                        openResultViewer();
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                }).show();
            } else if (AdManager.adIndex2 == 5) {
                AdManager.getInstance(activity).showStartAppAd(activity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        openResultViewer();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        openResultViewer();
                    }
                });
            } else {
                openResultViewer();
            }
            AdManager.adIndex2++;
            if (AdManager.adIndex2 > 5)
                AdManager.adIndex2 = 0;
        } else
            openResultViewer();
    }

    /**
     * Sends the saved file path, the theme color and portrait orientation to ImageViewActivity.
     * isSaving is cleared two seconds later, so a quick second tap cannot start another save.
     */
    private void openResultViewer() {
        Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", imagePath);
        intent.putExtra("shareColor", R.color.color_theme_3d_shape);
        intent.putExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        startActivity(intent);
        new Handler().postDelayed(() -> resetSaving(), 2000);
    }

    private void resetSaving() {
        isSaving = false;
    }

    /**
     * Does nothing when FileHelper cannot create an output file. Otherwise, if no save is running,
     * the ShapeView result is written as a JPEG; a null result shows an error and clears isSaving.
     * Completion arrives later through onFileScanned.
     */
    private void saveImage() {
        File saveFile = FileHelper.createOutputFile(this);

        if (saveFile != null) {
            try {
                if (!isSaving) {
                    isSaving = true;
                    Bitmap saveImage = shapeView.getResultBitmap();
                    progressBar.setVisibility(View.VISIBLE);

                    if (saveImage != null) {
                        BitmapPreloader.saveJpegAndShare(this, saveFile, saveImage, false, false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                        isSaving = false;
                    }
                    // Kept so openResultViewer can pass this path as imgFilePath.
                    imagePath = saveFile.getAbsolutePath();
                }

                // Runs on every call that got an output file, whether or not a new save started:
                // the bichooser directory under external storage is deleted recursively.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/bichooser");
                BitmapPreloader.deleteRecursively(file);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                isSaving = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the ids of shapes already stored locally under the key "BlurShapes" to an endpoint
     * whose path includes the package name. A readable body is parsed with Gson into
     * ShapeResponse, stored in the shared SharedState.shapeResponse, and then handled by
     * onShapesLoaded.
     */
    private void fetchShapes() {
        Gson gson = new Gson();
        ArrayList<ShapeResponse.ShapeItem> shapeItems = new BlurShapeDao().getBlurShapes(this);
        ArrayList<Integer> sortingValues = new ArrayList<>();
        for (int i = 0; i < shapeItems.size(); i++) {
            sortingValues.add(shapeItems.get(i).getId());
        }
        JsonObject params = SharedState.buildJsonEntry("BlurShapes", sortingValues);
        RetrofitClient.getClient().create(AppsApi.class).postUrl("http://frames-api.example/api/public/" + getPackageName() + "/BlurShape", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                // The response body is read fully into a string once, and that
                                // text is what gets parsed.
                                String apiResponse = response.body().string();
                                SharedState.shapeResponse = gson.fromJson(apiResponse, ShapeResponse.class);
                                onShapesLoaded();
                            } else {
                                isLoading = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // A read or parse error clears isLoading so the user can retry, hides
                            // the progress bar and shows the no-data dialog, whose buttons do
                            // nothing.
                            isLoading = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                DialogHelper.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new AlertDialogHelper.DialogListener() {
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

                                e.printStackTrace();
                            } catch (Exception ignore) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure is handled exactly like a parse error: the flag is
                        // cleared, progress hidden and the no-data dialog shown.
                        isLoading = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            DialogHelper.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new AlertDialogHelper.DialogListener() {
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
                        } catch (Exception ignore) {
                        }
                    }
                });
    }

    /**
     * Needs a non-empty blurShapes list in the shared config. The fragment is only built here;
     * showEditAd decides when it is added. An empty or missing list clears isLoading and shows the
     * no-data dialog.
     */
    private void onShapesLoaded() {
        if (SharedState.shapeResponse != null && SharedState.shapeResponse.blurShapes != null && SharedState.shapeResponse.blurShapes.size() != 0) {
            shapeFragment = new ShapeGridFragment(shapeListener, false, 0, SharedState.shapeResponse.blurShapes, false);
            progressBar.setVisibility(View.GONE);
            showEditAd();
        } else {
            isLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                DialogHelper.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new AlertDialogHelper.DialogListener() {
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
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Adds the fragment built by onShapesLoaded into the source_fragment container; every ad path
     * in showEditAd ends here.
     */
    private void showShapeFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, shapeFragment).commit();
    }

    /**
     * The first back press only closes an open shape fragment and clears isLoading. Otherwise a
     * confirm dialog appears, and only its first button runs a GC request and finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialogHelper.DialogListener dialogListener;
        if (shapeFragment != null && shapeFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(shapeFragment).commit();
            isLoading = false;
        } else {
            try {
                dialogListener = new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositive() {
                        System.gc();
                        finish();
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                };
                DialogHelper.showConfirmDialog(activity, "Do You Wants to Quite Current Page Editor?", dialogListener);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onFileScanned(boolean status, boolean fromShare) {
        // The scan callback may arrive off the main thread, so the progress and toast work is
        // moved onto the UI thread; both flags are ignored.
        runOnUiThread(() ->
                onSaveComplete()
        );
    }

    /**
     * Hides progress and confirms the save, then showSaveAd decides whether an ad comes before the
     * viewer opens.
     */
    private void onSaveComplete() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show();
        showSaveAd();
    }

}
