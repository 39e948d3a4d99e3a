/*
 * Lists the effects of one category group as round thumbnails. effectIndices maps each position to
 * an index into FilterConfigs.configs, and each thumbnail is made by setting that config on the
 * shared ImageGLSurfaceView and reading back its result bitmap. Selection lives in static fields
 * shared by every instance, so the border survives when an adapter for the same group is built
 * again, and selectedGroup keeps the same position in another group from looking selected. Clicks
 * go to the listener as adapter positions.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jallato.landscape.memorablephotoframes.ads.FilterConfigs;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.RecyclerItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.views.CircleImageView;

import java.util.ArrayList;

import org.wysaid.view.ImageGLSurfaceView;

public class SubEffectsAdapter extends RecyclerView.Adapter {

    /**
     * The view of the selected effect; bindItem re-points it to whichever view now shows that
     * position.
     */
    public static CircleImageView selectedView;
    /**
     * Position of the selected effect within selectedGroup; 0 means no view is bordered.
     */
    public static int selectedId = 0;
    public static int selectedGroup = 0;
    private Activity activity;
    private RecyclerItemClickListener.EffectClickListener listener;
    private int group;
    private ArrayList<Integer> effectIndices;
    private ImageGLSurfaceView glView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SubEffectsAdapter(Activity activity, int group, ImageGLSurfaceView glView, RecyclerItemClickListener.EffectClickListener listener) {
        this.activity = activity;
        this.group = group;
        this.glView = glView;
        this.listener = listener;
        // group must be a valid index into categoryIdLists; that list's length is the item count.
        effectIndices = AssetLoader.categoryIdLists.get(this.group);
    }

    public EffectViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(activity).inflate(R.layout.sub_effects_adapter_item, parent, false));
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imageView;

        EffectViewHolder(View itemView) {
            super(itemView);
            this.imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
        }
    }

    private void bindItem(EffectViewHolder holder, int position) {

        // The fall-down animation plays on every bind, recycled rows included.
        final Animation anim = AnimationUtils.loadAnimation(activity,
                R.anim.fall_down);

        holder.itemView.startAnimation(anim);

        // The view's id is set to its position, so onEffectClicked can read the position back from
        // it.
        holder.imageView.setId(position);
        // getColor(int, Theme) exists only from API 23; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Resetting to white first clears a selection border that a recycled view may still
            // carry.
            holder.imageView.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
        } else {
            holder.imageView.setBorderColor(activity.getResources().getColor(android.R.color.white));
        }


        // Position 0 is never bordered, and the group check keeps a selection made in another
        // category off this list.
        if (position != 0 && selectedId == position && selectedView != null && selectedGroup == group) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.imageView.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            } else {
                holder.imageView.setBorderColor(activity.getResources().getColor(R.color.Stroke));
            }
            selectedView = holder.imageView;
        }

        holder.imageView.setOnClickListener(v -> {
            onEffectClicked(holder, v);
        });


        // For example, if this group's list is {0, 6, 7, 8, 9, 10}, position 2 renders
        // FilterConfigs.configs[7].
        String configString = FilterConfigs.configs[effectIndices.get(position)];

        // Posted, so the filter is set and read after the current bind returns; the posted calls
        // set the shared view's filter one after another.
        glView.post(() -> applyFilter(configString, holder));

    }

    // Renders a preview with the given filter; the result is shown on the UI thread.
    private void applyFilter(String configString, EffectViewHolder holder) {
        try {
            glView.setFilterWithConfig(configString);

            glView.getResultBitmap(bitmap -> {
                showFilteredBitmap(holder, bitmap);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showFilteredBitmap(EffectViewHolder holder, Bitmap bitmap) {
        // setBitmap changes a view, so it runs on the UI thread.
        activity.runOnUiThread(() -> setBitmap(holder, bitmap));
    }


    private void setBitmap(EffectViewHolder holder, Bitmap bitmap) {

        Drawable d = new BitmapDrawable(activity.getResources(), bitmap);

        holder.imageView.setImageDrawable(d);

    }

    private void onEffectClicked(EffectViewHolder holder, View v) {
        // The previous selection loses its border before the new one gets it.
        if (selectedView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
            } else {
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white));
            }
        }
        selectedId = v.getId();
        selectedGroup = group;
        // findViewById returns v itself, since v's id is selectedId.
        selectedView = (CircleImageView) v.findViewById(selectedId);

        if (selectedId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedView.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            } else {
                selectedView.setBorderColor(activity.getResources().getColor(R.color.Stroke));
            }
        } else {
            // Picking position 0 clears the selection, so no view keeps the border.
            selectedView = null;
        }

        // Reported by adapter position rather than the view id, so the listener gets the row's
        // current position.
        listener.onItemClick(holder.getAdapterPosition());
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EffectViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return effectIndices.size();
    }

}
