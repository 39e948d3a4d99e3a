/*
 * Lists photo-border frames: first the local paths in AssetLoader.photoBorderPaths, then the
 * original URL of each remote BorderItem, each shown through Universal Image Loader with a
 * progress bar. Binding starts the load and sets a click handler. On a tap, the frame bitmap is
 * decoded synchronously; if that works, the highlight stroke moves from the previously selected
 * view to the tapped one. The adapter then reports the position and path to the
 * FrameSelectionListener. selectedView is the only selection state, and it belongs to this adapter
 * instance.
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
import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;

import java.util.ArrayList;

public class FramesAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<BorderResponse.BorderItem> items;
    private final FrameSelectionListener listener;
    /**
     * Last highlighted image view. It is a view reference, not a position, so after recycling it
     * may be showing another frame.
     */
    private ImageView selectedView;
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FramesAdapter(Context context, ArrayList<BorderResponse.BorderItem> items, FrameSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // A placeholder shows while loading, no_image shows for an empty URI or a failure, and
        // results are cached in memory and on disk, rotated by EXIF and decoded as ARGB_8888.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()

                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }


    public FrameViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        FrameViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    private void loadImage(FramesAdapter.FrameViewHolder holder, int position) {


        // The lambda captures the holder, so the frame is chosen by the holder's adapter position
        // at click time, not the bound position.
        holder.imageView.setOnClickListener(v -> selectFrame(holder, v));

        // Hidden on bind so a recycled cell drops the spinner of its previous load;
        // onLoadingStarted shows it again and completion or failure hides it.
        holder.progressBar.setVisibility(View.GONE);


        try {
            // Positions past the local path list index into the item list.
            String imagePath = position < AssetLoader.photoBorderPaths.size() ? AssetLoader.photoBorderPaths.get(position)
                    : items.get(position - AssetLoader.photoBorderPaths.size()).getOriginal();

            // The trailing null means no progress listener; only the start, fail and complete
            // callbacks are used.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imagePath, holder.imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }
            }, null);
        } catch (OutOfMemoryError re) {

        } catch (Exception re) {
            re.printStackTrace();
        }

    }

    private void selectFrame(FrameViewHolder holder, View v) {

        Bitmap original = null;
        // Same split as in loadImage: with 4 local paths, position 5 resolves to
        // items.get(1).getOriginal().
        String framePath = holder.getAdapterPosition() < AssetLoader.photoBorderPaths.size() ?
                AssetLoader.photoBorderPaths.get(holder.getAdapterPosition()) :
                items.get(holder.getAdapterPosition() - AssetLoader.photoBorderPaths.size()).getOriginal();

        try {
            // The decode runs synchronously on the calling thread, the click thread, and the
            // bitmap serves only to check that the frame can be loaded.
            original = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(framePath);
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (original != null) {
            // Resets the previous selection's background to the invisible stroke before
            // highlighting the new one.
            if (selectedView != null) {
                Drawable draw;
                // From Marshmallow on, the theme-aware getDrawable overload is used, here with a
                // null theme; older releases use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                } else {
                    draw = context.getResources().getDrawable(R.drawable.stroke_invisible);
                }

                // setBackground exists only from Jelly Bean on, so older releases fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedView.setBackgroundDrawable(draw);
                } else {
                    selectedView.setBackground(draw);
                }
            }
            // v's own id matches, and findViewById checks the view itself first, so this returns
            // v.
            selectedView = (ImageView) v.findViewById(v.getId());
            Drawable draw;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
            } else {
                draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedView.setBackgroundDrawable(draw);
            } else {
                selectedView.setBackground(draw);
            }
        }
        // Runs whether or not the decode worked, so the listener hears about taps on frames that
        // failed to load too.
        listener.onPhotoBorderSelected(holder.getAdapterPosition(), framePath, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        loadImage((FrameViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Local paths come first, then remote items: 4 paths and 6 items give 10 cells, with
        // positions 4 to 9 mapped to items 0 to 5.
        return AssetLoader.photoBorderPaths.size() + items.size();
    }
}
