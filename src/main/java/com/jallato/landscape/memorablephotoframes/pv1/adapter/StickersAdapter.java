/*
 * Sticker picker that lists the local AssetLoader.stickerPaths first, then the remote StickerImage
 * entries of a raw list. Each cell loads a bitmap scaled toward 50 by 50 pixels and sets it by
 * hand once loaded. A tap decodes the full sticker synchronously; if that works, the
 * frame_stroke_visible highlight moves from the previous cell to the tapped one. The path is then
 * reported to the StickerSelectListener. selectedView is the only selection state, held per
 * adapter.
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

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.StickerSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.StickerResponse;

import java.util.ArrayList;

public class StickersAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Raw list; each element is cast to StickerImage when used, so any other type throws
     * ClassCastException.
     */
    private final ArrayList items;
    private final StickerSelectListener listener;
    /**
     * Last highlighted view; after recycling it may be showing a different sticker.
     */
    private ImageView selectedView;
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public StickersAdapter(Context context, ArrayList items, StickerSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public StickerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Reuses the adapter_paint item layout; its imageView is the only view bound.
        return new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false));
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        StickerViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    private void bindItem(StickerViewHolder holder, int position) {
        // The handler resolves the sticker from the holder's position at click time.
        holder.imageView.setOnClickListener(v -> onStickerClicked(holder,v));
        try {
            // Positions past the local path list index into the item list.
            String imagePath = position < AssetLoader.stickerPaths.size() ? AssetLoader.stickerPaths.get(position)
                    : ((StickerResponse.StickerCategory.StickerImage)items.get(position - AssetLoader.stickerPaths.size())).getOriginal();


            // Asks the loader to decode a bitmap scaled down toward 50 by 50 pixels, which keeps
            // the list's bitmaps small.
            com.nostra13.universalimageloader.core.assist.ImageSize targetSize = new com.nostra13.universalimageloader.core.assist.ImageSize(50, 50);
            // loadImage is not given the view, so the bitmap reaches the cell only through
            // onLoadingComplete.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imagePath, targetSize, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // Not into a cell that was bound to another sticker meanwhile.
                        if (holder.getAdapterPosition() == position)
                            holder.imageView.setImageBitmap(loadedImage);
                    } catch (Exception e) {

                    }
                }

            });


        } catch (OutOfMemoryError re) {

        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    private void onStickerClicked(StickerViewHolder holder,  View v)
    {
        Bitmap original = null;
        // With 3 local stickers, a tap at position 4 resolves to items.get(1).getOriginal().
        String framePath = holder.getAdapterPosition() < AssetLoader.stickerPaths.size() ? AssetLoader.stickerPaths.get(holder.getAdapterPosition()) :
                ((StickerResponse.StickerCategory.StickerImage)items.get(holder.getAdapterPosition() - AssetLoader.stickerPaths.size())).getOriginal();

        try {
            // Full-size synchronous decode on the click thread, used only to check that the
            // sticker loads.
            original = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(framePath);
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (original != null) {
            // Resets the previous cell's background to the invisible stroke before marking the new
            // one.
            if (selectedView != null) {
                Drawable draw;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                } else {
                    draw = context.getResources().getDrawable(R.drawable.stroke_invisible);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedView.setBackgroundDrawable(draw);
                } else {
                    selectedView.setBackground(draw);
                }
            }
            // The tapped view's own id matches, so findViewById returns v itself.
            selectedView = (ImageView) v.findViewById(v.getId());
            Drawable selectedStroke;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedStroke = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
            } else {
                selectedStroke = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedView.setBackgroundDrawable(selectedStroke);
            } else {
                selectedView.setBackground(selectedStroke);
            }
        }

        // Called whether or not the decode worked, with only the path and no position.
        listener.onStickerSelected(framePath);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        // Local paths come first, then remote items: 3 paths and 7 items give 10 cells.
        return AssetLoader.stickerPaths.size() + items.size();
    }


}
