/*
 * Lets the user apply filter effects to a framed photo, adjust their strength and save the result,
 * then shows an ad on some saves before opening the saved image. The photo arrives through the
 * static BitmapPreloader.editedBitmap. Two hidden GL surfaces render it: one at full size, whose
 * filtered output is copied into the visible ImageView, and one scaled to 320 px wide, handed to
 * the effect thumbnail adapters. Picking an effect, a sub-effect or an opacity posts a render to
 * the main surface, and its result is shown back on the UI thread. Static selection fields on
 * EffectsAdapter and SubEffectsAdapter are shared with those adapters and cleared on exit.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.EffectsAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.SubEffectsAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.EffectFragment;
import com.jallato.landscape.memorablephotoframes.pv1.listener.RecyclerItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.FilterConfigs;
import com.jallato.landscape.memorablephotoframes.ads.MediaScanner;
import com.jallato.landscape.memorablephotoframes.pv1.views.CustomRelativeLayout;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;

import org.wysaid.view.ImageGLSurfaceView;

public class PhotoSaveActivity extends AppCompatActivity implements View.OnClickListener, MediaScanner.ScanCompletionListener {

    private ImageGLSurfaceView mainSurface, effectSurface;
    private ImageView touchView;
    private ProgressBar progressBar;
    private Bitmap currentBitmap;
    private VerticalSeekBar opacitySeekBar;
    private LinearLayout effectLayout, subEffectLayout, opacityLayout;
    private RecyclerView effectRecycler, subEffectRecycler;
    private LinearLayoutManager effectLayoutManager, subEffectLayoutManager;
    private boolean saving;
    private int effectIndex, subIndex;
    /**
     * filterConfig is the filter string rendered on every main-surface pass; empty means no
     * filter, which is how effect 0 and sub-effect 0 show the plain photo.
     */
    private String filterConfig = "", imagePath = "";
    /**
     * orientation holds the screen height, not an orientation; onTouchAdjust divides touch Y by it
     * to map height onto the slider.
     */
    private int opacity = 250, orientation;

    /**
     * Runs when the media scan of a saved file completes, possibly off the UI thread, hence the
     * hop before touching views.
     */
    @Override
    public void onFileScanned(boolean flag, boolean flag1) {
        runOnUiThread(this::onSaveDone);
    }

    private void onSaveDone() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(self, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show();
        showAdThenOpenViewer();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgSave) {
            saveImage();
        }
    }

    /**
     * AdManager.adIndex2 is a static counter shared with other screens: 2 shows a Facebook
     * interstitial and 5 a StartApp ad, and any other value skips the ad. It then wraps from 5
     * back to 0, so one save in each run of six values gets each network. Every ad path ends in
     * openImageViewer, on dismissal or on failure, so the viewer always opens. Offline, the
     * counter does not advance.
     */
    private void showAdThenOpenViewer() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            if (AdManager.adIndex2 == 2) {
                AdManager.getInstance(self).setInterstitialListener(interstitialAd,
                        new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                openImageViewer();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                openImageViewer();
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
                            public void onInterstitialDisplayed(Ad ad) {
                            }
                        }).show();
            } else if (AdManager.adIndex2 == 5) {
                AdManager.getInstance(self).showStartAppAd(self,
                        StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                openImageViewer();
                            }

                            @Override
                            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                            }

                            @Override
                            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                            }

                            @Override
                            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                openImageViewer();
                            }
                        });
            } else {
                openImageViewer();
            }
            AdManager.adIndex2++;
            if (AdManager.adIndex2 > 5) {
                AdManager.adIndex2 = 0;
            }
        } else {
            openImageViewer();
        }

    }

    /**
     * The saving flag blocks a second write while one is in progress; it is cleared only on a
     * write exception or two seconds after the viewer opens.
     */
    private void saveImage() {
        opacityLayout.setVisibility(View.GONE);
        File savedFile = FileHelper.createOutputFile(this);
        if (savedFile != null) {
            if (!saving) {
                saving = true;
                writeImageFile(savedFile);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void writeImageFile(File output) {
        // Captures the on-screen layout, not the GL output, so whatever touchView currently shows
        // is what gets saved.
        Bitmap bmp = photoView.getBitmap();
        progressBar.setVisibility(View.VISIBLE);
        // The cropped bitmap replaces the shared editedBitmap, so screens reading that field later
        // see the saved version.
        BitmapPreloader.editedBitmap = BitmapPreloader.cropToOpaque(bmp);
        try {
            BitmapPreloader.saveJpegAndShare(this, output, BitmapPreloader.editedBitmap, false, false);
        } catch (Exception exception) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
            saving = false;
            exception.printStackTrace();
        }
        // The path is recorded even if the write threw, and openImageViewer passes it on.
        imagePath = output.getAbsolutePath();
        BitmapPreloader.deleteRecursively(new File(Environment.getExternalStorageDirectory().toString() + "/bichooser"));
    }

    private void openImageViewer() {
        Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", imagePath);
        intent.putExtra("shareColor", R.color.color_theme_photo_editor);
        intent.putExtra("orientation", 0);
        intent.putExtra("fromPhotoFrames", true);
        startActivity(intent);
        // Clears the save guard after 2000 ms, giving the viewer time to start before another tap
        // on save is accepted.
        new Handler().postDelayed(this::resetSaving, 2000);
    }

    private void resetSaving() {
        saving = false;
    }
    private PhotoSaveActivity self;
    private RecyclerItemClickListener.EffectClickListener effectListener, subEffectListener;
    private InterstitialAd interstitialAd;
    private CustomRelativeLayout photoView;

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh interstitial is loaded on every start, so showAdThenOpenViewer's Facebook path
        // uses the latest one.
        interstitialAd = AdManager.getInstance(self).loadInterstitialAd(self);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_save);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Used as the full height of the touch strip in onTouchAdjust.
        orientation = DisplayUtils.getScreenHeight(this);
        try {
            Bundle getBundle = this.getIntent().getExtras();
            if (getBundle != null) {
                imagePath = getBundle.getString("imgFilePath");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        self = this;
        opacityLayout = findViewById(R.id.layAdjustOpacity);
        photoView = findViewById(R.id.photoView);
        effectRecycler = findViewById(R.id.recyclerViewEffect);
        subEffectRecycler = findViewById(R.id.recyclerViewEffectSub);
        mainSurface = findViewById(R.id.imageGlSurfaceView);
        effectSurface = findViewById(R.id.imageGlSurfaceViewEffect);
        touchView = findViewById(R.id.myTouchView1);
        progressBar = findViewById(R.id.progressBar);
        effectLayout = findViewById(R.id.layoutEffect);
        subEffectLayout = findViewById(R.id.layoutEffectSub);
        opacitySeekBar = findViewById(R.id.adjustOpacity);
        // Range 0–250 maps to intensity 0.00–2.50 in onOpacityChanged; the midpoint 125 gives
        // 1.25.
        opacitySeekBar.setMax(250);
        opacitySeekBar.setProgress(125);
        opacitySeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onOpacityChanged(seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.relSnackBar).setOnTouchListener(this::onTouchAdjust);
        effectListener = this::onEffectSelected;
        subEffectListener = this::onSubEffectSelected;
        progressBar.setVisibility(View.GONE);


        // With no image path the surfaces get no creation callbacks, so no image is loaded and no
        // effect list is built.
        if (!imagePath.isEmpty()) {
            currentBitmap = BitmapPreloader.editedBitmap;
            touchView.setImageBitmap(currentBitmap);
            touchView.setScaleX(1.0f);
            touchView.setScaleY(1.0f);
            touchView.invalidate();
            mainSurface.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
            effectSurface.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

            // Rendering can only start once each GL surface exists; these callbacks load the
            // bitmap and, for the effect surface, build the effect list.
            mainSurface.setSurfaceCreatedCallback(this::onMainSurfaceCreated);
            effectSurface.setSurfaceCreatedCallback(this::onEffectSurfaceCreated);
        }
        effectLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        subEffectLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        effectRecycler.setLayoutManager(effectLayoutManager);
        subEffectRecycler.setLayoutManager(subEffectLayoutManager);
        opacityLayout.setVisibility(View.GONE);

        findViewById(R.id.imgSave).setOnClickListener(PhotoSaveActivity.this);
    }

    // Maps the touch height onto the opacity seek bar and applies it when the finger is lifted
    private boolean onTouchAdjust(View v, MotionEvent event) {
        int state = (int) ((event.getY() / orientation) * opacitySeekBar.getMax());
        if (state == 0) state = 1;
        opacitySeekBar.setProgress(state);
        // Applying only on release avoids a render for every move event while dragging.
        if ((event.getActionMasked() & event.getAction()) == MotionEvent.ACTION_UP) {
            onOpacityChanged(state);
        }
        return true;
    }

    /**
     * Tapping item 0 clears the filter and re-renders the plain photo; any other item opens its
     * sub-effect list.
     */
    private void onEffectSelected(int pos) {
        // Keeps a neighbour visible: with items 3–7 on screen, tapping 7 scrolls to 8 and tapping
        // 3 scrolls to 2.
        if (effectRecycler.getLayoutManager() != null) {
            if (pos > effectLayoutManager.findLastVisibleItemPosition() - 1) {
                effectRecycler.getLayoutManager().scrollToPosition(effectLayoutManager.findLastVisibleItemPosition() + 1);
            } else if (pos < effectLayoutManager.findFirstVisibleItemPosition() + 1) {
                effectRecycler.getLayoutManager().scrollToPosition(effectLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        }

        this.effectIndex = pos;
        if (effectIndex == 0) {
            EffectFragment.selectedEffectIndex = 0;
            subIndex = 0;
            EffectsAdapter.selectedView = null;
            SubEffectsAdapter.selectedView = null;
            filterConfig = "";

            // Posted so the render runs through the main surface's queue rather than directly from
            // the click handler.
            mainSurface.post(this::applyEffect);
        } else {
            loadSubEffectAdapter();
        }

    }

    private void applyEffect() {
        try {
            mainSurface.setFilterWithConfig(filterConfig);
            mainSurface.getResultBitmap(this::showEffectPreview);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showEffectPreview(Bitmap bmp) {
        runOnUiThread(() -> showPreview(bmp));
    }

    private void showPreview(Bitmap bmp) {
        // The config has already been applied, so clearing it resets the state for the next pass;
        // currentBitmap becomes the rendered result.
        filterConfig = "";
        this.currentBitmap = bmp;
        touchView.setImageBitmap(bmp);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sub-item 0 removes the filter and hides the slider. Any other item resets opacity to 125 and
     * renders its filter.
     */
    private void onSubEffectSelected(int pos) {
        progressBar.setVisibility(View.VISIBLE);
        if (subEffectRecycler.getLayoutManager() != null) {
            if (pos > subEffectLayoutManager.findLastVisibleItemPosition() - 1) {
                subEffectRecycler.getLayoutManager().scrollToPosition(subEffectLayoutManager.findLastVisibleItemPosition() + 1);
            } else if (pos < subEffectLayoutManager.findFirstVisibleItemPosition() + 1) {
                subEffectRecycler.getLayoutManager().scrollToPosition(subEffectLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        }

        EffectFragment.selectedEffectIndex = effectIndex;
        this.subIndex = pos;
        if (subIndex == 0) {
            filterConfig = "";
            opacityLayout.setVisibility(View.GONE);
            // Swaps the effect-list highlight into highlightedView while no filter is active, and
            // restores it into selectedView when a real sub-effect is chosen.
            EffectsAdapter.highlightedView = EffectsAdapter.selectedView;
            EffectsAdapter.selectedView = null;
            SubEffectsAdapter.selectedView = null;
        } else {
            opacityLayout.setVisibility(View.VISIBLE);
            opacity = 125;
            opacitySeekBar.setProgress(125);
            if (EffectsAdapter.highlightedView != null) {
                EffectsAdapter.selectedView = EffectsAdapter.highlightedView;
            } else {
                EffectsAdapter.highlightedView = null;
            }
            // The filter string is found in two steps: the category's id list maps the sub-item
            // position to an index into FilterConfigs.configs.
            filterConfig = FilterConfigs.configs[AssetLoader.categoryIdLists.get(effectIndex).get(subIndex)];
        }
        mainSurface.post(() -> applySubEffect(pos));
    }

    private void applySubEffect(int pos) {
        try {
            mainSurface.setFilterWithConfig(filterConfig);
            mainSurface.getResultBitmap(bmp -> showSubEffectPreview(pos, bmp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showSubEffectPreview(int pos, Bitmap bmp) {
        runOnUiThread(() -> showSubPreview(bmp, pos));
    }


    private void showSubPreview(Bitmap bmp, int pos) {
        touchView.setImageBitmap(bmp);
        // Only the unfiltered render (position 0) becomes currentBitmap; filtered previews are
        // only displayed.
        if (pos == 0) currentBitmap = bmp;
        progressBar.setVisibility(View.GONE);
    }

    private void onMainSurfaceCreated() {
        try {
            runOnUiThread(this::hideMainSurface);
            // The main surface stays transparent; it is used only to produce bitmaps for
            // touchView.
            mainSurface.setImageBitmap(currentBitmap);
            mainSurface.setFilterWithConfig(FilterConfigs.configs[0]);
        } catch (Exception ex) {
        }
    }

    private void hideMainSurface() {
        mainSurface.setAlpha(0.0f);
    }

    private void onEffectSurfaceCreated() {
        runOnUiThread(this::prepareEffectList);
    }

    private void prepareEffectList() {
        try {
            // Thumbnails are rendered from a copy scaled to 320 px wide, keeping the per-item
            // rendering small.
            effectSurface.setImageBitmap(BitmapPreloader.scaleToWidth(currentBitmap, 320));
            effectSurface.setFilterWithConfig(FilterConfigs.configs[0]);
            effectSurface.setAlpha(0.0f);
            loadEffectAdapter();
        } catch (Exception ex) {
        }


    }

    private void loadEffectAdapter() {
        // If no sub-effect was chosen, both indices and the shared selectedEffectIndex return to 0
        // before the list is rebuilt.
        if (subIndex == 0 || effectIndex == 0) {
            EffectFragment.selectedEffectIndex = 0;
            effectIndex = 0;
            subIndex = 0;
        }
        effectLayout.setVisibility(View.VISIBLE);
        EffectsAdapter adapter = new EffectsAdapter(this, effectSurface, effectListener);
        effectRecycler.setAdapter(adapter);
    }

    private void loadSubEffectAdapter() {
        effectLayout.setVisibility(View.GONE);
        subEffectLayout.setVisibility(View.VISIBLE);
        SubEffectsAdapter adapter = new SubEffectsAdapter(this, effectIndex, effectSurface, subEffectListener);
        subEffectRecycler.setAdapter(adapter);
    }

    /**
     * Intensity is progress/100, with 0 raised to 1: progress 125 gives 1.25, and the lowest
     * possible value is 0.01.
     */
    private void onOpacityChanged(int progress) {
        int intensity = progress;
        if (progress == 0) intensity = 1;
        float opacity = (float) (intensity / 100.0f);
        this.opacity = intensity;
        mainSurface.setAlpha(0.0f);
        mainSurface.post(() -> applyOpacity(opacity));
    }

    private void applyOpacity(float opacity) {
        try {
            mainSurface.setAlpha(0.0f);
            mainSurface.setFilterWithConfig(filterConfig);
            // Applies the intensity on top of the freshly set filter and renders the result into
            // touchView.
            if (opacity != 0.0f) mainSurface.setFilterIntensity(opacity);
            mainSurface.getResultBitmap(this::previewOpacity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void previewOpacity(Bitmap bmp) {
        mainSurface.setAlpha(0.0f);
        runOnUiThread(() -> showOpacityPreview(bmp));
    }

    private void showOpacityPreview(Bitmap bmp) {
        mainSurface.setAlpha(0.0f);
        touchView.setImageBitmap(bmp);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the sub-effect list and returns to the effect list; only from the
        // effect list does it ask before leaving.
        if (subEffectLayout.getVisibility() == View.VISIBLE) {
            subEffectLayout.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.GONE);
            loadEffectAdapter();
        } else {
            try {
                DialogHelper.showConfirmDialog(self, "Do You Wants to Quite Current Page Editor?",
                        new AlertDialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                                System.gc();
                                resetEditorState();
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

    /**
     * Clears the static adapter selections so the next editor session starts with nothing
     * highlighted.
     */
    private void resetEditorState() {
        SubEffectsAdapter.selectedView = null;
        SubEffectsAdapter.selectedId = 0;
        SubEffectsAdapter.selectedGroup = 0;
        EffectsAdapter.selectedView = null;
    }
}
