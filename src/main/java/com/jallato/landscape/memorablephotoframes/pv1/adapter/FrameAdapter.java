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
    private ImageView selectedView;
    private ArrayList<OverlayResponse.OverlayCategory.OverlayImage> items;
    private DisplayImageOptions displayOptions;

    public FrameAdapter(Context paramContext, ArrayList<OverlayResponse.OverlayCategory.OverlayImage> items, FrameSelectionListener paramOnOverlaySelected) {
        this.context = paramContext;
        this.items = items;
        this.overlayListener = paramOnOverlaySelected;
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

    public FrameViewHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
        return new FrameViewHolder(LayoutInflater.from(this.context).inflate(R.layout.frames_adapter_item, paramViewGroup, false));
    }

    private void bindFrame(final FrameViewHolder adapterFrameHolder, final int position) {
        adapterFrameHolder.image.setOnClickListener(paramAnonymousView -> onFrameClick(position, paramAnonymousView));
        adapterFrameHolder.loadingIndicator.setVisibility(View.GONE);

        try {
            // Bundled overlays come first, then the downloaded ones
            String url = adapterFrameHolder.getAdapterPosition() < AssetLoader.overlayPaths.size()
                    ? AssetLoader.overlayPaths.get(adapterFrameHolder.getAdapterPosition())
                    : items.get(adapterFrameHolder.getAdapterPosition() - AssetLoader.overlayPaths.size()).getOriginal();

            ImageLoader.getInstance().displayImage(url, adapterFrameHolder.image, this.displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String paramAnonymousString, View paramAnonymousView) {
                    try {
                        adapterFrameHolder.loadingIndicator.setVisibility(View.VISIBLE);
                    } catch (Exception e){}
                }

                @Override
                public void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousFailReason) {
                    try {
                        adapterFrameHolder.loadingIndicator.setVisibility(View.GONE);
                    } catch (Exception e){}
                }

                @Override
                public void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap) {
                    try {
                        adapterFrameHolder.loadingIndicator.setVisibility(View.GONE);
                    } catch (Exception e){}
                }
            }, null);
        } catch (OutOfMemoryError localOutOfMemoryError) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFrameClick(int paramInt, View paramView) {

        Bitmap paramBitmap;
        String url;

        if (paramInt < AssetLoader.overlayPaths.size()) {
            url = AssetLoader.overlayPaths.get(paramInt);

        } else {
            url = items.get(paramInt - AssetLoader.overlayPaths.size()).getOriginal();
        }

        try {
            paramBitmap = ImageLoader.getInstance().loadImageSync(url);

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            paramBitmap = null;

        } catch (Exception error2) {
            error2.printStackTrace();
            paramBitmap = null;
        }

        if (paramBitmap != null) {
            Drawable paramBitmap1;
            if (this.selectedView != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    paramBitmap1 = this.context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                } else {
                    paramBitmap1 = this.context.getResources().getDrawable(R.drawable.stroke_invisible);
                }
                if (Build.VERSION.SDK_INT < 16) {
                    this.selectedView.setBackgroundDrawable(paramBitmap1);
                } else {
                    this.selectedView.setBackground(paramBitmap1);
                }
            }
            this.selectedView = paramView.findViewById(paramView.getId());
            if (Build.VERSION.SDK_INT >= 23) {
                paramBitmap1 = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
            } else {
                paramBitmap1 = this.context.getResources().getDrawable(R.drawable.frame_stroke_visible);
            }
            if (Build.VERSION.SDK_INT < 16) {
                this.selectedView.setBackgroundDrawable(paramBitmap1);
            } else {
                this.selectedView.setBackground(paramBitmap1);
            }
        }
        this.overlayListener.onOverlaySelected(paramInt, url, false);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder paramx, int paramInt) {
        bindFrame((FrameAdapter.FrameViewHolder) paramx, paramInt);
    }

    public int getItemCount() {
        return AssetLoader.overlayPaths.size() + this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ProgressBar loadingIndicator;

        FrameViewHolder(View paramView) {
            super(paramView);
            image = paramView.findViewById(R.id.imageView);
            loadingIndicator = paramView.findViewById(R.id.progressBar);
        }
    }
}
