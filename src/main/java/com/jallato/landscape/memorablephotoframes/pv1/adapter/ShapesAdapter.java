/*
 * Lists shapes built from three parallel local path lists (preview, frame image and overlay mask),
 * followed by remote ShapeItems. Binding shows the preview and preloads the frame bitmap and,
 * unless type is 2, the mask bitmap through BitmapPreloader. A tap decodes the frame (and mask)
 * synchronously and highlights the cell with the caller's stroke drawable only if those loaded. It
 * then always reports position, frame path and mask path to the ShapeSelectListener. The selection
 * (selectedImage, selectedId) is static, so it is shared by every ShapesAdapter instance.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.ShapeSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;

import java.util.ArrayList;

public class ShapesAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<ShapeResponse.ShapeItem> items;
    private final ArrayList<String> previewPaths;
    private final ArrayList<String> imagePaths;
    private final ArrayList<String> overlayPaths;
    private final ShapeSelectListener listener;
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Static, so a highlight made in one ShapesAdapter is the one cleared by the next selection in
     * any other.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageView selectedImage;
    /**
     * Holds the adapter position of the last highlighted cell, because bindItem sets each image
     * view's id to its position.
     */
    public static int selectedId = 0;
    /**
     * Drawable resource used as the background of the selected cell.
     */
    private final int strokeResId;
    /**
     * Type 2 uses the adapter_paint layout and has no mask; any other value uses
     * shapes_adapter_item and loads masks.
     */
    private final int type;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ShapesAdapter(Context context, int strokeResId, int type, ArrayList<ShapeResponse.ShapeItem> items, ArrayList<String> previewPaths, ArrayList<String> imagePaths,
                         ArrayList<String> overlayPaths, ShapeSelectListener listener) {
        this.context = context;
        this.strokeResId = strokeResId;
        this.type = type;
        this.items = items;
        this.previewPaths = previewPaths;
        this.imagePaths = imagePaths;
        this.overlayPaths = overlayPaths;
        this.listener = listener;
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public ShapeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (type != 2) {
            return new ShapeViewHolder(LayoutInflater.from(context).inflate(R.layout.shapes_adapter_item, parent, false));
        }
        return new ShapeViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false));
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        ShapeViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    private void bindItem(ShapeViewHolder holder, int position) {
        holder.imageView.setOnClickListener(v -> onShapeClicked(holder, v));
        // Giving the view its position as id lets highlightSelected record the position in
        // selectedId.
        holder.imageView.setId(position);
        try {
            // Positions past the local path list index into the item list.
            String imagePath = position < previewPaths.size() ? previewPaths.get(position)
                    : items.get(position - previewPaths.size()).getIcon();

            // The empty listener reacts to no callback; the trailing null means no progress
            // listener.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imagePath, holder.imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            }, null);

        } catch (OutOfMemoryError re) {

        } catch (Exception re) {
            re.printStackTrace();
        }

        // Each lookup subtracts its own list's size. So with 3 previews but 2 overlays, position 2
        // takes previewPaths.get(2) yet items.get(0).getMask().
        if (type != 2) {
            BitmapPreloader.loadImage(position < overlayPaths.size() ? overlayPaths.get(position) :
                    items.get(position - overlayPaths.size()).getMask(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            }, false);
        }
        // Preloads the full frame bitmap at bind time, separate from the preview shown in the
        // cell.
        BitmapPreloader.loadImage(position < imagePaths.size() ? imagePaths.get(position) :
                items.get(position - imagePaths.size()).getFrames(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
        }, false);
    }

    private void onShapeClicked(ShapeViewHolder holder, View v) {
        // The frame path is derived from imagePaths, not previewPaths, so the bitmap decoded here
        // is the frame rather than the preview icon.
        String framePath = holder.getAdapterPosition() < imagePaths.size() ? imagePaths.get(holder.getAdapterPosition()) :
                items.get(holder.getAdapterPosition() - imagePaths.size()).getFrames();
        Bitmap frameBitmap = null;
        try {
            // A synchronous decode on the click thread; the bitmap serves only as a load check.
            frameBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(framePath);
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        String maskPath;
        Bitmap maskBitmap = null;
        if (type != 2) {
            maskPath = holder.getAdapterPosition() < overlayPaths.size() ? overlayPaths.get(holder.getAdapterPosition()) :
                    items.get(holder.getAdapterPosition() - overlayPaths.size()).getMask();
            try {
                maskBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(maskPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            maskPath = "";
        // Highlights only if the frame decoded and, for types other than 2, the mask decoded too.
        if (frameBitmap != null) {
            if (type != 2) {
                if (maskBitmap != null)
                    highlightSelected(v);
            } else highlightSelected(v);
        }
        // Always called, even if nothing decoded and no highlight was drawn.
        listener.onShapeSelected(holder.getAdapterPosition(), framePath, maskPath, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShapeViewHolder) holder, position);
    }

    private void highlightSelected(View v) {
        // Clears the stroke on the previous selection, which may sit in another adapter because
        // the field is static.
        if (selectedImage != null) {
            Drawable draw;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
            } else {
                draw = context.getResources().getDrawable(R.drawable.stroke_invisible);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedImage.setBackgroundDrawable(draw);
            } else {
                selectedImage.setBackground(draw);
            }
        }
        selectedId = v.getId();
        // The id is v's own, so findViewById returns v itself.
        selectedImage = (ImageView) v.findViewById(selectedId);
        Drawable selectedStroke;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedStroke = context.getResources().getDrawable(strokeResId, null);
        } else {
            selectedStroke = context.getResources().getDrawable(strokeResId);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            selectedImage.setBackgroundDrawable(selectedStroke);
        } else {
            selectedImage.setBackground(selectedStroke);
        }
    }

    @Override
    public int getItemCount() {
        // The count uses previewPaths alone, so previewPaths sets how many positions map to local
        // entries before the remote items begin.
        return previewPaths.size() + items.size();
    }

}
