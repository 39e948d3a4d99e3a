/*
 * Shows the photo passed in the "imgUrl" extra inside a WindowView, lets the user switch the
 * animated window shape, and exports the result as a GIF for MotionSaveActivity. The bitmap is
 * loaded from a one-shot layout listener rather than directly in onCreate. Shape handlers pass a
 * numeric code to setShape and switch their button to a pressed drawable. Saving runs in
 * SaveGifTask: a blocking progress dialog, exportGif off the UI thread, then the save screen is
 * started with the static gifPath. A bottom banner is attached in onStart when the network is up
 * and cleared in onStop.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.PathUtils;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.pv1.views.WindowView;

/**
 * SaveGifTask is a non-static inner AsyncTask that holds a reference to this activity, which is
 * what this lint warning is about.
 */
@SuppressLint("StaticFieldLeak")
public class MotionPhotoActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every instance; showSavedResult sends it as the "gifPath"
     * extra.
     */
    public static String gifPath;
    /**
     * Lets the anonymous listeners and SaveGifTask reach this instance without qualifying
     * MotionPhotoActivity.this each time.
     */
    private MotionPhotoActivity activity;
    private String imageUrl;
    private ImageView backButton;
    private ImageView bricksButton;
    private ImageView circleButton;
    private ImageView heartButton;
    private ImageView ovalButton;
    private ImageView rectangleButton;
    private ImageView triangleButton;
    private WindowView windowView;
    private RelativeLayout bottomAdLayout;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_motion_photo);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;
        imageUrl = getIntent().getStringExtra("imgUrl");
        ImageView saveButton = findViewById(R.id.save);

        windowView = findViewById(R.id.window_view);
        // Forces software rendering for this view, so its drawing does not go through the hardware
        // pipeline.
        windowView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        bindViews();
        // Shows the rectangle as the selected shape at start, the same state onClickRestore
        // returns to.
        rectangleButton.setImageResource(R.drawable.rectangle_pressed);

        // the bitmap is set once the view has been laid out
        windowView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A global layout listener fires on every layout pass; removing it first means the
                // bitmap is decoded only once.
                activity.windowView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Bitmap bitmap = null;
                try {
                    bitmap = PathUtils.loadScaledBitmap(imageUrl);
                } catch (Exception e) {
                    // On failure bitmap stays null, and setBitmap below is still called with null.
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
                activity.windowView.setBitmap(bitmap);
                activity.windowView.invalidate();
            }
        });

        // Animation is switched on before the bitmap arrives from the layout callback.
        windowView.setAnimating(true);

        saveButton.setOnClickListener(v -> onSaveClick(v));

        backButton.setOnClickListener(v -> onBackClick(v));

        bottomAdLayout = findViewById(R.id.adViewBottom);
    }

    private void onSaveClick(View view) {

        startSaveTask();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every start; any exception is swallowed so an ad problem never blocks the
            // editor.
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadAd();
            } else {
                bottomAdLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds the banner as a child of bottomAdLayout; an error either thrown here or reported later
     * through onError hides the whole layout.
     */
    private void loadAd() {
        try {
            bottomAdLayout.addView(AdManager.getInstance(activity).loadBannerAd(activity,
                    new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            bottomAdLayout.setVisibility(View.GONE);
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
        } catch (Exception e) {
            bottomAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Pairs with the addView in loadAd, so each onStart attaches one fresh banner instead
            // of stacking them.
            bottomAdLayout.removeAllViews();
        } catch (Exception e) {
        }
    }

    private void bindViews() {
        circleButton = findViewById(R.id.circle);
        heartButton = findViewById(R.id.heart);
        bricksButton = findViewById(R.id.bricks);
        ovalButton = findViewById(R.id.oval);
        rectangleButton = findViewById(R.id.img_rect);
        triangleButton = findViewById(R.id.img_triangle);
        backButton = findViewById(R.id.back);
    }

    private void startSaveTask() {
        // The empty array reaches saveGif, which ignores its arguments.
        new SaveGifTask().execute(new String[0]);
    }

    @Override
    public void onBackPressed() {

        // Only the positive answer leaves; the negative and neutral answers keep the editor open.
        try {
            DialogHelper.showConfirmDialog(activity, "Do You Wants to Quite Current Page Editor?", new AlertDialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    System.gc();
                    MotionPhotoActivity.this.finish();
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

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread, doInBackground on a
     * worker thread, so casts are needed on the Object parameters.
     */
    class SaveGifTask extends AsyncTask {
        ProgressDialog progressDialog;


        @Override
        protected Object doInBackground(Object[] params) {
            return saveGif((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSavedResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MotionPhotoActivity.this.activity);
            this.progressDialog.setMessage("saving...");
            // Not cancelable, so the user cannot dismiss it while the export is running.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        protected String saveGif(String... params) {
            // The returned string reaches showSavedResult as path, while the intent there reads the
            // static gifPath instead.
            return MotionPhotoActivity.this.activity.windowView.exportGif(MotionPhotoActivity.this.activity);
        }

        protected void showSavedResult(String path) {
            super.onPostExecute(MotionPhotoActivity.this.imageUrl);
            this.progressDialog.dismiss();
            Intent intent = new Intent(MotionPhotoActivity.this.activity, MotionSaveActivity.class);
            intent.putExtra("gifPath", MotionPhotoActivity.gifPath);
            MotionPhotoActivity.this.activity.startActivity(intent);
        }
    }

    /**
     * Public with a single View parameter, the signature that android:onClick handlers need; shape
     * codes used here are bricks 3, circle 2, heart 1, oval 4, triangle 5 and rectangle 6.
     */
    public void onClickBricks(View view) {
        windowView.setShape(3);
        bricksButton.setImageResource(R.drawable.bracket_pressed);
    }

    public void onClickCircle(View view) {
        windowView.setShape(2);
        circleButton.setImageResource(R.drawable.circle_pressed);
    }

    public void onClickHeart(View view) {
        windowView.setShape(1);
        windowView.invalidate();
        heartButton.setImageResource(R.drawable.heart_pressed);
    }

    public void onClickOval(View view) {
        windowView.setShape(4);
        ovalButton.setImageResource(R.drawable.oval_pressed);
    }

    public void onClickRectangle(View view) {
        windowView.setShape(6);
        rectangleButton.setImageResource(R.drawable.rectangle_pressed);
    }

    /**
     * Resets the view through refresh and marks the rectangle as selected again, as in onCreate.
     */
    public void onClickRestore(View view) {
        windowView.refresh();
        rectangleButton.setImageResource(R.drawable.rectangle_pressed);
    }

    public void onClickTriangle(View view) {
        windowView.setShape(5);
        triangleButton.setImageResource(R.drawable.triangle_pressed);
    }


}
