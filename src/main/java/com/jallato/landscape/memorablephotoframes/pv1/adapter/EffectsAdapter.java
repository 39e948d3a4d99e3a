package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.ads.FilterConfigs;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.RecyclerItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.EffectFragment;
import com.jallato.landscape.memorablephotoframes.pv1.views.CircleImageView;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int selectedId;
    private final ImageGLSurfaceView glView;
    public static CircleImageView highlightedView;
    private final RecyclerItemClickListener.EffectClickListener clickListener;
    private final Activity activity;
    private int lastPosition;
    public static CircleImageView selectedView;

    public EffectsAdapter(Activity paramActivity, ImageGLSurfaceView paramImageGLSurfaceView, RecyclerItemClickListener.EffectClickListener paramEffectClickListener) {
        this.activity = paramActivity;
        this.glView = paramImageGLSurfaceView;
        this.clickListener = paramEffectClickListener;
    }

    public EffectViewHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
        return new EffectViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.effects_adapter_item, paramViewGroup, false));
    }

    private void bindEffect(final EffectViewHolder holder, final int position) {
        Animation localAnimation = AnimationUtils.loadAnimation(this.activity, position > this.lastPosition ? R.anim.left_to_right : R.anim.right_to_left);
        holder.itemView.startAnimation(localAnimation);
        this.lastPosition = holder.getAdapterPosition();
        holder.image.setId(position);
        if (Build.VERSION.SDK_INT >= 23) {
            holder.image.setBorderColor(this.activity.getResources().getColor(android.R.color.white, null));
        } else {
            holder.image.setBorderColor(this.activity.getResources().getColor(android.R.color.white));
        }
        if ((position == EffectFragment.selectedEffectIndex) && (selectedView != null) && (position != 0)) {
            if (Build.VERSION.SDK_INT >= 23) {
                holder.image.setBorderColor(this.activity.getResources().getColor(R.color.Stroke, null));
            } else {
                holder.image.setBorderColor(this.activity.getResources().getColor(R.color.Stroke));
            }
            selectedView = holder.image;
        }
        holder.image.setOnClickListener(view -> this.onEffectClick(holder, view));
        this.glView.post(() -> this.applyFilter(holder));
        holder.label.setText(FilterConfigs.categoryNames[position]);
    }

    private void onEffectClick(EffectViewHolder paramEffectViewHolder, View paramView) {
        selectEffect(paramView, paramEffectViewHolder.getAdapterPosition());
    }

    // Renders the thumbnail with this item's filter applied
    private void applyFilter(final EffectViewHolder paramEffectViewHolder) {
        try {
            this.glView.setFilterWithConfig(FilterConfigs.getFilterConfig(paramEffectViewHolder.getAdapterPosition()));
            this.glView.getResultBitmap(bitmap -> onFilterApplied(paramEffectViewHolder, bitmap));
        } catch (Exception p) {
        }
    }

    private void onFilterApplied(EffectViewHolder adapter, Bitmap paramBitmap) {
        this.activity.runOnUiThread(() -> showThumbnail(adapter, paramBitmap));
    }

    private void showThumbnail(EffectViewHolder adapter, Bitmap paramBitmap) {
        adapter.image.setImageDrawable(new BitmapDrawable(this.activity.getResources(), paramBitmap));
    }

    private void selectEffect(View paramView, int paramInt) {
        if (selectedView != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.selectedView.setBorderColor(this.activity.getResources().getColor(android.R.color.white, null));
            } else {
                this.selectedView.setBorderColor(this.activity.getResources().getColor(android.R.color.white));
            }
        }
        selectedId = paramView.getId();
        selectedView = paramView.findViewById(selectedId);
        if (selectedId == 0) {
            selectedView = null;
        }
        this.clickListener.onItemClick(paramInt);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder paramx, int paramInt) {
        bindEffect((EffectViewHolder) paramx, paramInt);
    }

    public int getItemCount() {
        return AssetLoader.categoryNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView image;
        private final TextView label;

        EffectViewHolder(View paramView) {
            super(paramView);
            this.image = paramView.findViewById(R.id.imageView);
            this.label = paramView.findViewById(R.id.txt_text);
        }
    }
}
