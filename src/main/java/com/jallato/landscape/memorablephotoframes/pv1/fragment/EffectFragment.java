/*
 * Drives a photo-effect picker: a category row and a per-category sub-effect row choose a filter
 * config string, which is rendered on a hidden GL view and shown in an ImageView. The result
 * becomes BitmapHolder.primaryBitmap, and the host listener is notified. Selections may first pass
 * through a rotating ad gate that either applies at once, launches FullScreenAdActivity and
 * resumes in onActivityResult, or waits for a StartApp ad to close. Static fields carry the last
 * confirmed selection across fragment instances, so a new instance can rebuild the same filter
 * once its GL surface exists. The host activity must implement OnEffectFragmentListener.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.activity.FullScreenAdActivity;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.EffectsAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.SubEffectsAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.memorablephotoframes.pv1.listener.RecyclerItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.BitmapHolder;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.FilterConfigs;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.views.CircleImageView;
import com.jallato.landscape.memorablephotoframes.pv1.views.CustomRelativeLayout;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the snapshot taken by the Done button survives this fragment being destroyed;
     * restorePreviewState reads it back and reapplies this config string.
     */
    private static String savedFilterConfig = "";
    /**
     * Sub-effect position within the current category; 0 means the "no effect" entry and is
     * treated as a reset by showEffectList.
     */
    private static int selectedSubPosition;
    /**
     * Index of the category row item last chosen; also the key into AssetLoader.categoryIdLists
     * for resolving sub-effect configs.
     */
    private static int selectedCategory;
    public static CircleImageView savedSubEffectView;
    public static CircleImageView savedEffectView;
    /**
     * Category index used to scroll the category list back into place; copied from
     * selectedCategory when a sub-effect is picked.
     */
    public static int selectedEffectIndex;
    private static int savedSelectedId, savedSelectedGroup, savedEffectIndex;
    /**
     * Filter config currently applied to mainGlView; an empty string renders the image with no
     * filter.
     */
    private String filterConfig = "";

    /**
     * Last opacity progress, on the 0..250 seek bar scale.
     */
    private int opacity = 250;

    private FragmentActivity activity;
    /**
     * Positions held while FullScreenAdActivity is showing, so onActivityResult can apply the tap
     * that triggered the ad.
     */
    private int pendingEffectPosition, pendingSubEffectPosition;
    private int screenWidth, screenHeight;
    private ProgressBar progressBar;
    private ImageView previewImage;
    /**
     * mainGlView renders the full-size result and effectGlView is handed to the adapters; both are
     * kept at alpha 0, and the visible output goes through previewImage.
     */
    private ImageGLSurfaceView mainGlView, effectGlView;
    private LinearLayout opacityLayout;
    private VerticalSeekBar opacitySeekBar;
    private RecyclerItemClickListener.EffectClickListener effectSelectListener, subEffectSelectListener;
    /**
     * Latest rendered bitmap; it is what Done publishes, so it must be non-null before Done can
     * succeed.
     */
    private Bitmap currentBitmap;

    @SuppressLint("StaticFieldLeak")
    private LinearLayout effectLayout, effectSubLayout;
    private RecyclerView effectRecyclerView, effectSubRecyclerView;
    private LinearLayoutManager effectLayoutManager, effectSubLayoutManager;

    private OnEffectFragmentListener listener;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgEffectDone:
                // Snapshot the adapters' static selection state so a later instance can restore
                // the highlighted items and filter.
                savedSubEffectView = SubEffectsAdapter.selectedView;
                savedSelectedId = SubEffectsAdapter.selectedId;
                savedSelectedGroup = SubEffectsAdapter.selectedGroup;
                savedEffectView = EffectsAdapter.selectedView;
                savedEffectIndex = selectedEffectIndex;
                savedFilterConfig = filterConfig;
                // currentBitmap is only set when BitmapHolder.secondaryBitmap existed at view
                // creation or after a render, so a null here means there is nothing to publish.
                if (currentBitmap != null) {
                    BitmapHolder.primaryBitmap = currentBitmap;
                    notifyEffectApplied();
                } else {
                    Toast.makeText(activity, "Please Select Effect First", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Resets only the adapters' live selection; the saved* snapshot is left intact, so
     * restorePreviewState can still restore the last confirmed choice.
     */
    private void clearOverlayState() {
        SubEffectsAdapter.selectedView = null;
        SubEffectsAdapter.selectedId = 0;
        SubEffectsAdapter.selectedGroup = 0;
        EffectsAdapter.selectedView = null;
        selectedEffectIndex = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (activity != null) {
            // Screen size bounds the working bitmap in onCreateView and maps touch Y to seek-bar
            // progress in handleOpacityTouch.
            screenWidth = DisplayUtils.getScreenWidth(activity);
            screenHeight = DisplayUtils.getScreenHeight(activity);
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_effect, container, false);

        opacitySeekBar = (VerticalSeekBar) rootView.findViewById(R.id.adjustOpacity);
        // Seek bar starts at the midpoint, 125 of 250, matching the value selectSubEffect resets
        // to.
        opacitySeekBar.setMax(250);
        opacitySeekBar.setProgress(125);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    setOpacity(seekBar.getProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) rootView.findViewById(R.id.relSnackBar);
        // Touches anywhere on this layout drive the vertical opacity bar by finger height.
        customRelativeLayout.setOnTouchListener(this::handleOpacityTouch);
        // Both recycler rows go through the ad gate before the actual selection method runs.
        effectSelectListener = this::selectEffectWithAd;
        subEffectSelectListener = this::selectSubEffectWithAd;

        // Downscale the source to screen size once; this bitmap feeds both GL views when their
        // surfaces are created.
        if (BitmapHolder.secondaryBitmap != null)
            this.currentBitmap = BitmapPreloader.fitToSize(BitmapHolder.secondaryBitmap, screenWidth, screenHeight);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        previewImage = (ImageView) rootView.findViewById(R.id.myTouchView1);
        // Shows the current primary image immediately, while the GL surfaces are still being
        // created behind the progress bar.
        previewImage.setImageBitmap(BitmapHolder.primaryBitmap);
        previewImage.setScaleX(1.0f);
        previewImage.setScaleY(1.0f);
        previewImage.invalidate();
        mainGlView = (ImageGLSurfaceView) rootView.findViewById(R.id.imageGlSurfaceView);
        mainGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        effectGlView = (ImageGLSurfaceView) rootView.findViewById(R.id.imageGlSurfaceViewEffect);
        effectGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // Rendering can only start once each GL surface exists, so initial setup is deferred to
        // these callbacks.
        mainGlView.setSurfaceCreatedCallback(this::onMainSurfaceCreated);
        effectGlView.setSurfaceCreatedCallback(this::onEffectSurfaceCreated);

        effectLayout = rootView.findViewById(R.id.layout_effect);
        effectSubLayout = rootView.findViewById(R.id.layout_effect_sub);
        effectLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        effectSubLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        effectRecyclerView = rootView.findViewById(R.id.recyclerViewEffect);
        effectSubRecyclerView = rootView.findViewById(R.id.recyclerViewEffectSub);

        effectRecyclerView.setLayoutManager(effectLayoutManager);
        effectSubRecyclerView.setLayoutManager(effectSubLayoutManager);

        opacityLayout = (LinearLayout) rootView.findViewById(R.id.layAdjustOpacity);
        // Opacity controls stay hidden until a non-zero sub-effect is chosen.
        opacityLayout.setVisibility(View.GONE);

        rootView.findViewById(R.id.imgEffectDone).setOnClickListener(this);

        return rootView;
    }

    /**
     * Maps the touch's vertical position to seek-bar progress, e.g. y=400 on a 1600-px-high screen
     * gives 400/1600*250 = 62.
     */
    private boolean handleOpacityTouch(View view, MotionEvent event) {
        int progress = (int) (event.getY() / ((float) screenHeight) * ((float) opacitySeekBar.getMax()));
        // Progress 0 is raised to 1, the same floor setOpacity applies.
        if (progress==0){
            progress=1;
        }

        opacitySeekBar.setProgress(progress);

        int action = event.getAction();
        // The bar follows the finger on every event, but the costly filter render is only run when
        // the finger lifts.
        switch (event.getActionMasked() & action) {
            case MotionEvent.ACTION_UP:
                try {
                    setOpacity((progress));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Always consumes the event so later move and up events keep arriving.
        return true;
    }

    // Rotates through ad slots; some selections show an interstitial before the effect is applied.
    private void selectEffectWithAd(int position) {
        // When offline, no ad is attempted and the rotation counter is not advanced.
        boolean isOnline = false;
        if (ConnectivityReceiver.isNetworkAvailable()) {
            isOnline = true;
        }
        if (isOnline) {
            // AdManager.adIndex3 is a shared counter cycling 0..5, so in a full cycle of six
            // online taps only slot 2 and slot 5 involve an ad.
            switch (AdManager.adIndex3) {

                case 0:
                    selectMainEffect(position);
                    break;
                case 1:
                    selectMainEffect(position);
                    break;
                // Full-screen ad path: the position is stored and applied from onActivityResult
                // with request 205; without SharedState.adsDetails the effect applies directly.
                case 2:

                    if (SharedState.adsDetails != null) {

                        pendingEffectPosition = position;

                        Intent intent = new Intent(activity, FullScreenAdActivity.class);
                        intent.putExtra("resultCode", 205);
                        startActivityForResult(intent, 205);
                    } else {
                        selectMainEffect(position);
                    }
                    break;

                case 3:
                    selectMainEffect(position);
                    break;
                case 4:
                    selectMainEffect(position);
                    break;

                // The effect is applied only after the StartApp ad closes or fails to show, so the
                // selection is never lost.
                case 5:
                    AdManager.getInstance(activity).showStartAppAd(activity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            selectMainEffect(position);
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                        }

                        @Override
                        public void adClicked(Ad ad) {
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            selectMainEffect(position);
                        }

                    });
                    break;

                default:
                    selectMainEffect(position);
                    break;
            }

            // Wraps after 5, e.g. 5 → 6 → 0.
            AdManager.adIndex3++;
            if (AdManager.adIndex3 > 5) {

                AdManager.adIndex3 = 0;

            }

        } else {

            selectMainEffect(position);

        }
    }

    /**
     * Same gate as selectEffectWithAd but on AdManager.adIndex5, which resets after 2, so slot 2
     * (the full-screen ad) comes up once in every three online taps.
     */
    private void selectSubEffectWithAd(int position) {
        boolean isOnline = false;
        if (ConnectivityReceiver.isNetworkAvailable()) {
            isOnline = true;
        }
        if (isOnline) {
            switch (AdManager.adIndex5) {

                case 0:
                    selectSubEffect(position);
                    break;
                case 1:
                    selectSubEffect(position);
                    break;
                case 2:

                    // Request code 206 routes the stored sub-effect position back through
                    // onActivityResult.
                    if (SharedState.adsDetails != null) {

                        pendingSubEffectPosition = position;

                        Intent intent = new Intent(activity, FullScreenAdActivity.class);
                        intent.putExtra("resultCode", 206);
                        startActivityForResult(intent, 206);
                    } else {
                        selectSubEffect(position);
                    }

                    break;

                case 3:
                    selectSubEffect(position);
                    break;
                case 4:
                    selectSubEffect(position);
                    break;

                default:
                    selectSubEffect(position);
                    break;

            }

            AdManager.adIndex5++;
            if (AdManager.adIndex5 > 2) {

                AdManager.adIndex5 = 0;

            }

        } else {

            selectSubEffect(position);
        }
    }

    /**
     * Surface callbacks may arrive off the UI thread, so view work is posted to it.
     */
    private void onMainSurfaceCreated() {
        activity.runOnUiThread(this::restorePreviewState);
    }

    private void restorePreviewState() {
        // Loads the working bitmap into the hidden renderer; later filters are rendered from this
        // image, since it is the only place mainGlView receives a bitmap.
        mainGlView.setAlpha(0.0f);

        mainGlView.setImageBitmap(currentBitmap);

        // A saved sub-effect view means Done was pressed earlier, so the adapters' selection and
        // the saved filter are put back and re-rendered.
        if (savedSubEffectView != null) {
            SubEffectsAdapter.selectedView = savedSubEffectView;
            SubEffectsAdapter.selectedId = savedSelectedId;
            SubEffectsAdapter.selectedGroup = savedSelectedGroup;
            EffectsAdapter.selectedView = savedEffectView;
            selectedEffectIndex = savedEffectIndex;

            filterConfig = savedFilterConfig;

            mainGlView.setFilterWithConfig(filterConfig);
            // The result callback is bounced to the UI thread before views are touched.
            mainGlView.getResultBitmap(this::postFilteredPreview);
        }
        progressBar.setVisibility(View.GONE);

    }

    private void postFilteredPreview(Bitmap bitmap) {
        activity.runOnUiThread(() -> setPreviewBitmap(bitmap));
    }

    private void setPreviewBitmap(Bitmap bitmap) {
        mainGlView.setAlpha(0.0f);
        // The restored render replaces the working bitmap, so Done without a new choice
        // republishes the restored effect.
        currentBitmap = bitmap;
        previewImage.setImageBitmap(bitmap);
    }

    private void onEffectSurfaceCreated() {
        activity.runOnUiThread(this::applyEffectPreview);
    }

    private void applyEffectPreview() {
        // Thumbnail renderer gets a 320-px-wide copy with the first config, then the category list
        // is built around it.
        effectGlView.setImageBitmap(BitmapPreloader.scaleToWidth(currentBitmap, 320));
        effectGlView.setFilterWithConfig(FilterConfigs.configs[0]);
        effectGlView.setAlpha(0.0f);
        showEffectList();
    }

    private void selectSubEffect(int position) {
        // Progress stays visible until displayPreview receives the rendered bitmap.
        progressBar.setVisibility(View.VISIBLE);

        if (effectSubRecyclerView.getLayoutManager() != null) {
            // Nudges the row one item past the visible edge; e.g. with items 3..7 visible, tapping
            // 7 scrolls to 8 and tapping 3 scrolls to 2.
            if (position > effectSubLayoutManager.findLastVisibleItemPosition() - 1) {
                effectSubRecyclerView.getLayoutManager().scrollToPosition(effectSubLayoutManager.findLastVisibleItemPosition() + 1);

            } else if (position < effectSubLayoutManager.findFirstVisibleItemPosition() + 1) {
                effectSubRecyclerView.getLayoutManager().scrollToPosition(effectSubLayoutManager.findFirstVisibleItemPosition() - 1);

            }
        }

        // Records the category of the chosen sub-effect so the category row can scroll back to it.
        selectedEffectIndex = selectedCategory;
        selectedSubPosition = position;

        // Sub-effect 0 clears the filter and both highlights; displayPreview then publishes the
        // unfiltered render at once.
        if (position == 0) {

            filterConfig = "";
            opacityLayout.setVisibility(View.GONE);

            // The current category highlight is parked in highlightedView so a later non-zero pick
            // can restore it.
            EffectsAdapter.highlightedView = EffectsAdapter.selectedView;
            EffectsAdapter.selectedView = null;
            SubEffectsAdapter.selectedView = null;
            savedEffectView = null;
            savedSubEffectView = null;
        } else {
            opacityLayout.setVisibility(View.VISIBLE);
            // Each new sub-effect starts at the midpoint opacity.
            opacity = 125;
            opacitySeekBar.setProgress(opacity);

            if (EffectsAdapter.highlightedView != null) {
                EffectsAdapter.selectedView = EffectsAdapter.highlightedView;
            } else {
                EffectsAdapter.highlightedView = null;
            }
            // Two-step lookup: the category's list maps the sub-position to an index into
            // FilterConfigs.configs.
            filterConfig = FilterConfigs.configs[AssetLoader.categoryIdLists.get(selectedCategory).get(position)];
        }

        // Posted to the GL view's queue so the filter is applied after the current UI work.
        mainGlView.post(() -> applyMainFilter(position));
    }

    /**
     * Render failures are swallowed, which leaves the progress bar visible.
     */
    private void applyMainFilter(int index) {
        try {
            mainGlView.setFilterWithConfig(filterConfig);
            mainGlView.getResultBitmap(bitmap -> displayRenderedPreview(index, bitmap));
        } catch (Exception ignored) {
        }
    }

    private void displayRenderedPreview(int index, Bitmap bitmap) {
        // Result callback is moved to the UI thread.
        activity.runOnUiThread(() -> displayPreview(bitmap, index));
    }

    private void displayPreview(Bitmap bitmap, int index) {
        previewImage.setImageBitmap(bitmap);
        currentBitmap = bitmap;
        progressBar.setVisibility(View.GONE);
        // Only the "no effect" choice publishes immediately; other choices wait for Done.
        if (index == 0) {
            BitmapHolder.primaryBitmap = currentBitmap;
            notifyEffectApplied();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The ad's result code is ignored; the stored tap is applied either way.
        switch (requestCode) {
            case 205:
                selectMainEffect(pendingEffectPosition);
                break;

            case 206:
                selectSubEffect(pendingSubEffectPosition);
                break;
        }
    }

    /**
     * Scrolls the category row as selectSubEffect does, then either resets to no effect (category
     * 0) or opens that category's sub-effect list.
     */
    private void selectMainEffect(int position) {
        RecyclerView recyclerView = effectRecyclerView;
        if (recyclerView.getLayoutManager() != null) {
            if (position > effectLayoutManager.findLastVisibleItemPosition() - 1) {
                recyclerView.getLayoutManager().scrollToPosition(effectLayoutManager.findLastVisibleItemPosition() + 1);

            } else if (position < effectLayoutManager.findFirstVisibleItemPosition() + 1) {
                recyclerView.getLayoutManager().scrollToPosition(effectLayoutManager.findFirstVisibleItemPosition() - 1);

            }
        }

        selectedCategory = position;

        // Category 0 is "none": every selection field and highlight is cleared, and the unfiltered
        // image is rendered and published.
        if (selectedCategory == 0) {
            selectedEffectIndex = 0;
            selectedSubPosition = 0;

            savedEffectView = null;
            savedSubEffectView = null;

            EffectsAdapter.selectedView = null;
            SubEffectsAdapter.selectedView = null;
            opacityLayout.setVisibility(View.GONE);

            filterConfig = "";

            mainGlView.post(this::applyPreviewFilter);
        } else {
            showSubEffectList();

        }
    }

    /**
     * Renders mainGlView with the current, here empty, filter config.
     */
    private void applyPreviewFilter() {
        try {
            mainGlView.setFilterWithConfig(filterConfig);
            mainGlView.getResultBitmap(this::postPreview);
        } catch (Exception ignored) {
        }
    }

    private void postPreview(Bitmap bitmap) {
        activity.runOnUiThread(() -> commitPreview(bitmap));
    }

    /**
     * Publishes the unfiltered render and notifies the host without waiting for Done.
     */
    private void commitPreview(Bitmap bitmap) {
        filterConfig = "";
        currentBitmap = bitmap;
        previewImage.setImageBitmap(bitmap);
        BitmapHolder.primaryBitmap = currentBitmap;
        progressBar.setVisibility(View.GONE);
        notifyEffectApplied();
    }

    /**
     * Takes seek-bar progress, clamps 0 up to 1, and re-renders the current filter at the derived
     * intensity.
     */
    private void setOpacity(Integer opacity) {
        int progress = opacity == null ? 0 : opacity;

        if (progress == 0) {
            progress = 1;
        }

        // Progress is divided by 100, so the 125 midpoint gives intensity 1.25 and the 250 maximum
        // gives 2.5.
        float normalized = ((float) progress) / 100.0f;

        this.opacity = progress;
        // Keeps the GL view invisible while it re-renders; the result is shown through
        // previewImage.
        mainGlView.setAlpha(0.0f);
        mainGlView.post(() -> applyOpacity(normalized));
    }

    private void applyOpacity(float normalized) {
        try {
            mainGlView.setAlpha(0.0f);
            mainGlView.setFilterWithConfig(filterConfig);
            // normalized is at least 0.01 after the clamp, so intensity is always set here.
            if (normalized != 0.0f) {
                mainGlView.setFilterIntensity(normalized);
            }

            mainGlView.getResultBitmap(this::showOpacityPreview);
        } catch (Exception ignored) {
        }
    }

    /**
     * The result is moved to the UI thread before the preview and working bitmap are replaced.
     */
    private void showOpacityPreview(Bitmap bitmap) {
        mainGlView.setAlpha(0.0f);
        activity.runOnUiThread(() -> showPreviewImage(bitmap));
    }

    private void showPreviewImage(Bitmap bitmap) {
        mainGlView.setAlpha(0.0f);
        progressBar.setVisibility(View.GONE);
        currentBitmap = bitmap;
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Returns false when it only stepped back from the sub-effect list to the category list;
     * returns true after clearing adapter selection when already at the top level.
     */
    public boolean handleBack() {
        if (effectSubLayout.getVisibility() == View.VISIBLE) {
            effectSubLayout.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.GONE);
            showEffectList();
            return false;
        } else {
            clearOverlayState();
            return true;
        }
    }

    private void showEffectList() {
        // If either the category or the sub-effect is 0, all three indices reset so the list opens
        // at the start.
        if (selectedSubPosition == 0 || selectedCategory == 0) {
            selectedEffectIndex = 0;
            selectedCategory = 0;
            selectedSubPosition = 0;
        }

        effectLayout.setVisibility(View.VISIBLE);
        // A fresh adapter is built on each call, with the thumbnail renderer and the ad-gated
        // listener.
        EffectsAdapter adapter = new EffectsAdapter(activity, effectGlView, effectSelectListener);
        effectRecyclerView.setAdapter(adapter);

        if (effectRecyclerView.getLayoutManager() != null) {
            effectRecyclerView.getLayoutManager().scrollToPosition(selectedEffectIndex);
        }
    }

    private void showSubEffectList() {
        effectLayout.setVisibility(View.GONE);
        effectSubLayout.setVisibility(View.VISIBLE);
        // The adapter is scoped to selectedCategory, and the list scrolls to the last
        // sub-position.
        SubEffectsAdapter adapter = new SubEffectsAdapter(activity, selectedCategory, effectGlView, subEffectSelectListener);
        effectSubRecyclerView.setAdapter(adapter);

        if (effectSubRecyclerView.getLayoutManager() != null) {
            effectSubRecyclerView.getLayoutManager().scrollToPosition(selectedSubPosition);
        }
    }

    private void notifyEffectApplied() {
        // listener is null until onAttach runs.
        if (listener != null)
            listener.onEffectApplied();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof EffectFragment.OnEffectFragmentListener) {
            listener = (EffectFragment.OnEffectFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEffectFragmentListener");
        }
    }

    /**
     * Takes no arguments; all shared selection state lives in static fields.
     */
    public static EffectFragment newInstance() {
        EffectFragment fragment = new EffectFragment();
        return fragment;
    }

    /**
     * Called each time a render is published to BitmapHolder.primaryBitmap.
     */
    public interface OnEffectFragmentListener {
        void onEffectApplied();
    }

}
