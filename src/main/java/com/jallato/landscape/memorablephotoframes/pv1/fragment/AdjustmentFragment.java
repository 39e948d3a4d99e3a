/*
 * Presents an image-adjustment screen. A horizontal list of eleven tools (two flips and nine
 * slider tools) edits a working copy of BitmapHolder.primaryBitmap, and the Done button writes
 * that copy back and notifies the hosting activity. Tapping a tool in FilterAdapter calls
 * selectFilter, which snapshots the current result as baseBitmap, loads it into the hidden
 * ImageGLSurfaceView and shows that tool's sliders. Releasing a slider, or dragging on the overlay
 * layout, stores a per-tool progress value and calls refreshPreview. That method flips the bitmap
 * directly, runs a GPUImage filter on baseBitmap in an AsyncTask, or turns the value into a config
 * string rendered by the GL view. Each finished render replaces the working bitmap and the visible
 * preview, so a newly chosen tool builds on the result of the previous one.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.ads.BitmapHolder;
import com.jallato.landscape.memorablephotoframes.ads.FilterConfigs;
import com.jallato.landscape.memorablephotoframes.ads.FilterIntensity;
import com.jallato.landscape.memorablephotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.memorablephotoframes.pv1.views.CustomRelativeLayout;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

import org.wysaid.view.ImageGLSurfaceView;

/**
 Adjustment Fragment
 */
