/*
 * Runs a full-screen camera preview through a GPU filter view whose effect center the user can
 * drag, and lets the user step through effects with arrow buttons and set an optional self-timer.
 * It saves either one JPEG or a ten-frame GIF, then opens MotionSaveActivity with a path. The
 * camera is opened in onResume, or right after the camera permission is granted, and it is
 * released in onPause, before switching cameras and before every capture. A shutter tap sets
 * isCapturing, which blocks further taps and effect changes until a save task's post-execute
 * handler clears it. isGifMode is recomputed on each effect change and picks GifCaptureTask for
 * moving effects and PhotoSaveTask otherwise; the path given to the save screen is read from the
 * static outputPath field.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.DrosteMode;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.DrosteModeSelector;
import com.jallato.landscape.memorablephotoframes.ads.GifSaver;
import com.jallato.landscape.memorablephotoframes.pv1.utils.LayoutUtils;
import com.km.gpuimage.CenterFilter;
import com.km.gpuimage.ImageFilter;
import com.km.gpuimage.NineGPUImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class MotionCameraActivity extends AppCompatActivity {

    private NineGPUImageView gpuImageView;
    /**
     * Camera index to open. It starts at 1 and is reset to 0 in onCreate when no front-facing
     * camera is found; onSwitchClick advances it modulo the camera count.
     */
    private int cameraId = 1;
    private int displayOrientation = 0;
    /**
     * True when the current effect is one of the moving modes. startCapture uses it to choose the
     * GIF task over the single-photo task, and it is recomputed on every effect change.
     */
    private boolean isGifMode = false;
    /**
     * Set by onTakePhotoClick before any countdown and again by each task's onPreExecute. While it
     * is true, shutter taps and effect switching are ignored; only the tasks' post-execute
     * handlers clear it.
     */
    private boolean isCapturing = false;
    private MotionCameraActivity thisActivity;
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView switchCameraButton;
    /**
     * Self-timer length in seconds. The click handlers keep it at 0, 3, 5 or 10, and 0 means
     * capture at once.
     */
    private int timerSeconds = 0;
    /**
     * The running effect-name countdown, kept so that showAnimName and onPause can cancel it.
     */
    private CountDownTimer labelTimer;
    /**
     * Static, so the capture tasks can read it when launching the save screen; PhotoSaveTask
     * writes it.
     */
    public static String outputPath;
    private CenterFilter filter = new CenterFilter();
    private TextView animNameText;
    /**
     * Effect center as fractions of the view, starting at the middle. It is re-applied to each new
     * filter, so a dragged position survives effect changes.
     */
    private PointF center = new PointF(0.5f, 0.5f);
    /**
     * True means the full ratio (setRatio 0.0f) and false means the square ratio (setRatio 1.0f);
     * openCamera reapplies whichever is current.
     */
    private Boolean isFullRatio = Boolean.valueOf(true);
    /**
     * View size in pixels, filled by storeViewSize once layout has run and 0 until then. Touch
     * positions are divided by it to get fractions.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Last accepted drag point. (0, 0) means there is none yet, so isNearCenter measures against
     * the view middle instead.
     */
    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;
    private Camera camera;
    private TextView timerText;
    /**
     * Scratch value for the second pass of getOptimalPreviewSize, which copies it into its local
     * minimum after each candidate.
     */
    private double closestHeightDiff;

    /**
     * Shows an effect name briefly. Each tick rewrites the label and resets both arrows to their
     * unpressed images; onFinish hides the label and restores the zero-seconds text. showAnimName
     * runs it for 2000 ms with 1000 ms ticks, so the name stays up about two seconds.
     */
    class LabelCountdown extends CountDownTimer {
        final MotionCameraActivity activity;
        private final String label;

        LabelCountdown(MotionCameraActivity activity, long millisInFuture, long countDownInterval, String animName) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
            this.label = animName;
        }

        public void onTick(long millisUntilFinished) {
            this.activity.backButton.setImageResource(R.drawable.left_unpresed);
            this.activity.nextButton.setImageResource(R.drawable.right_unpresed);
            this.activity.animNameText.setText(this.label);
        }

        public void onFinish() {
            this.activity.animNameText.setVisibility(View.INVISIBLE);
            this.activity.backButton.setImageResource(R.drawable.left_unpresed);
            this.activity.nextButton.setImageResource(R.drawable.right_unpresed);
            this.activity.animNameText.setText(this.activity.getString(R.string.txt_0s));
        }
    }

    /**
     * Captures frames from the filtered view on a background thread, shrinks each one and hands
     * the list to GifSaver, while a non-cancelable progress dialog covers the screen.
     */
    class GifCaptureTask extends AsyncTask<Void, Void, String> {
        final MotionCameraActivity activity;
        ProgressDialog progressDialog;
        List<Bitmap> frames = new ArrayList<>();

        GifCaptureTask(MotionCameraActivity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.activity.isCapturing = true;
            this.progressDialog = new ProgressDialog(this.activity.thisActivity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Capturing...");
            this.progressDialog.show();
        }

        protected String doInBackground(Void... params) {
            try {
                BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.apps_logo);
                // Ten captures with a 200 ms pause after each, so the animation spans at least two
                // seconds of the moving effect. If a capture is interrupted, the loop ends and the
                // frames gathered so far are still passed to GifSaver below.
                for (int i = 0; i < 10; i++) {
                    Bitmap frame = this.activity.gpuImageView.capture();
                    float width = frame.getWidth();
                    float height = frame.getHeight();
                    // Longer side becomes 480 px, the other keeps the aspect ratio
                    float scaledHeight = 480.0f;
                    float scaledWidth;
                    // Example: a 720x1280 portrait frame takes this branch and becomes 270x480. A
                    // 1280x720 frame goes to the else branch and becomes 480x270, and a square
                    // frame also goes there and becomes 480x480.
                    if (height > width) {
                        scaledWidth = (int) (480.0f / height * width);
                    } else {
                        scaledHeight = (int) (480.0f / width * height);
                        scaledWidth = 480.0f;
                    }
                    // Only the scaled copy goes into the list; the full-size capture is not added.
                    this.frames.add(Bitmap.createScaledBitmap(frame, (int) scaledWidth, (int) scaledHeight, false));
                    this.activity.sleepBriefly();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return GifSaver.saveGif(this.activity.thisActivity, this.frames);
        }

        protected void onPostExecute(String path) {
            finishCapture(path);
        }

        /**
         * Navigation depends on the static outputPath rather than on the path argument, and the
         * activity finishes after opening the save screen. isCapturing is reset inside the dialog
         * check, so it is cleared only when the dialog was still showing.
         */
        protected void finishCapture(String path) {
            super.onPostExecute(path);
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                if (MotionCameraActivity.outputPath != null) {
                    Intent intent = new Intent(this.activity.thisActivity, MotionSaveActivity.class);
                    intent.putExtra("gifPath", MotionCameraActivity.outputPath);
                    this.activity.startActivity(intent);
                    this.activity.finish();
                }
                this.activity.isCapturing = false;
            }
        }
    }

    /**
     * Saves one filtered frame as a JPEG in the app's motion folder, announces the file to the
     * media scanner and opens the save screen with its path.
     */
    class PhotoSaveTask extends AsyncTask<Void, Void, String> {
        final MotionCameraActivity activity;
        ProgressDialog progressDialog;
        Bitmap frame;

        PhotoSaveTask(MotionCameraActivity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.activity.isCapturing = true;
            this.progressDialog = new ProgressDialog(this.activity.thisActivity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Capturing...");
            this.progressDialog.show();
            // The frame is grabbed here on the UI thread, before the background step. Any failure
            // is swallowed and leaves frame null, which makes doInBackground return null and skips
            // navigation.
            try {
                this.frame = this.activity.gpuImageView.capture();
            } catch (Throwable th) {
            }
        }

        protected String doInBackground(Void... params) {
            if (frame == null) return null;
            // Draws the capture onto a fresh ARGB_8888 bitmap of the same size and compresses that
            // copy.
            Bitmap photo = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(photo).drawBitmap(frame, 0.0f, 0.0f, null);
            // The folder comes from FileHelper using the app-prefixed motion name, and it is
            // created along with its parents when absent; the file name is the current time in
            // milliseconds.
            File directory = FileHelper.getStorageFile(this.activity.thisActivity, FileHelper.prefixWithAppName(this.activity.getString(R.string.txt_motion)));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, System.currentTimeMillis() + ".jpg");
            try {
                OutputStream fileOutputStream = new FileOutputStream(file);
                // JPEG at quality 90. The media-scanner broadcast afterwards makes the new file
                // visible to gallery apps.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
                this.activity.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when the write above threw, because that catch only logs; finishSave passes
            // this static value on.
            MotionCameraActivity.outputPath = file.getPath();
            return file.getPath();
        }

        protected void onPostExecute(String path) {
            finishSave(path);
        }

        /**
         * Unlike the GIF path, this does not finish the activity, so returning from the save
         * screen lands back here. The camera stays released until onResume finds camera null and
         * reopens it.
         */
        protected void finishSave(String path) {
            super.onPostExecute(path);
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                if (path != null) {
                    Intent intent = new Intent(this.activity.thisActivity, MotionSaveActivity.class);
                    intent.putExtra("gifPath", MotionCameraActivity.outputPath);
                    this.activity.startActivity(intent);
                }
                this.activity.isCapturing = false;
            }
        }
    }

    /**
     * Drives the self-timer. Each tick shows the whole seconds left, and onFinish hides the label
     * and starts the capture, swallowing any exception.
     */
    class CaptureCountdown extends CountDownTimer {
        final MotionCameraActivity activity;

        CaptureCountdown(MotionCameraActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining milliseconds. startCaptureCountdown adds one
            // second, so a 3-second timer runs 4000 ms and its ticks count down through roughly
            // 3s, 2s, 1s and 0s.
            this.activity.animNameText.setText(String.format("%s", new Object[]{(millisUntilFinished / 1000) + "s"}));
        }

        public void onFinish() {
            this.activity.animNameText.setVisibility(View.INVISIBLE);
            this.activity.animNameText.setText(this.activity.getString(R.string.txt_0s));
            try {
                this.activity.startCapture();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards taps on the timer area to onTimerLayoutClick.
     */
    class TimerLayoutClickListener implements View.OnClickListener {
        final MotionCameraActivity activity;

        TimerLayoutClickListener(MotionCameraActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            this.activity.onTimerLayoutClick();
        }
    }

    /**
     * Forwards taps on the timer icon to onTimerIconClick; both handlers advance the same timer
     * cycle.
     */
    class TimerIconClickListener implements View.OnClickListener {
        final MotionCameraActivity activity;

        TimerIconClickListener(MotionCameraActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            this.activity.onTimerIconClick();
        }
    }

    /**
     * Answers the back-press dialog. Confirming requests garbage collection and finishes the
     * activity; the other two choices do nothing and keep the screen open.
     */
    class ExitDialogListener implements AlertDialogHelper.DialogListener {
        final MotionCameraActivity activity;

        ExitDialogListener(MotionCameraActivity activity) {
            this.activity = activity;
        }

        public void onPositive() {
            System.gc();
            this.activity.finish();
        }

        public void onNegative() {
        }

        public void onNeutral() {
        }
    }

    /**
     * Sets up the views, asks for the camera permission and wires the controls. The camera itself
     * is opened later, by onResume or onRequestPermissionsResult.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_motion_camera);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.thisActivity = this;
        this.gpuImageView = (NineGPUImageView) findViewById(R.id.gpu);
        // The runtime request is only made on API levels above KITKAT; on grant,
        // onRequestPermissionsResult opens the camera.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        ImageView imageView = (ImageView) findViewById(R.id.ratio);
        // The ratio control is shown only when a front-facing camera exists; otherwise the default
        // index 1 falls back to 0.
        if (findFrontCamera() > -1) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            this.cameraId = 0;
            imageView.setVisibility(View.GONE);
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_animation);
        // Order matters here. initArrowButtons and initTimer assign the arrow buttons and
        // animNameText that initFilter's showAnimName uses, so initFilter must stay last of the
        // three.
        initArrowButtons();
        initTimer();
        initFilter();
        // The view's size is only known after layout, so it is stored from a callback;
        // onTouchEvent divides by it.
        LayoutUtils.runAfterLayout(this.gpuImageView, view -> storeViewSize(view));
    }

    private void storeViewSize(View view) {
        this.viewWidth = (float) view.getWidth();
        this.viewHeight = (float) view.getHeight();
    }

    protected void onResume() {
        super.onResume();
        // not again when the permission's grant has opened it just before
        if (this.camera == null && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Releasing on every pause leaves camera null, which is the condition onResume checks before
     * reopening. The effect-name timer is cancelled so that it does not keep changing views while
     * the activity is paused.
     */
    protected void onPause() {
        releaseCamera();
        if (this.labelTimer != null) {
            this.labelTimer.cancel();
        }
        super.onPause();
    }

    private void initTimer() {
        ImageView timerButton = (ImageView) findViewById(R.id.timer);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.timer_lay);
        this.timerText = (TextView) findViewById(R.id.sec);
        this.animNameText = (TextView) findViewById(R.id.animName);
        this.timerText.setVisibility(View.VISIBLE);
        relativeLayout.setOnClickListener(new TimerLayoutClickListener(this));
        timerButton.setOnClickListener(new TimerIconClickListener(this));
    }

    // Cycles the self-timer through 0, 3, 5 and 10 seconds
    private void onTimerLayoutClick() {
        switch (this.timerSeconds) {
            case 0:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 3;
                this.timerText.setText(getString(R.string.txt_3s));
                return;
            case 3:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 5;
                this.timerText.setText(getString(R.string.txt_5s));
                return;
            case 5:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 10;
                this.timerText.setText(getString(R.string.txt_10s));
                return;
            case 10:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 0;
                this.timerText.setText(getString(R.string.txt_0s));
                return;
            default:
                this.timerText.setVisibility(View.GONE);
                this.timerSeconds = 0;
                this.timerText.setText(getString(R.string.txt_0s));
                return;
        }
    }

    /**
     * Same 0, 3, 5, 10 cycle as onTimerLayoutClick; only the fallback branch differs, hiding the
     * text with INVISIBLE instead of GONE. Example: at 10, a tap returns the timer to 0 and shows
     * the zero text.
     */
    private void onTimerIconClick() {
        switch (this.timerSeconds) {
            case 0:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 3;
                this.timerText.setText(getString(R.string.txt_3s));
                return;
            case 3:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 5;
                this.timerText.setText(getString(R.string.txt_5s));
                return;
            case 5:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 10;
                this.timerText.setText(getString(R.string.txt_10s));
                return;
            case 10:
                this.timerText.setVisibility(View.VISIBLE);
                this.timerSeconds = 0;
                this.timerText.setText(getString(R.string.txt_0s));
                return;
            default:
                this.timerText.setVisibility(View.INVISIBLE);
                this.timerSeconds = 0;
                this.timerText.setText(getString(R.string.txt_0s));
                return;
        }
    }

    /**
     * Stops the preview and clears the callback before releasing, then nulls the field so that
     * onResume and openCamera's callers know a new camera is needed. With no camera open it does
     * nothing.
     */
    private void releaseCamera() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
        }
    }

    public void onSwitchRatioClick(View view) {
        toggleRatio(this.isFullRatio.booleanValue());
    }

    /**
     * Takes the current flag and flips it. Full (true) switches the view to ratio 1.0f and stores
     * false; square switches to 0.0f and stores true.
     */
    private void toggleRatio(Boolean bool) {
        if (bool.booleanValue()) {
            this.gpuImageView.setRatio(1.0f);
            this.isFullRatio = Boolean.valueOf(false);
            return;
        }
        this.gpuImageView.setRatio(0.0f);
        this.isFullRatio = Boolean.valueOf(true);
    }

    /**
     * The held camera is released before the next index is opened. Example with two cameras: 1
     * becomes 0 and 0 becomes 1, and the icon shows camera_back while index 1 is active.
     */
    public void onSwitchClick(View view) {
        releaseCamera();
        this.cameraId = (this.cameraId + 1) % Camera.getNumberOfCameras();
        if (this.cameraId == 1) {
            this.switchCameraButton.setBackgroundResource(R.drawable.camera_back);
        } else {
            this.switchCameraButton.setBackgroundResource(R.drawable.camera_front);
        }
        openCamera();
    }

    /**
     * Only single-finger move events that pass isNearCenter move the effect; every other event is
     * consumed with no change. The point is turned into fractions of the view, mirrored per
     * orientation and stored with x and y swapped. Example: in a 1080x1920 view at orientation 90
     * with camera 0, a touch at (270, 480) gives fractions 0.25 and 0.25; x is mirrored to 0.75,
     * and the center is set to (0.25, 0.75).
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (motionEvent.getPointerCount() != 1 || motionEvent.getAction() != MotionEvent.ACTION_MOVE || !isNearCenter(x, y)) {
            return true;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        float relativeX = motionEvent.getX() / this.viewWidth;
        float relativeY = motionEvent.getY() / this.viewHeight;
        // The mirroring here checks index 0, not the facing flag. At 270, both axes are flipped.
        if ((this.displayOrientation == 90 && this.cameraId == 0) || this.displayOrientation == 270) {
            relativeX = 1.0f - relativeX;
        }
        if (this.displayOrientation == 270) {
            relativeY = 1.0f - relativeY;
        }
        this.center.set(relativeY, relativeX);
        updateCenter(this.center);
        return true;
    }

    // A drag only moves the effect center when it starts within 120 px of the current center
    private boolean isNearCenter(float x, float y) {
        // Each move must land within 120 px on both axes of the previous accepted point, so a
        // swipe that jumps further is dropped. Before the first accepted move, the view middle is
        // the reference.
        if (this.lastTouchX == 0.0f && this.lastTouchY == 0.0f) {
            return Math.abs((this.viewWidth / 2.0f) - x) <= 120.0f && Math.abs((this.viewHeight / 2.0f) - y) <= 120.0f;
        }
        return Math.abs(this.lastTouchX - x) <= 120.0f && Math.abs(this.lastTouchY - y) <= 120.0f;
    }

    private void updateCenter(PointF pointf) {
        this.filter.setCenter(pointf);
    }

    /**
     * Only these two modes are captured as GIFs; every other mode saves one photo.
     */
    private boolean isMovingEffect(DrosteMode type) {
        return type == DrosteMode.DROSTE_SPIRAL_MOVING || type == DrosteMode.DROSTE_SQUARE_MOVING;
    }

    /**
     * The static selector index is reset to -1 before asking for the next filter, so this screen
     * starts from the selector's reset position and not from where it was last left. Each filter
     * the selector returns must be a CenterFilter, or the casts here and in the arrow handlers
     * throw.
     */
    private void initFilter() {
        DrosteModeSelector.index = -1;
        ImageFilter nextFilter = DrosteModeSelector.nextFilter();
        this.isGifMode = isMovingEffect(DrosteModeSelector.getMode());
        this.filter = (CenterFilter) nextFilter;
        this.gpuImageView.setFilter(this.filter);
        this.filter.setCenter(this.center);
        showAnimName(DrosteModeSelector.getModeName());
    }

    /**
     * Ignored while capturing, which includes a running self-timer countdown, so the effect cannot
     * change under a pending capture. The stored center is applied to the new filter.
     */
    private void showPreviousFilter() {
        if (!this.isCapturing) {
            this.filter = (CenterFilter) DrosteModeSelector.previousFilter();
            this.gpuImageView.setFilter(this.filter);
            this.filter.setCenter(this.center);
            String modeName = DrosteModeSelector.getModeName();
            this.isGifMode = isMovingEffect(DrosteModeSelector.getMode());
            showAnimName(modeName);
        }
    }

    private void showNextFilter() {
        if (!this.isCapturing) {
            this.filter = (CenterFilter) DrosteModeSelector.nextFilter();
            this.isGifMode = isMovingEffect(DrosteModeSelector.getMode());
            this.gpuImageView.setFilter(this.filter);
            this.filter.setCenter(this.center);
            String modeName = DrosteModeSelector.getModeName();
            this.isGifMode = isMovingEffect(DrosteModeSelector.getMode());
            showAnimName(modeName);
        }
    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor orientation, adding
     * for front cameras and subtracting for back ones. Example: a front sensor at 270 with the
     * display at 90 gives 0. A back sensor at 90 gives 90 with the display at 0, and (90 - 270 +
     * 360) % 360 = 180 with the display at 270.
     */
    private void updateDisplayOrientation(Camera.CameraInfo cameraInfo) {
        int rotation;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.displayOrientation = (cameraInfo.orientation + rotation) % 360;
        } else {
            this.displayOrientation = ((cameraInfo.orientation - rotation) + 360) % 360;
        }
    }

    /**
     * Also assigns switchCameraButton, which onSwitchClick needs.
     */
    private void initArrowButtons() {
        this.backButton = (ImageView) findViewById(R.id.back);
        this.switchCameraButton = (ImageView) findViewById(R.id.cam);
        this.nextButton = (ImageView) findViewById(R.id.next);
        this.backButton.setOnClickListener(view -> showPreviousFilter());
        this.nextButton.setOnClickListener(view -> showNextFilter());
    }

    /**
     * Runs on the GIF task's background thread to space out frames; an interrupt is logged and
     * cuts the pause short.
     */
    private void sleepBriefly() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without the storage permission, the tap only triggers the request, and the user has to tap
     * again after granting because onRequestPermissionsResult does not start a capture.
     * isCapturing is set before the countdown, so extra taps during it are ignored.
     */
    public void onTakePhotoClick(View view) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else if (!this.isCapturing) {
            this.isCapturing = true;
            if (this.timerSeconds == 0) {
                startCapture();
            } else {
                startCaptureCountdown(this.timerSeconds);
            }
        }
    }

    /**
     * Both branches release the camera before their task starts; moving effects take the GIF
     * branch.
     */
    private void startCapture() {
        if (this.isGifMode) {
            releaseCamera();
            new GifCaptureTask(this).execute(new Void[0]);
            return;
        }
        releaseCamera();
        new PhotoSaveTask(this).execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        try {
            // Any failure while showing the dialog is swallowed, and the back press then has no
            // effect.
            DialogHelper.showConfirmDialog(this.thisActivity, "Do You Wants to Quite Current Page Editor?", new ExitDialogListener(this));
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first front-facing index, or -1 when there is none.
     */
    private int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    private void showFullRatio() {
        this.gpuImageView.setRatio(0.0f);
    }

    private void showSquareRatio() {
        this.gpuImageView.setRatio(1.0f);
    }

    /**
     * Makes the label visible so that CaptureCountdown's ticks can show the remaining seconds.
     */
    private void startCaptureCountdown(int seconds) {
        this.animNameText.setVisibility(View.VISIBLE);
        new CaptureCountdown(this, (long) ((seconds + 1) * 1000), 1000).start();
    }

    /**
     * Cancelling first keeps a single label timer running, so after rapid arrow taps an older
     * timer cannot hide the newer name.
     */
    private void showAnimName(String animName) {
        if (this.labelTimer != null) {
            this.labelTimer.cancel();
        }
        this.animNameText.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        this.nextButton.setVisibility(View.VISIBLE);
        this.labelTimer = new LabelCountdown(this, 2000, 1000, animName);
        this.labelTimer.start();
    }

    /**
     * Reapplies the stored ratio and opens the current index. It then sets preview size, focus and
     * NV21 format, and hands the camera to the GPU view with the orientation and a front-facing
     * flag. Callers only reach it after releaseCamera or while camera is null, because it does not
     * release an open camera itself.
     */
    private void openCamera() {
        if (this.isFullRatio.booleanValue()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    MotionCameraActivity.this.showFullRatio();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    MotionCameraActivity.this.showSquareRatio();
                }
            });
        }
        this.camera = Camera.open(this.cameraId);
        Camera.Parameters parameters = this.camera.getParameters();
        // The preview size is matched against the display's pixel width and height.
        Camera.Size previewSize = getOptimalPreviewSize(this.camera.getParameters().getSupportedPreviewSizes(), getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // Continuous focus is set only when the device lists it among the supported modes.
        if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        this.camera.setParameters(parameters);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, cameraInfo);
        updateDisplayOrientation(cameraInfo);
        this.gpuImageView.getGPUImage().setUpCamera(this.camera, this.displayOrientation, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
    }

    // Prefers a size close to the screen's aspect ratio, otherwise the one with the closest height
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> list, int width, int height) {
        // Both ratios are height over width. The first pass keeps sizes within 0.1 of the target
        // ratio and picks the one whose height is closest. Example for a 1920x1080 display (target
        // 0.5625): 1280x720 qualifies with a height gap of 360, and 1920x1080 qualifies with a gap
        // of 0 and wins. With no match, the second pass picks the closest height alone, and ties
        // keep the earlier size. A null list returns null.
        double targetRatio = (double) height / (double) width;
        Camera.Size size = null;
        if (list == null) {
            return null;
        }
        double minDiff = Double.MAX_VALUE;
        double minRatioHeightDiff = Double.MAX_VALUE;
        for (Camera.Size candidate : list) {
            double ratio = (double) candidate.height / (double) candidate.width;
            if (Math.abs(ratio - targetRatio) <= 0.1d && Math.abs(candidate.height - height) < minRatioHeightDiff) {
                minRatioHeightDiff = Math.abs(candidate.height - height);
                size = candidate;
            }
        }
        if (size != null) {
            return size;
        }
        for (Camera.Size candidate : list) {
            if (Math.abs(candidate.height - height) < minDiff) {
                this.closestHeightDiff = Math.abs(candidate.height - height);
                size = candidate;
            }
            minDiff = this.closestHeightDiff;
        }
        return size;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                return;
            }
        } else if (requestCode == 9 && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestCameraPermission() {
        String[] permissions = new String[]{"android.permission.CAMERA"};
        ActivityCompat.requestPermissions(this, permissions, 2);
    }

    private void requestStoragePermission() {
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(this, permissions, 9);
    }
}
