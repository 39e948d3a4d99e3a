/*
 * Hosts the cut-out editor. After layout, it builds a CutImageView over pickedBitmap scaled to
 * the screen width, with a hidden preview view behind it. The tool buttons move that view between
 * modes (0 zoom, 1 erase, 2 target area, 3 extract, 4 restore) and show or hide the option panels.
 * Three seek bars send radius, offset and threshold to the same view. Undo and redo are posted
 * back to the UI thread from short-lived threads. Saving writes getFinalBitmap into
 * BitmapPreloader.cutOutBitmap and then reaches FeatherActivity directly, after
 * FullScreenAdActivity returns, or after a StartApp ad, alternating on the static adReady flag.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.pv1.listener.GestureTouchListener;
import com.jallato.landscape.memorablephotoframes.pv1.views.CutImageView;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class CutPasteActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so the static undo and redo helpers can reach it. It is assigned only in
	 * setUpCutView, so it stays null until the posted setup runs, and each new setup replaces
	 * whatever view an earlier instance stored here.
	 */
	private static CutImageView cutView;
	private CutPasteActivity host;

	private ImageView extractBtn,eraseBtn,restoreBtn, targetAreaBtn,zoomBtn;
	private LinearLayout brushBtn;
	private RelativeLayout edit_relative;
	private SeekBar widthSeekBar,thresholdSeekBar;
	private LinearLayout cut_btn_lin, threshold_linear;
	private TextView txt_inside,txt_outside;
	/**
	 * Static, so it carries over between instances. True sends the next online save through
	 * FullScreenAdActivity (when adsDetails is set). False shows a StartApp ad instead and
	 * is set back to true when that ad is hidden or fails to show.
	 */
	private static boolean adReady = true;
	private ImageView previewView;
	private int screenWidth;

  @Override
  protected void onStart() {
    super.onStart();
  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_paste_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Full display width in pixels. The source bitmap is scaled to this width, not to the
		// container's measured width.
		screenWidth = displayMetrics.widthPixels;

	  host=this;
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.btn_back);
		txt_inside = (TextView) findViewById(R.id.txt_inside);
		txt_outside = (TextView) findViewById(R.id.txt_outside);
		widthContainer = (LinearLayout) findViewById(R.id.width_container);
		threshold_linear = (LinearLayout) findViewById(R.id.threshold_container);
		ImageView resetBtn = (ImageView) findViewById(R.id.resetBtn);
		zoomBtn = (ImageView) findViewById(R.id.zoomBtn);
		LinearLayout undoBtn = (LinearLayout) findViewById(R.id.undoBtn);
		LinearLayout redoBtn = (LinearLayout) findViewById(R.id.redoBtn);
		LinearLayout saveBtn = (LinearLayout) findViewById(R.id.saveBtn);
		brushBtn = (LinearLayout) findViewById(R.id.btn_brush);
		eraseBtn = (ImageView) findViewById(R.id.eraseBtn);
		targetAreaBtn = (ImageView) findViewById(R.id.targetAreaBtn);
		restoreBtn = (ImageView) findViewById(R.id.restoreBtn);
		extractBtn = (ImageView) findViewById(R.id.btn_extract);
		widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);

		// The listeners are attached now, but cutView is created later in the posted setup. Any
		// progress event before then ends in the listeners' try blocks instead of crashing.
		widthSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener());

		thresholdSeekBar = (SeekBar) findViewById(R.id.thresholdSeekBar);
		thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());

		edit_relative = (RelativeLayout) findViewById(R.id.main_rel);
		cut_btn_lin = (LinearLayout) findViewById(R.id.lin_cut_btn);

		RelativeLayout outside_cut_lay = (RelativeLayout) findViewById(R.id.outside_cut_lay);
		RelativeLayout inside_cut_lay = (RelativeLayout) findViewById(R.id.inside_cut_lay);

		sizeContainer = findViewById(R.id.size_seek);
		offsetContainer = findViewById(R.id.offset_seek);

		offsetSeekBar = findViewById(R.id.offsetSeekBar);

		offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());

		// Queued on the container so the cut view is built after onCreate returns. The seek bar
		// defaults are also applied there, once cutView exists.
		edit_relative.post(new Runnable() {
			@Override
			public void run() {
				setUpCutView();
			}
		});

		eraseBtn.setOnClickListener(this);
		targetAreaBtn.setOnClickListener(this);
		undoBtn.setOnClickListener(this);
		redoBtn.setOnClickListener(this);
		zoomBtn.setOnClickListener(this);
		restoreBtn.setOnClickListener(this);
		extractBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		brushBtn.setOnClickListener(this);
		outside_cut_lay.setOnClickListener(this);
		inside_cut_lay.setOnClickListener(this);

		cut_btn_lin.setVisibility(View.GONE);
		sizeContainer.setVisibility(View.GONE);
		offsetContainer.setVisibility(View.GONE);

		// Reset discards all edits by relaunching this activity with its own intent.
		resetBtn.setOnClickListener(this::reload);

		backBtn.setOnClickListener(this::goBack);

	}

	/**
	 * Starts a fresh copy before finishing this one, so setUpCutView runs again from pickedBitmap
	 * and the current cut view is replaced by a new one.
	 */
	private void reload(View view){
		Intent intent = getIntent();
		startActivity(intent);
		finish();
	}

	private void goBack(View view){
			onBackPressed();
	}


	/**
	 * Builds the editing surface from scratch. It runs posted from onCreate, and again after every
	 * relaunch from reload, with drawing off and mode 0 until a tool is chosen.
	 */
	private void setUpCutView() {
		cutView = new CutImageView(this);
		previewView = new CutImageView(this);

		cutView.setImageBitmap(BitmapPreloader.scaleToWidth(BitmapPreloader.pickedBitmap, screenWidth));
		cutView.setDrawingEnabled(false);
		cutView.setMODE(0);
		cutView.invalidate();
		// When these differ from the current progress, they go through the listeners: offset 225
		// gives setOffset(225 - 250 = -25), width 18 gives setRadius(20), threshold 20 gives
		// setThreshold(30).
		offsetSeekBar.setProgress(225);
		widthSeekBar.setProgress(18);
		thresholdSeekBar.setProgress(20);

		// Clearing the container and resetting its scale to 1 removes any views and scale left on
		// it before the new views are added.
		edit_relative.removeAllViews();

		edit_relative.setScaleX(1);
		edit_relative.setScaleY(1);

		// The preview is added first so cutView is drawn above it. The preview stays hidden except
		// in restore mode.
		edit_relative.addView(previewView);
		edit_relative.addView(cutView);

		cutView.invalidate();
		previewView.setVisibility(View.GONE);
	}

	private SeekBar offsetSeekBar;
	private LinearLayout sizeContainer;
	private LinearLayout offsetContainer;


	private static float toCanvasCoordinate(float x){
		return 0;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onClick(View v) {

		// Each tool case marks its own icon pressed and the others unpressed, picks the visible
		// panels, and sets or clears the container's touch listener before switching cutView's
		// mode and redrawing.
		switch (v.getId()){
			case R.id.btn_extract:{
          					targetAreaBtn.setImageResource(R.drawable.effect_unpresed);
					extractBtn.setImageResource(R.drawable.lasso_tool_pressed);
					eraseBtn.setImageResource(R.drawable.rubber_unpresed);
					restoreBtn.setImageResource(R.drawable.brush_img_unpresed);
					zoomBtn.setImageResource(R.drawable.zoom_unpresed);

					sizeContainer.setVisibility(View.GONE);
					offsetContainer.setVisibility(View.VISIBLE);

					previewView.setVisibility(View.GONE);
					widthContainer.setVisibility(View.VISIBLE);
					// Extract uses mode 3 with drawing enabled and also shows the inside/outside
					// cut choice in cut_btn_lin.
					cutView.setDrawingEnabled(true);
					edit_relative.setOnTouchListener(null);
					cutView.setMODE(3);
					cutView.invalidate();

					threshold_linear.setVisibility(View.GONE);

					cut_btn_lin.setVisibility(View.VISIBLE);

					break;
			}
			case R.id.eraseBtn:{
				extractBtn.setImageResource(R.drawable.lasso_tool_unpresed);
			targetAreaBtn.setImageResource(R.drawable.effect_unpresed);
			eraseBtn.setImageResource(R.drawable.rubber_pressed);
			restoreBtn.setImageResource(R.drawable.brush_img_unpresed);
			zoomBtn.setImageResource(R.drawable.zoom_unpresed);

				cut_btn_lin.setVisibility(View.GONE);

				sizeContainer.setVisibility(View.VISIBLE);
				offsetContainer.setVisibility(View.VISIBLE);

				previewView.setVisibility(View.GONE);
				offsetSeekBar.setProgress(cutView.getOffset() + 250);
				cutView.setDrawingEnabled(true);
				edit_relative.setOnTouchListener(null);
				cutView.setMODE(1);
				cutView.invalidate();

				widthContainer.setVisibility(View.VISIBLE);

				threshold_linear.setVisibility(View.GONE);
                break;
			}
			// Target area (mode 2) is the only tool that shows the threshold panel.
			case R.id.targetAreaBtn:{
				extractBtn.setImageResource(R.drawable.lasso_tool_unpresed);
			targetAreaBtn.setImageResource(R.drawable.effect_pressed);
			eraseBtn.setImageResource(R.drawable.rubber_unpresed);
			restoreBtn.setImageResource(R.drawable.brush_img_unpresed);
			zoomBtn.setImageResource(R.drawable.zoom_unpresed);

				cut_btn_lin.setVisibility(View.GONE);

				sizeContainer.setVisibility(View.GONE);
				offsetContainer.setVisibility(View.VISIBLE);

				previewView.setVisibility(View.GONE);
				widthContainer.setVisibility(View.VISIBLE);

				cutView.setDrawingEnabled(true);
				edit_relative.setOnTouchListener(null);

				threshold_linear.setVisibility(View.VISIBLE);

				cutView.setMODE(2);
				cutView.invalidate();

                break;
			}
			case R.id.restoreBtn:{
				targetAreaBtn.setImageResource(R.drawable.effect_unpresed);
				extractBtn.setImageResource(R.drawable.lasso_tool_unpresed);
				eraseBtn.setImageResource(R.drawable.rubber_unpresed);
				restoreBtn.setImageResource(R.drawable.brush_img_pressed);
				zoomBtn.setImageResource(R.drawable.zoom_unpresed);

				cut_btn_lin.setVisibility(View.GONE);

				sizeContainer.setVisibility(View.VISIBLE);
				offsetContainer.setVisibility(View.VISIBLE);

				// Restore (mode 4) is the only tool that shows previewView behind the cut view.
				previewView.setVisibility(View.VISIBLE);
				offsetSeekBar.setProgress(cutView.getOffset() + 250);
				widthContainer.setVisibility(View.VISIBLE);
				threshold_linear.setVisibility(View.GONE);
				cutView.setDrawingEnabled(true);
				edit_relative.setOnTouchListener(null);
				cutView.setMODE(4);
				cutView.invalidate();
                break;
			}
			case R.id.saveBtn:{
				// The result goes into the shared static slot before any ad or navigation step, so
				// it is in place whichever path reaches FeatherActivity.
				BitmapPreloader.cutOutBitmap = cutView.getFinalBitmap();
				saveAndContinue();
                break;
			}
			case R.id.btn_brush:{
				// Returns early if the posted setup has not yet created the view.
				if(cutView == null)
					return;
				if (cutView.isBrushCircle()) {
					cutView.setBrushCircle(false);
					cutView.invalidate();
					brushBtn.setBackgroundResource(R.drawable.brush_square);
				} else {
					cutView.setBrushCircle(true);
					cutView.invalidate();
					brushBtn.setBackgroundResource(R.drawable.brush_circle);
				}
                break;
			}

			case R.id.undoBtn:{
				// A new thread posts the actual undo back to the UI thread, where the view is
				// changed.
				new Thread(() -> undoInBackground()).start();
                break;
			}
			case R.id.redoBtn:{
				new Thread(() -> redoInBackground()).start();
                break;
			}
			case R.id.zoomBtn:{
				targetAreaBtn.setImageResource(R.drawable.effect_unpresed);
				extractBtn.setImageResource(R.drawable.lasso_tool_unpresed);
				eraseBtn.setImageResource(R.drawable.rubber_unpresed);
				restoreBtn.setImageResource(R.drawable.brush_img_unpresed);
				zoomBtn.setImageResource(R.drawable.zoom_pressed);

				cut_btn_lin.setVisibility(View.GONE);
				sizeContainer.setVisibility(View.GONE);
				offsetContainer.setVisibility(View.GONE);
				widthContainer.setVisibility(View.VISIBLE);
				threshold_linear.setVisibility(View.GONE);

				previewView.setVisibility(View.GONE);

				cutView.setDrawingEnabled(false);
				// Zoom is the only mode that turns drawing off and installs a GestureTouchListener
				// on the container. The other tools remove it with setOnTouchListener(null).
				edit_relative.setOnTouchListener(new GestureTouchListener(false, true, true, f -> toCanvasCoordinate(f)));
				cutView.setMODE(0);
				cutView.invalidate();
                break;
			}
			case R.id.inside_cut_lay:{
				cut_btn_lin.setVisibility(View.VISIBLE);
				// Inside and outside set the cut side on cutView and colour the chosen label
				// #f3a900 while the other turns white.
				cutView.setCutInside(true);
				txt_inside.setTextColor(Color.parseColor("#f3a900"));
				txt_outside.setTextColor(Color.parseColor("#ffffff"));
                break;
			}
			case R.id.outside_cut_lay:{
				cut_btn_lin.setVisibility(View.VISIBLE);
				cutView.setCutInside(false);
				txt_inside.setTextColor(Color.parseColor("#ffffff"));
				txt_outside.setTextColor(Color.parseColor("#f3a900"));
                break;
			}
		}
	}

	/**
	 * runOnUiThread returns at once, so the 500 ms sleep that follows only occupies this worker
	 * thread.
	 */
	private void undoInBackground() {
		try {
			runOnUiThread(() -> undo());
			Thread.sleep(500);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private static void undo() {
		cutView.undo();
	}

	private void redoInBackground() {
		try {
			runOnUiThread(() -> redo());
			Thread.sleep(500);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private static void redo() {
		cutView.redo();
	}



	// Alternates between the full-screen ad activity and a StartApp ad before continuing
	private void saveAndContinue(){
		// Offline saves skip all ads and leave adReady unchanged. Online, the first save sets
		// adReady false even when adsDetails is null and Feather opens directly. The next
		// save shows a StartApp ad, and either callback that ends it restores adReady before
		// opening Feather.
		if(ConnectivityReceiver.isNetworkAvailable()){
			if(adReady){
				adReady = false;
				if(SharedState.adsDetails != null){
					// Request code 100 is matched in onActivityResult, which opens FeatherActivity
					// when this ad screen returns.
					host.startActivityForResult(new Intent(host, FullScreenAdActivity.class)
									  .putExtra("resultCode", 100), 100);
				}else{
					openFeather();
				}
			}else{
				AdManager.getInstance(host).showStartAppAd(host, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
					@Override
					public void adHidden(Ad ad) {
						// Hidden and not-displayed both restore adReady and continue, so an ad
						// that fails still reaches FeatherActivity. Displayed and clicked do
						// nothing.
						adReady = true;
						openFeather();
					}

					@Override
					public void adDisplayed(Ad ad) {

					}

					@Override
					public void adClicked(Ad ad) {

					}

					@Override
					public void adNotDisplayed(Ad ad) {
						adReady = true;
						openFeather();
					}
				});
			}
		}
		else{
			openFeather();
		}
	}

	private void openFeather() {
		startActivity(new Intent(getApplicationContext(), FeatherActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Opens FeatherActivity for request 100 whatever resultCode the ad screen returned.
		if(requestCode == 100){
			openFeather();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private LinearLayout widthContainer;
	class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// Radius is progress plus 2, so a progress of 0 still gives a radius of 2.
				cutView.setRadius(progress + 2);
				cutView.invalidate();
			} catch (Exception e) {
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// Offset is progress minus 250: progress 225 gives -25 and 250 gives 0.
				cutView.setOffset(progress - 250);
				cutView.invalidate();
			} catch (Exception e) {
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// Threshold is progress plus 10 (progress 20 gives 30). Unlike the other
				// listeners, it does not invalidate the view.
				cutView.setThreshold(seekBar.getProgress() + 10);
			} catch (Exception e) {
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

}