public class AdjustmentFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity activity;
    private ProgressBar progressBar;
    /**
     * Kept invisible (alpha 0) and used only to render config-string filters; their results are
     * shown in previewImage.
     */
    private ImageGLSurfaceView glView;
    private ImageView previewImage;
    /**
     * Slider value handed to the GPUImage task; applyFilter sets it just before each task starts,
     * and runFilter reads it on the background thread.
     */
    private int intensity;
    /**
     * Flip codes compared in flipBitmap; any other value leaves the image unmirrored.
     */
    private final int flipVertical = 1;
    private final int flipHorizontal = 2;
    private int flipMode = flipHorizontal;
    /**
     * After selectFilter at most one of these is true, because each case first calls
     * clearSelections; the slider listeners, refreshPreview and applyFilter test them in a fixed
     * order.
     */
    private boolean isFlipMode, isWarmth, isContrast, isSaturation, isBrightness, isExposure, isHue, isSketch, isShadow, isVignette;
    private RecyclerView filterList;
    /**
     * seekBar drives the single-value tools; highlightSeekBar is the second control, shown only
     * for shadow (highlight) and vignette (range). Both run from 0 to 50.
     */
    private VerticalSeekBar seekBar, highlightSeekBar;
    private LinearLayout opacityLayout, highlightOpacityLayout;
    private TextView label1, label2;
    /**
     * Saved slider positions per tool, on the 0..50 scale, so returning to a tool restores its
     * slider. 25 is the midpoint that the exposure, sketch and shadow mappings in applyFilter turn
     * into zero; shadow and highlight start at 1.
     */
    private int brightnessProgress = 25, saturationProgress = 25, contrastProgress = 25, warmthProgress = 25, exposureProgress = 25, shadowProgress = 1, highlightProgress = 1, hueProgress = 25, sketchProgress = 25, vignetteProgress = 25, vignetteRangeProgress = 25;
    /**
     * Holds the screen width, which onSliderTouch uses as the full length of the touch track when
     * converting a Y position to progress.
     */
    private int viewHeight;
    /**
     * Chooses which slider a touch on the overlay moves: true moves seekBar, false moves
     * highlightSeekBar. Every slider tool sets it true and the flip tools set it false.
     */
    private boolean isSliderActive;
    private String filterCommand = "";
    /**
     * Working result: starts as the shared BitmapHolder bitmap, is replaced by each flip and each
     * finished render, and is published on Done.
     */
    private Bitmap bitmap;
    // The picture as it was when the current adjustment was chosen: each of its runs starts from it.
    private Bitmap baseBitmap;
    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private OnEffectFragmentListener listener;
    private LinearLayoutManager layoutManager;

    /**
     * Parallel to labelResIds. An entry's index is the list position passed to selectFilter, so
     * the eleven entries must stay in the same order as its cases 0 to 10.
     */
    private final int[] iconResIds = {
            R.drawable.button_fliph, R.drawable.button_flipv, R.drawable.button_brightness, R.drawable.button_saturation,
            R.drawable.button_contrast, R.drawable.button_warmth, R.drawable.button_exposure, R.drawable.button_hue2,
            R.drawable.button_sketch, R.drawable.button_shadow, R.drawable.button_vignette};

    // labels for filter items
    private final int[] labelResIds = {
            R.string.txt_flip_h, R.string.txt_flip_v, R.string.txt_brightness, R.string.txt_saturation,
            R.string.txt_contrast, R.string.txt_warmth, R.string.txt_exposure, R.string.txt_hue, R.string.txt_sketch,
            R.string.txt_shadow, R.string.txt_vignette};

    /**
     * Public no-argument constructor so the framework can recreate the fragment.
     */
    public AdjustmentFragment() {
        // required default constructor
    }

    /**
     * Creates a new instance of AdjustmentFragment.
     */
    public static AdjustmentFragment newInstance() {
        return new AdjustmentFragment();
    }

    /**
     * Only the Done button is wired to this listener. The working bitmap is stored in
     * BitmapHolder.primaryBitmap before the host is notified, so the host finds the adjusted image
     * there; when no bitmap is held a toast is shown instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAdjustDone:
                if (bitmap != null) {
                    BitmapHolder.primaryBitmap = bitmap;
                    notifyListener();
                } else {
                    Toast.makeText(activity, "Please Do Adjustment First", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached for toasts, GPUImage, runOnUiThread and the density lookup in
        // flipBitmap.
        activity = getActivity();
        assert activity != null;
        viewHeight = DisplayUtils.getScreenWidth(activity);
    }

    private void setupFilterList() {
        // The adapter gets the application context, which it uses for inflating items, loading
        // animations and reading colours.
        FilterAdapter filterAdapter = new FilterAdapter(activity.getApplicationContext(), iconResIds, labelResIds);
        filterList.setAdapter(filterAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adjustment, container, false);
        seekBar = view.findViewById(R.id.adjustOpacity);
        // Range 0..50 with 25 in the middle; the stored progress fields use the same scale.
        seekBar.setMax(50);
        seekBar.setProgress(25);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hue is the only tool rendered while the thumb moves; the others wait for
                // onStopTrackingTouch. Progress p becomes p / 2 / 3.97887, so 25 gives about
                // 3.1416 and 50 about 6.2832.
                if (isHue) {
                    hueProgress = seekBar.getProgress();
                    float hue = (float) hueProgress / 2 / 3.97887f;
                    filterCommand = "@adjust hue " + hue;
                    // At 0 the command is written as "0" rather than the float text "0.0".
                    if (hueProgress == 0) {
                        filterCommand = "@adjust hue 0";
                    }
                    scheduleAdjustment();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the released position in the active tool's slot so selectFilter can
                // restore it later.
                if (isBrightness) {
                    brightnessProgress = seekBar.getProgress();
                } else if (isSaturation) {
                    saturationProgress = seekBar.getProgress();
                } else if (isContrast) {
                    contrastProgress = seekBar.getProgress();
                } else if (isWarmth) {
                    warmthProgress = seekBar.getProgress();
                } else if (isSketch) {
                    sketchProgress = seekBar.getProgress();
                } else if (isExposure) {
                    exposureProgress = seekBar.getProgress();
                } else if (isShadow) {
                    shadowProgress = seekBar.getProgress();
                } else if (isVignette) {
                    vignetteProgress = seekBar.getProgress();
                }
                // Hue has already rendered in onProgressChanged, so only the other tools re-render
                // here.
                if (!isHue) {
                    refreshPreview();
                }
            }
        });
        highlightSeekBar = (VerticalSeekBar) view.findViewById(R.id.adjustHighlightOpacity);
        highlightSeekBar.setMax(50);
        highlightSeekBar.setProgress(25);
        highlightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The second slider is read only by shadow, as the highlight amount, and by
                // vignette, as the range.
                if (isShadow) {
                    highlightProgress = seekBar.getProgress();
                    refreshPreview();
                } else if (isVignette) {
                    vignetteRangeProgress = seekBar.getProgress();
                    refreshPreview();
                }
            }
        });
        CustomRelativeLayout myLayout = view.findViewById(R.id.relSnackBar);
        // Touches on this layout drive the sliders directly; see onSliderTouch.
        myLayout.setOnTouchListener((v, event) -> onSliderTouch(v, event));
        // The working copy starts as the shared bitmap reference, and the preview shows it until
        // the first edit.
        bitmap = BitmapHolder.primaryBitmap;
        glView = view.findViewById(R.id.imageGlSurfaceView);
        // Loading the image into the GL view waits until its surface exists.
        glView.setSurfaceCreatedCallback(() -> onSurfaceCreated());
        ImageGLSurfaceView imageView = glView;
        imageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        previewImage = view.findViewById(R.id.myTouchView1);
        previewImage.setImageBitmap(bitmap);
        previewImage.setScaleX(1.0f);
        previewImage.setScaleY(1.0f);
        previewImage.invalidate();

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterList = view.findViewById(R.id.recyclerViewAdjust);
        filterList.setLayoutManager(layoutManager);

        opacityLayout = view.findViewById(R.id.layoutAdjustOpacity);
        opacityLayout.setVisibility(View.GONE);

        highlightOpacityLayout = view.findViewById(R.id.layoutAdjustHighlightOpacity);
        highlightOpacityLayout.setVisibility(View.GONE);

        label1 = view.findViewById(R.id.txtFunName1);
        label2 = view.findViewById(R.id.txtFunName2);

        ImageButton imgDone = view.findViewById(R.id.imgAdjustDone);
        imgDone.setOnClickListener(this);

        setupFilterList();
        // Keeps this instance across activity recreation, so the saved progress values and the
        // working bitmap are kept.
        setRetainInstance(true);
        return view;
    }

    /**
     * Maps the touch's Y coordinate linearly onto the slider range. With viewHeight 1080 and max
     * 50, y = 540 gives 25 and y = 1080 gives 50, and a result of 0 is raised to 1. When the value
     * changes, setting the slider's progress also fires its change listener. On ACTION_UP the
     * value is stored for the active tool and re-rendered, as onStopTrackingTouch does. Returning
     * true lets the layout keep receiving the gesture.
     */
    private boolean onSliderTouch(View v, MotionEvent event) {
        float deltaY = event.getY();
        int progress = (int) (deltaY / viewHeight * seekBar.getMax());

        if (progress == 0) progress = 1;

        if (isSliderActive) {
            seekBar.setProgress(progress);
        } else {
            highlightSeekBar.setProgress(progress);
        }

        int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On first contact hue is rendered once from the touched value, with the same
                // formula as the slider listener.
                if (isSliderActive && isHue) {
                    hueProgress = progress;
                    float hue = hueProgress / 2f / 3.97887f;
                    filterCommand = "@adjust hue " + hue;
                    scheduleAdjustment();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isSliderActive) {
                    if (isBrightness) {
                        brightnessProgress = progress;
                    } else if (isSaturation) {
                        saturationProgress = progress;
                    } else if (isContrast) {
                        contrastProgress = progress;
                    } else if (isWarmth) {
                        warmthProgress = progress;
                    } else if (isSketch) {
                        sketchProgress = progress;
                    } else if (isExposure) {
                        exposureProgress = progress;
                    } else if (isShadow) {
                        shadowProgress = progress;
                    } else if (isVignette) {
                        vignetteProgress = progress;
                    }
                    if (!isHue) {
                        refreshPreview();
                    }
                } else {
                    // Here the touch moved highlightSeekBar, whose value only shadow and vignette
                    // read.
                    if (isShadow) {
                        highlightProgress = progress;
                        refreshPreview();
                    } else if (isVignette) {
                        vignetteRangeProgress = progress;
                        refreshPreview();
                    }
                }
                break;
        }
        return true;
    }

    private void onSurfaceCreated() {
        // applyInitialFilter always runs on the UI thread, whichever thread delivers the surface
        // callback.
        activity.runOnUiThread(this::applyInitialFilter);
    }

    private void applyInitialFilter() {
        // Alpha 0 hides the GL view; it only renders, and previewImage shows the results.
        glView.setAlpha(0.0f);
        glView.setImageBitmap(bitmap);
        // The first entry of FilterConfigs.configs is applied as soon as the image is loaded.
        String initialFilter = FilterConfigs.configs[0];
        glView.setFilterWithConfig(initialFilter);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onEffectChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host activity must implement OnEffectFragmentListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnEffectFragmentListener) {
            listener = (OnEffectFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEffectFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs one GPUImage filter on baseBitmap off the UI thread. execute takes a one-element string
     * array naming the filter, and the progress bar stays visible from onPreExecute until
     * onPostExecute. As an inner class it reads the fragment's intensity, baseBitmap and views.
     */
    @SuppressLint("StaticFieldLeak")
    private class ApplyFilterTask extends AsyncTask {
        private Bitmap bitmap;

        private ApplyFilterTask() {
            bitmap = null;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showResult((Bitmap) obj);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return runFilter((String[]) objArr);
        }

        protected Bitmap runFilter(String... types) {
            // Two-step mapping: the name picks an index and the index picks the filter. "bright"
            // keeps index 0, "warmth" is drawn with the sepia filter, and an unknown name gives -1
            // and leaves filter null.
            int filterIndex = 0;
            String type = types[0];
            GPUImage gpu = new GPUImage(activity);
            switch (type) {
                case "bright":
                    break;
                case "warmth":
                    filterIndex = 1;
                    break;
                case "contrast":
                    filterIndex = 2;
                    break;
                case "sat":
                    filterIndex = 3;
                    break;
                case "blur":
                    filterIndex = 4;
                    break;
                default:
                    filterIndex = -1;
                    break;
            }

            GPUImageFilter filter = null;

            switch (filterIndex) {
                case 0:
                    filter = new GPUImageBrightnessFilter();
                    break;
                case 1:
                    filter = new GPUImageSepiaFilter();
                    break;
                case 2:
                    filter = new GPUImageContrastFilter();
                    break;
                case 3:
                    filter = new GPUImageSaturationFilter();
                    break;
                case 4:
                    filter = new GPUImageGaussianBlurFilter();

                    break;
            }

            try {
                gpu.setFilter(filter);
                // The fragment's intensity, set by applyFilter before execute, is passed to
                // FilterIntensity's applier for this filter.
                FilterIntensity.IntensityApplier intensityApplier = new FilterIntensity.IntensityApplier(filter);
                intensityApplier.setIntensity(intensity);
                gpu.requestRender();
                // Always renders from baseBitmap, the snapshot taken in selectFilter, so repeated
                // slider moves on one tool replace each other instead of stacking.
                this.bitmap = gpu.getBitmapWithFilterApplied(baseBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.bitmap;
        }

        /**
         * Shows result from executed background task
         *
         * @param bitmap resulted filtered image
         */

        protected void showResult(Bitmap bitmap) {
            // this.bitmap is the same object onPostExecute passes in, since both come from
            // runFilter, so the fragment's working copy and the preview get the same result.
            progressBar.setVisibility(View.GONE);
            AdjustmentFragment.this.bitmap = this.bitmap;
            previewImage.setImageBitmap(bitmap);
        }
    }

    /************* START Filter list adapter ***********************/
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ItemViewHolder> {

        /**
         * Binds the eleven tool icons and labels, tints the chosen item with the theme colour and
         * forwards taps to selectFilter.
         */
        private final Context context;
        private final int[] iconIds;
        private final int[] labelIds;
        private ImageView selectedIcon;
        private TextView selectedLabel;
        private final int selectedColor;
        private final int normalColor;
        /**
         * Position of the last bound item; it decides which direction the next bound item slides
         * in from.
         */
        private int lastPosition;
        /**
         * Position of the last tapped item, read back from the tapped view's id; 0 until the first
         * tap.
         */
        private int selectedId;

        FilterAdapter(Context context, int[] iconIds, int[] labelIds) {
            this.context = context;
            this.iconIds = iconIds;
            this.labelIds = labelIds;
            // API 23 and later use the getColor overload with a theme argument, and older versions
            // use the single-argument one.
            this.selectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.color_theme, null) : context.getResources().getColor(R.color.color_theme);
            this.normalColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.text_color, null) : context.getResources().getColor(R.color.text_color);
        }

        @Override
        public FilterAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_adapter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterAdapter.ItemViewHolder holder, int position) {
            // An item bound at a higher position than the last bound one slides in left to right;
            // any other item slides in right to left.
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, position > lastPosition ? R.anim.left_to_right : R.anim.right_to_left));
            lastPosition = holder.getAdapterPosition();
            // The layout's id is set to its position, and onItemClicked reads it back as
            // selectedId.
            holder.layout.setId(position);

            // When this position is the selected one, the stored selected views get the theme
            // colour; any other position is reset to the normal colour, which clears a tint left
            // on a recycled holder.
            if (selectedId == position && selectedIcon != null && selectedLabel != null) {
                selectedIcon.setColorFilter(selectedColor);
                selectedLabel.setTextColor(selectedColor);
            } else {
                holder.icon.setColorFilter(normalColor);
                holder.label.setTextColor(normalColor);
            }

            holder.icon.setImageResource(iconIds[position]);
            holder.label.setText(context.getResources().getText(labelIds[position]));
            holder.layout.setOnClickListener(v -> onItemClicked(holder, v));
        }

        /**
         * Moves the tint from the old selection to the tapped item, then scrolls so that a
         * neighbour of it is in view. With items 2 to 6 visible, tapping 5 or 6 scrolls to 7, and
         * tapping 2 or 3 scrolls to 1. Finally it opens the tool for that position.
         */
        private void onItemClicked(ItemViewHolder holder, View v) {

            if (selectedIcon != null && selectedLabel != null) {
                selectedIcon.setColorFilter(normalColor);
                selectedLabel.setTextColor(normalColor);
            }

            selectedId = v.getId();
            selectedIcon = holder.icon;
            selectedLabel = holder.label;

            selectedIcon.setColorFilter(selectedColor);
            selectedLabel.setTextColor(selectedColor);

            int listPosition = holder.getAdapterPosition();

            if (filterList.getLayoutManager() != null) {
                if (listPosition > layoutManager.findLastVisibleItemPosition() - 1) {
                    filterList.getLayoutManager().scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
                } else if (listPosition < layoutManager.findFirstVisibleItemPosition() + 1) {
                    filterList.getLayoutManager().scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                }
            }

            selectFilter(listPosition);
        }

        @Override
        public int getItemCount() {
            // The count comes from the icon array, so labelIds must be at least as long.
            return iconIds.length;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;
            private final TextView label;
            private final LinearLayout layout;

            ItemViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageView);
                label = itemView.findViewById(R.id.textView);
                layout = itemView.findViewById(R.id.layoutBottom);
            }
        }
    }
    /************* END Filter list adapter ***********************/

    private void selectFilter(int position) {
        // Snapshots the working bitmap as the base for the new tool and loads it into the GL view,
        // so both the GPUImage task and the config-string renders start from the picture as it is
        // now.
        baseBitmap = bitmap;
        glView.setImageBitmap(bitmap);
        switch (position) {

            // The flip cases hide both sliders and flip at once, so every tap on a flip tool
            // mirrors the current image again.
            case 0:
                clearSelections();
                flipMode = flipHorizontal;
                isFlipMode = true;
                isSliderActive = false;
                opacityLayout.setVisibility(View.GONE);
                highlightOpacityLayout.setVisibility(View.GONE);
                refreshPreview();
                break;
            case 1:
                clearSelections();
                flipMode = flipVertical;
                isFlipMode = true;
                isSliderActive = false;
                opacityLayout.setVisibility(View.GONE);
                highlightOpacityLayout.setVisibility(View.GONE);
                refreshPreview();
                break;
            // The slider cases set their own flag, restore that tool's saved progress and show the
            // matching layouts; nothing renders until the slider is moved.
            case 2:
                clearSelections();
                isBrightness = true;
                seekBar.setProgress(brightnessProgress);
                isSliderActive = true;
                label1.setText(getString(R.string.txt_brightness));
                label2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightOpacityLayout.setVisibility(View.GONE);
                break;
            case 3:
                clearSelections();
                isSaturation = true;
                isSliderActive = true;
                seekBar.setProgress(saturationProgress);
                label1.setText(getString(R.string.txt_saturation));
                label2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightOpacityLayout.setVisibility(View.GONE);
                break;
            case 4:
                clearSelections();
                isContrast = true;
                isSliderActive = true;
                seekBar.setProgress(contrastProgress);
                label1.setText(getString(R.string.txt_contrast));
                label2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightOpacityLayout.setVisibility(View.GONE);
                break;
            case 5:
                clearSelections();
                isWarmth = true;
                isSliderActive = true;
                seekBar.setProgress(warmthProgress);
                label1.setText(getString(R.string.txt_warmth));
                label2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightOpacityLayout.setVisibility(View.GONE);
                break;
            case 6:
                clearSelections();
                isExposure = true;
                isSliderActive = true;
                seekBar.setProgress(exposureProgress);
                label1.setText(getString(R.string.txt_exposure));
                label2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightOpacityLayout.setVisibility(View.GONE);
                break;
            case 7:
                clearSelections();
                isHue = true;
                isSliderActive = true;
                // With isHue already set, this call runs the hue listener whenever the saved value
                // differs from the slider's current position, so hue can render as soon as the
                // tool is opened.
                seekBar.setProgress(hueProgress);
                label1.setText(getString(R.string.txt_hue));
                label2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightOpacityLayout.setVisibility(View.GONE);
                break;
            case 8:
                clearSelections();
                isSketch = true;
                isSliderActive = true;
                seekBar.setProgress(sketchProgress);
                label1.setText(getString(R.string.txt_sketch));
                label2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightOpacityLayout.setVisibility(View.GONE);
                break;
            // Shadow shows both sliders: the main one for shadows and the second for highlights.
            case 9:
                clearSelections();
                isShadow = true;
                isSliderActive = true;
                seekBar.setProgress(shadowProgress);
                highlightSeekBar.setProgress(highlightProgress);
                highlightOpacityLayout.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.VISIBLE);
                label1.setText(getString(R.string.txt_shadow));
                label2.setText(getString(R.string.txt_highlight));
                label2.setVisibility(View.VISIBLE);
                break;
            case 10:
                clearSelections();
                isVignette = true;
                isSliderActive = true;
                seekBar.setProgress(vignetteProgress);
                highlightSeekBar.setProgress(vignetteRangeProgress);
                label1.setText(getString(R.string.txt_vignette));
                label2.setText(getString(R.string.txt_range));
                highlightOpacityLayout.setVisibility(View.VISIBLE);
                label2.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Clears every tool flag, the flip flag included; flipMode keeps its last value.
     */
    private void clearSelections() {
        isFlipMode = false;
        isBrightness = false;
        isSaturation = false;
        isContrast = false;
        isWarmth = false;
        isExposure = false;
        isHue = false;
        isSketch = false;
        isShadow = false;
        isVignette = false;
    }

    /**
     * Flips work on the working bitmap, not on baseBitmap, so they accumulate: two horizontal
     * flips give back the original orientation.
     */
    private void refreshPreview() {
        if (isFlipMode) {
            bitmap = flipBitmap(bitmap, flipMode);
            previewImage.setImageBitmap(bitmap);
        } else {
            applyFilter();
        }
    }

    /**
     * @param source Source Bitmap
     * @param mode   Flip Mode
     * @return Dest Bitmap
     */
    private Bitmap flipBitmap(Bitmap source, int mode) {
        // Mirrors the image by scaling one axis by -1; a mode other than the two flip codes leaves
        // the matrix as identity.
        Matrix matrix = new Matrix();
        if (mode == flipVertical) {
            matrix.preScale(1f, -1f);
        } else if (mode == flipHorizontal) {
            matrix.preScale(-1f, 1f);
        }
        Bitmap destBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        // The density is DisplayUtils.getDensity multiplied by 160, Android's baseline density.
        destBitmap.setDensity((int) (DisplayUtils.getDensity(activity) * 160f));
        return destBitmap;
    }

    /**
     * Shows the progress bar and posts the render to the GL view. filterCommand is read when the
     * runnable runs, not when it is posted, so a later slider move that rewrites it first is the
     * one rendered.
     */
    private void scheduleAdjustment() {
        progressBar.setVisibility(View.VISIBLE);
        glView.post(() -> runAdjustment());
    }

    private void runAdjustment() {
        try {
            // The config is applied to the image loaded in selectFilter, and the result comes back
            // through the callback.
            glView.setFilterWithConfig(filterCommand);
            glView.getResultBitmap(result -> onAdjustmentDone(result));
        } catch (Exception ignored) {
        }
    }

    private void onAdjustmentDone(Bitmap bitmap) {
        // The views are touched only after hopping to the UI thread.
        activity.runOnUiThread(() -> updateBitmap(bitmap));
    }

    private void updateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        previewImage.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Same post, render and callback sequence as scheduleAdjustment, used by the config-string
     * tools in applyFilter.
     */
    private void scheduleStyle() {
        progressBar.setVisibility(View.VISIBLE);
        glView.post(() -> runStyle());
    }

    private void runStyle() {
        try {
            glView.setFilterWithConfig(filterCommand);
            glView.getResultBitmap(result -> onStyleDone(result));
        } catch (Exception ignored) {
        }
    }

    private void onStyleDone(Bitmap bitmap) {
        activity.runOnUiThread(() -> updateBitmapFromStyle(bitmap));
    }

    private void updateBitmapFromStyle(Bitmap bitmap) {
        this.bitmap = bitmap;
        previewImage.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Dispatches the active tool. Brightness, saturation, contrast and warmth go through
     * ApplyFilterTask; exposure, sketch, shadow and vignette build a config string for the GL
     * view. There is no branch for hue or the flip flag.
     */
    private void applyFilter() {
        if (isBrightness) {
            intensity = brightnessProgress;
            new ApplyFilterTask().execute(new String[]{"bright"});
        } else if (isSaturation) {
            // Math.round on an int gives the same value back.
            intensity = Math.round(saturationProgress);
            new ApplyFilterTask().execute(new String[]{"sat"});
        } else if (isContrast) {
            intensity = Math.round(contrastProgress);
            new ApplyFilterTask().execute(new String[]{"contrast"});
        } else if (isWarmth) {
            intensity = Math.round(warmthProgress);
            new ApplyFilterTask().execute(new String[]{"warmth"});
        } else if (isExposure) {
            // Centre 25 maps to 0 and each side scales to ±2: 50 gives 2.0, 0 gives -2.0 and 37
            // gives 0.96.
            float exposure = exposureProgress > 25 ? (exposureProgress - 25f) / 25f * 2f : -((25 - exposureProgress) / 25f) * 2f;
            filterCommand = "@adjust exposure " + exposure;
            scheduleStyle();
        } else if (isSketch) {
            // Same centring with a range of -1 to 1: 50 gives 1.0 and 0 gives -1.0.
            float sketch = sketchProgress > 25 ? (sketchProgress - 25f) / 25f : -((25 - sketchProgress) / 25f);
            filterCommand = "@style sketch " + sketch;
            scheduleStyle();
        } else if (isShadow) {
            // Shadow scales below centre by 200 and above by 100, giving -200 to 100; highlight is
            // the reverse, giving -100 to 200. At the starting value 1, shadow is -192 and
            // highlight is -96.
            float shadow = shadowProgress > 25 ? (shadowProgress - 25f) / 25f * 100f : -((25 - shadowProgress) / 25f) * 200f;
            float highlight = highlightProgress > 25 ? (highlightProgress - 25f) / 25f * 200f : -((25 - highlightProgress) / 25f) * 100f;
            filterCommand = "@adjust shadowhighlight " + shadow + " " + highlight;
            scheduleStyle();
        } else if (isVignette) {
            // Both values map 0..50 onto 0..1, so the starting value 25 gives 0.5.
            float vignette = vignetteProgress / 50f;
            float vignetteRange = vignetteRangeProgress / 50f;
            filterCommand = "@vignette " + vignette + " " + vignetteRange;
            scheduleStyle();
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified when the
     * adjusted image is confirmed.
     */

    public interface OnEffectFragmentListener {
        /**
         * On change listener to notify the activity or parent of the event
         */

        void onEffectChanged();
    }

}
