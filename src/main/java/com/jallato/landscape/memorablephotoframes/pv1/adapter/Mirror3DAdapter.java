/*
 * Shows LabeledMargins items as thumbnails, loading each item's getBottom value through Glide, and
 * tints the selected one with the selection colour. A click stores the clicked position, rebinds
 * every row so only that one is tinted, and passes the position to the activity's
 * onMirror3DSelected. The first item starts selected.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.LabeledMargins;
import com.jallato.landscape.memorablephotoframes.pv1.listener.Mirror3DSelectListener;

import java.util.ArrayList;

public class Mirror3DAdapter extends RecyclerView.Adapter<Mirror3DAdapter.MirrorViewHolder> {
    private final Activity activity;
    private final Mirror3DSelectListener callback;
    private final ArrayList<LabeledMargins> items;
    /**
     * The selected position as decimal text, parsed on every bind; "0" marks the first item before
     * any click.
     */
    private String selectedPosition = "0";

    @Override
    public MirrorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(MirrorViewHolder mirrorViewHolder, int i) {
        bindHolder(mirrorViewHolder, i);
    }

    public class MirrorViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final LinearLayout border;

        MirrorViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.imageView);
            this.border = (LinearLayout) view.findViewById(R.id.border);
        }
    }

    public Mirror3DAdapter(Activity activity, ArrayList<LabeledMargins> items) {
        this.activity = activity;
        this.items = items;
        // The activity must implement Mirror3DSelectListener, or this cast throws
        // ClassCastException.
        this.callback = (Mirror3DSelectListener) activity;
    }

    public MirrorViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        return new MirrorViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.adapter_mirror, viewGroup, false));
    }

    public void bindHolder(final MirrorViewHolder mirrorViewHolder, int i) {
        if (i == Integer.parseInt(this.selectedPosition)) {
            mirrorViewHolder.image.setColorFilter(ContextCompat.getColor(this.activity, R.color.Button_Selected_Color));
        } else {
            // The transparent filter removes the tint a recycled view may keep from an earlier
            // selected row.
            mirrorViewHolder.image.setColorFilter(ContextCompat.getColor(this.activity, R.color.transparent));
        }
        // getBottom is boxed to an Integer, so Glide loads it as a resource id.
        com.bumptech.glide.Glide.with(this.activity).load(Integer.valueOf(this.items.get(i).getBottom())).into(mirrorViewHolder.image);

        mirrorViewHolder.border.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mirror3DAdapter.this.onItemClick(mirrorViewHolder, view);
            }
        });
    }

    private void onItemClick(MirrorViewHolder mirrorViewHolder, View view) {
        int adapterPosition = mirrorViewHolder.getAdapterPosition();
        this.selectedPosition = String.valueOf(adapterPosition);
        // Rebinds all rows, moving the tint from the old row to the clicked one before the
        // activity is told.
        notifyDataSetChanged();
        this.callback.onMirror3DSelected(adapterPosition);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
