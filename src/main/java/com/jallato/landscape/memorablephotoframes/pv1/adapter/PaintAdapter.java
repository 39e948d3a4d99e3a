/*
 * Shows paint-set icons, with the bundled categories from AssetLoader.paintCategories first and
 * then the supplied downloaded categories. Binding displays the icon through Universal Image
 * Loader and also starts preloading every image in that set through BitmapPreloader. A tap loads
 * all of the set's images synchronously. The visible stroke moves to the tapped icon only if no
 * image failed. The position and whatever bitmaps loaded are passed to the PaintSelectionListener
 * on every tap.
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

import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.PaintSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.PaintResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PaintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final PaintSelectionListener paintListener;
    private final DisplayImageOptions displayOptions;
    /**
     * Icon currently showing the visible stroke. It is null until the first tap whose whole set
     * loads.
     */
    private ImageView selectedView;
    /**
     * Static, so it is shared by all instances. It holds the id of the last highlighted icon.
     */
    private static int selectedId;
    private final ArrayList<PaintResponse.PaintCategory> paintItems;

    public PaintAdapter(Context context, ArrayList<PaintResponse.PaintCategory> paintItems, PaintSelectionListener paintListener) {
        this.context = context;
        this.paintItems = paintItems;
        this.paintListener = paintListener;
        // Shows placeholders while loading and for an empty or failed URI, caches in memory and on
        // disk, honors EXIF orientation and decodes to ARGB_8888.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public PaintViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PaintViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_paint, parent, false));
    }

    private void bindPaint(PaintAdapter.PaintViewHolder holder, int position) {


        holder.image.setOnClickListener(view -> onPaintClick(holder, view));

        PaintResponse.PaintCategory paintItem;

        // For example, with 4 bundled categories, position 6 maps to paintItems.get(2).
        if (position < AssetLoader.paintCategories.size()) {
            paintItem = AssetLoader.paintCategories.get(holder.getAdapterPosition());
        } else {
            paintItem = this.paintItems.get(holder.getAdapterPosition() - AssetLoader.paintCategories.size());
        }

        try {
            String url = paintItem.getIcon();
            // The loading listener is empty and the progress listener is null. The loader's
            // placeholder images cover the loading states.
            ImageLoader.getInstance().displayImage(url, holder.image, this.displayOptions, new SimpleImageLoadingListener() {
                    }
                    , null);
        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Warm up the images of this paint set
        for (int i = 0; i < paintItem.getImages().size(); i++) {
            // Runs on every bind of the row, once for each image URL in the set.
            BitmapPreloader.loadImage(paintItem.getImages().get(i), new SimpleImageLoadingListener(), false);
        }
    }

    private void onPaintClick(PaintViewHolder holder, View view) {
        // Set to false as soon as any image in the set fails to load.
        boolean enabled = true;
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        PaintResponse.PaintCategory paintItem;
        // Uses the same bundled-then-downloaded split as bindPaint, using the holder's position at
        // click time.
        if(holder.getAdapterPosition()<AssetLoader.paintCategories.size()){
             paintItem = AssetLoader.paintCategories.get(holder.getAdapterPosition());
        }else{
             paintItem = this.paintItems.get(holder.getAdapterPosition()-AssetLoader.paintCategories.size());
        }
        for (int i = 0; i < paintItem.getImages().size(); i++) {
            Bitmap bitmap = null;
            try {
                // Images are fetched one after another on the UI thread, so a large or uncached
                // set delays both the highlight and the callback.
                bitmap = ImageLoader.getInstance().loadImageSync(paintItem.getImages().get(i));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmaps.add(bitmap);
            } else {
                // The failed image is left out, so bitmaps holds only the successful loads, in set
                // order.
                enabled = false;
            }
        }

        // Highlight the item only when every image of the set is loaded
        if (enabled) {
            // Put the invisible stroke on the previous icon before moving the highlight.
            if (this.selectedView != null) {
                Drawable unselectedStroke = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    unselectedStroke = this.context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                } else {
                    unselectedStroke = this.context.getResources().getDrawable(R.drawable.stroke_invisible);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.selectedView.setBackgroundDrawable(unselectedStroke);
                } else {
                    this.selectedView.setBackground(unselectedStroke);
                }
            }
            selectedId = view.getId();
            // A view's lookup of its own id returns itself, so this is the tapped icon.
            this.selectedView = view.findViewById(selectedId);
            Drawable selectedStroke;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedStroke = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
            } else {
                selectedStroke = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible);
            }
            // setBackground needs Jelly Bean; earlier releases use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.selectedView.setBackgroundDrawable(selectedStroke);
            } else {
                this.selectedView.setBackground(selectedStroke);
            }

        }
        // Called on every tap, even when some or all images failed, in which case the list is
        // shorter or empty. The third argument is always false here.
        this.paintListener.onPaintSelected(holder.getAdapterPosition(), bitmaps, false);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPaint((PaintAdapter.PaintViewHolder) holder, position);
    }

    public int getItemCount() {
        // Bundled categories fill the first positions, then paintItems, matching the split in
        // bindPaint and onPaintClick.
        return AssetLoader.paintCategories.size() + this.paintItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class PaintViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        PaintViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.imageView);
        }
    }
}
