/*
 * Shows frame overlay thumbnails from two sources in one list: the bundled paths in
 * AssetLoader.overlayPaths first, then the downloaded items, shown by their original URL.
 * Thumbnails load asynchronously through Universal Image Loader with memory and disk caching, and
 * a per-row progress bar is shown and hidden around each load. A tap loads the full image for that
 * position synchronously. If the load succeeds, the visible stroke moves from the previously
 * selected view to the tapped one. The position and URL are passed to the FrameSelectionListener
 * whether or not the load succeeds.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.FrameSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.OverlayResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FrameSelectionListener overlayListener;
    private Context context;
    /**
     * Image view currently showing the visible stroke. It is null until the first tap whose image
     * loads.
     */
    private ImageView selectedView;
    private ArrayList<OverlayResponse.OverlayCategory.OverlayImage> items;
    /**
     * Built once and shared by all rows. It shows a placeholder while loading and a fallback image
     * for an empty URI or a failure, decodes to ARGB_8888 and applies EXIF orientation.
     */
    private DisplayImageOptions displayOptions;

    public FrameAdapter(Context context, ArrayList<OverlayResponse.OverlayCategory.OverlayImage> items, FrameSelectionListener overlayListener) {
        this.context = context;
        this.items = items;
        this.overlayListener = overlayListener;
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public FrameViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(this.context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    private void bindFrame(final FrameViewHolder adapterFrameHolder, final int position) {
        // The click handler receives the position passed to this bind.
        adapterFrameHolder.image.setOnClickListener(view -> onFrameClick(position, view));
        // Hidden until the loader reports a start, so a recycled row does not carry over a
        // spinner.
        adapterFrameHolder.loadingIndicator.setVisibility(View.GONE);

        try {
            // Bundled overlays come first, then the downloaded ones
            String url = adapterFrameHolder.getAdapterPosition() < AssetLoader.overlayPaths.size()
                    ? AssetLoader.overlayPaths.get(adapterFrameHolder.getAdapterPosition())
                    : items.get(adapterFrameHolder.getAdapterPosition() - AssetLoader.overlayPaths.size()).getOriginal();

            // The trailing null is the progress listener. Only the loading listener is used, and
            // only to show and hide the spinner.
            ImageLoader.getInstance().displayImage(url, adapterFrameHolder.image, this.displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        adapterFrameHolder.loadingIndicator.setVisibility(View.VISIBLE);
                    } catch (Exception e){}
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        adapterFrameHolder.loadingIndicator.setVisibility(View.GONE);
                    } catch (Exception e){}
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        adapterFrameHolder.loadingIndicator.setVisibility(View.GONE);
                    } catch (Exception e){}
                }
            }, null);
        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFrameClick(int position, View view) {

        Bitmap bitmap;
        String url;

        // Uses the same split as bindFrame: bundled paths first, then downloaded items.
        if (position < AssetLoader.overlayPaths.size()) {
            url = AssetLoader.overlayPaths.get(position);

        } else {
            url = items.get(position - AssetLoader.overlayPaths.size()).getOriginal();
        }

        try {
            // Runs on the UI thread inside a click handler and blocks it until the image is
            // decoded or read from the cache.
            bitmap = ImageLoader.getInstance().loadImageSync(url);

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            bitmap = null;

        } catch (Exception error) {
            error.printStackTrace();
            bitmap = null;
        }

        // When the load fails, the highlight stays where it was, but the selection is still
        // reported below.
        if (bitmap != null) {
            Drawable stroke;
            // Put the invisible stroke on the old view before moving the highlight.
            if (this.selectedView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    stroke = this.context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                } else {
                    stroke = this.context.getResources().getDrawable(R.drawable.stroke_invisible);
                }
                // setBackground exists only from Jelly Bean, so older releases use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.selectedView.setBackgroundDrawable(stroke);
                } else {
                    this.selectedView.setBackground(stroke);
                }
            }
            // A view's lookup of its own id returns itself, so this is the tapped view.
            this.selectedView = view.findViewById(view.getId());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stroke = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
            } else {
                stroke = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.selectedView.setBackgroundDrawable(stroke);
            } else {
                this.selectedView.setBackground(stroke);
            }
        }
        // Called on every tap, even when bitmap is null. The third argument is always false here.
        this.overlayListener.onOverlaySelected(position, url, false);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFrame((FrameAdapter.FrameViewHolder) holder, position);
    }

    public int getItemCount() {
        // Must match the index split in bindFrame and onFrameClick: bundled overlays, then
        // downloaded ones.
        return AssetLoader.overlayPaths.size() + this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ProgressBar loadingIndicator;

        FrameViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageView);
            loadingIndicator = view.findViewById(R.id.progressBar);
        }
    }
}
