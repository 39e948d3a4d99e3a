/*
 * Lists frame backgrounds in one scrolling range: bundled paths in AssetLoader.framePaths first,
 * then the downloaded FrameItem list. Binding loads each thumbnail asynchronously and toggles the
 * row's progress bar from the loader's callbacks. Selecting a frame first decodes it
 * synchronously. A successful decode moves the visible stroke to the clicked view.
 * BackgroundSelectListener then receives the position and path.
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
import com.jallato.landscape.memorablephotoframes.pv1.listener.BackgroundSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FramesResponse.FrameItem;

import java.util.ArrayList;

public class FrameBackgroundAdapter extends RecyclerView.Adapter<FrameBackgroundAdapter.FrameHolder> {

    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private final Context context;
    private final ArrayList<FrameItem> items;
    private final BackgroundSelectListener listener;
    /**
     * The currently highlighted image view, or null before any frame has loaded on click; the
     * stroke is taken off it before being put on the next one.
     */
    private ImageView selectedView;

    public FrameBackgroundAdapter(Context context, ArrayList<FrameItem> items, BackgroundSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FrameHolder createHolder(ViewGroup parent, int viewType) {
        return new FrameHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    private void bindHolder(FrameHolder holder, int position) {
        // The click handler keeps the bind-time position; the loader below uses getAdapterPosition
        // instead.
        holder.getImage().setOnClickListener(view -> onFrameSelected(position, holder, view));
        try {
            // Bundled frame paths come first, downloaded items follow
            String path;
            // Positions below framePaths.size() are bundled frames; with 3 bundled frames,
            // position 5 maps to items.get(2).getOriginal().
            if (holder.getAdapterPosition() < AssetLoader.framePaths.size()) {
                path = AssetLoader.framePaths.get(holder.getAdapterPosition());
            } else {
                path = items.get(holder.getAdapterPosition() - AssetLoader.framePaths.size()).getOriginal();
            }
            // The progress bar shows on load start and hides on both success and failure, so it
            // never stays spinning after a finished load.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, holder.getImage(), displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.getProgress().setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    try {
                        holder.getProgress().setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        holder.getProgress().setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }

                }
            }, null);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same index split as binding, so bundled frames always precede downloaded ones.
     */
    private void onFrameSelected(int position, FrameHolder holder, View view) {
        String path;
        if (position < AssetLoader.framePaths.size()) {
            path = AssetLoader.framePaths.get(position);
        } else {
            path = items.get(position - AssetLoader.framePaths.size()).getOriginal();
        }
        Bitmap image = null;
        try {
            // Blocks until the frame is decoded; an OutOfMemoryError or any other exception is
            // printed and leaves image null, so the highlight stays where it was.
            image = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (image != null) {
            // Move the highlight stroke from the previous selection to the clicked view
            if (selectedView != null) {
                Drawable borderInv;
                // The two-argument getDrawable is used from API 23 on, the deprecated form before
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    borderInv = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                } else {
                    borderInv = context.getResources().getDrawable(R.drawable.stroke_invisible);
                }
                // Devices below API 16 lack setBackground and use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedView.setBackgroundDrawable(borderInv);
                } else {
                    selectedView.setBackground(borderInv);
                }
            }
            // findViewById checks the view itself first, so this returns the clicked view when it
            // has an id.
            selectedView = view.findViewById(view.getId());
            Drawable borderVis;
            // Guards the case where the lookup yields null, which would happen for a view without
            // an id.
            if (selectedView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    borderVis = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                } else {
                    borderVis = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedView.setBackgroundDrawable(borderVis);
                } else {
                    selectedView.setBackground(borderVis);
                }
            }
        }
        // Fires even if decoding failed, passing the click-time adapter position, the resolved
        // path and false.
        listener.onBGSelected(holder.getAdapterPosition(), path, false);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // One row per bundled frame plus one per downloaded item.
        return AssetLoader.framePaths.size() + items.size();
    }

    public class FrameHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final ProgressBar progress;

        ImageView getImage() {
            return image;
        }

        ProgressBar getProgress() {
            return progress;
        }

        FrameHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            progress = itemView.findViewById(R.id.progressBar);
        }
    }
}
