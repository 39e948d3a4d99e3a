/*
 * Shows one circular thumbnail per filter category. Each thumbnail is made by applying that
 * position's filter config to a shared ImageGLSurfaceView and reading the result back as a bitmap.
 * Binding slides each row in from the side that matches the scroll direction, sets its label from
 * FilterConfigs.categoryNames, and gives the selected item a stroke-colored border. Selection
 * lives in static fields shared by all instances and is checked against
 * EffectFragment.selectedEffectIndex. A tap whitens the old border, records the tapped view and
 * passes the position to the click listener.
 */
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
    /**
     * Id of the last tapped image. Because bindEffect sets each image's id to its position, this
     * equals that position.
     */
    private static int selectedId;
    private final ImageGLSurfaceView glView;
    public static CircleImageView highlightedView;
    private final RecyclerItemClickListener.EffectClickListener clickListener;
    private final Activity activity;
    /**
     * Position of the most recently bound holder, compared with the next bind to pick the slide
     * direction.
     */
    private int lastPosition;
    /**
     * Static, so it is shared by every adapter instance. Null means no highlight, including after
     * effect 0 is chosen.
     */
    public static CircleImageView selectedView;

    public EffectsAdapter(Activity activity, ImageGLSurfaceView glView, RecyclerItemClickListener.EffectClickListener clickListener) {
        this.activity = activity;
        this.glView = glView;
        this.clickListener = clickListener;
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.effects_adapter_item, parent, false));
    }

    private void bindEffect(final EffectViewHolder holder, final int position) {
        // Binding a later position than the last one slides in left_to_right. An earlier or equal
        // position slides in right_to_left.
        Animation animation = AnimationUtils.loadAnimation(this.activity, position > this.lastPosition ? R.anim.left_to_right : R.anim.right_to_left);
        holder.itemView.startAnimation(animation);
        this.lastPosition = holder.getAdapterPosition();
        // The position doubles as the view id, so selectEffect can read the selection back from
        // the clicked view.
        holder.image.setId(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.image.setBorderColor(this.activity.getResources().getColor(android.R.color.white, null));
        } else {
            holder.image.setBorderColor(this.activity.getResources().getColor(android.R.color.white));
        }
        // The Stroke border is drawn only when a view is already recorded as selected and the
        // chosen effect is not 0. The recycled holder's image then becomes the recorded selection.
        if ((position == EffectFragment.selectedEffectIndex) && (selectedView != null) && (position != 0)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.image.setBorderColor(this.activity.getResources().getColor(R.color.Stroke, null));
            } else {
                holder.image.setBorderColor(this.activity.getResources().getColor(R.color.Stroke));
            }
            selectedView = holder.image;
        }
        holder.image.setOnClickListener(view -> this.onEffectClick(holder, view));
        // Deferred through the GL view's message queue. Because every row renders through the same
        // view, each bind sets that view's filter again.
        this.glView.post(() -> this.applyFilter(holder));
        holder.label.setText(FilterConfigs.categoryNames[position]);
    }

    private void onEffectClick(EffectViewHolder holder, View view) {
        selectEffect(view, holder.getAdapterPosition());
    }

    // Renders the thumbnail with this item's filter applied
    private void applyFilter(final EffectViewHolder holder) {
        try {
            // Reads the holder's current adapter position when the posted task runs, so the filter
            // matches the row the holder now shows.
            this.glView.setFilterWithConfig(FilterConfigs.getFilterConfig(holder.getAdapterPosition()));
            this.glView.getResultBitmap(bitmap -> onFilterApplied(holder, bitmap));
        } catch (Exception e) {
        }
    }

    private void onFilterApplied(EffectViewHolder holder, Bitmap bitmap) {
        // Views may only be changed on the UI thread, so setting the drawable is handed to
        // runOnUiThread.
        this.activity.runOnUiThread(() -> showThumbnail(holder, bitmap));
    }

    private void showThumbnail(EffectViewHolder holder, Bitmap bitmap) {
        holder.image.setImageDrawable(new BitmapDrawable(this.activity.getResources(), bitmap));
    }

    private void selectEffect(View view, int position) {
        // Whiten the previous border before recording the new selection. The new view is not
        // recolored here.
        if (selectedView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.selectedView.setBorderColor(this.activity.getResources().getColor(android.R.color.white, null));
            } else {
                this.selectedView.setBorderColor(this.activity.getResources().getColor(android.R.color.white));
            }
        }
        selectedId = view.getId();
        // Looking up a view's own id from that view returns the view itself.
        selectedView = view.findViewById(selectedId);
        // Choosing effect 0 clears the selection, so no row gets the Stroke border on later binds.
        if (selectedId == 0) {
            selectedView = null;
        }
        this.clickListener.onItemClick(position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectViewHolder) holder, position);
    }

    public int getItemCount() {
        // The count comes from AssetLoader while labels index FilterConfigs.categoryNames, so that
        // array needs at least this many entries.
        return AssetLoader.categoryNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView image;
        private final TextView label;

        EffectViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.imageView);
            this.label = view.findViewById(R.id.txt_text);
        }
    }
}
