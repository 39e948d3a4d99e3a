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
    private ImageView selectedView;
    private static int selectedId;
    private final ArrayList<PaintResponse.PaintCategory> paintItems;

    public PaintAdapter(Context paramContext, ArrayList<PaintResponse.PaintCategory> paramArrayList, PaintSelectionListener paramOnPaintSelected) {
        this.context = paramContext;
        this.paintItems = paramArrayList;
        this.paintListener = paramOnPaintSelected;
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public PaintViewHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
        return new PaintViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_paint, paramViewGroup, false));
    }

    private void bindPaint(PaintAdapter.PaintViewHolder paramPaintViewHolder, int paramInt) {


        paramPaintViewHolder.image.setOnClickListener(view -> onPaintClick(paramPaintViewHolder, view));

        PaintResponse.PaintCategory localPaintItem;

        if (paramInt < AssetLoader.paintCategories.size()) {
            localPaintItem = AssetLoader.paintCategories.get(paramPaintViewHolder.getAdapterPosition());
        } else {
            localPaintItem = this.paintItems.get(paramPaintViewHolder.getAdapterPosition() - AssetLoader.paintCategories.size());
        }

        try {
            String url = localPaintItem.getIcon();
            ImageLoader.getInstance().displayImage(url, paramPaintViewHolder.image, this.displayOptions, new SimpleImageLoadingListener() {
                    }
                    , null);
        } catch (OutOfMemoryError localOutOfMemoryError) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Warm up the images of this paint set
        for (int i = 0; i < localPaintItem.getImages().size(); i++) {
            BitmapPreloader.loadImage((String) localPaintItem.getImages().get(i), new SimpleImageLoadingListener(), false);
        }
    }

    private void onPaintClick(PaintViewHolder paramPaintViewHolder, View paramView) {
        boolean enabled = true;
        ArrayList<Bitmap> localArrayList = new ArrayList<>();
        PaintResponse.PaintCategory localPaintItem;
        if(paramPaintViewHolder.getAdapterPosition()<AssetLoader.paintCategories.size()){
             localPaintItem = AssetLoader.paintCategories.get(paramPaintViewHolder.getAdapterPosition());
        }else{
             localPaintItem = this.paintItems.get(paramPaintViewHolder.getAdapterPosition()-AssetLoader.paintCategories.size());
        }
        for (int i = 0; i < localPaintItem.getImages().size(); i++) {
            Bitmap localBitmap = null;
            try {
                localBitmap = ImageLoader.getInstance().loadImageSync((String) localPaintItem.getImages().get(i));
            } catch (OutOfMemoryError localException) {
                localException.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (localBitmap != null) {
                localArrayList.add(localBitmap);
            } else {
                enabled = false;
            }
        }

        // Highlight the item only when every image of the set is loaded
        if (enabled) {
            if (this.selectedView != null) {
                Drawable localObject = null;
                if (Build.VERSION.SDK_INT >= 23) {
                    localObject = this.context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                } else {
                    localObject = this.context.getResources().getDrawable(R.drawable.stroke_invisible);
                }
                if (Build.VERSION.SDK_INT < 16) {
                    this.selectedView.setBackgroundDrawable((Drawable) localObject);
                } else {
                    this.selectedView.setBackground((Drawable) localObject);
                }
            }
            selectedId = paramView.getId();
            this.selectedView = paramView.findViewById(selectedId);
            Drawable localDrawable;
            if (Build.VERSION.SDK_INT >= 23) {
                localDrawable = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
            } else {
                localDrawable = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible);
            }
            if (Build.VERSION.SDK_INT < 16) {
                this.selectedView.setBackgroundDrawable(localDrawable);
            } else {
                this.selectedView.setBackground(localDrawable);
            }

        }
        this.paintListener.onPaintSelected(paramPaintViewHolder.getAdapterPosition(), localArrayList, false);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder paramx, int paramInt) {
        bindPaint((PaintAdapter.PaintViewHolder) paramx, paramInt);
    }

    public int getItemCount() {
        return AssetLoader.paintCategories.size() + this.paintItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class PaintViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        PaintViewHolder(View paramView) {
            super(paramView);
            this.image = paramView.findViewById(R.id.imageView);
        }
    }
}
