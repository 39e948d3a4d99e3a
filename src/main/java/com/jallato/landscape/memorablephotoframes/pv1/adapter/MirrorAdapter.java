/*
 * Shows mirror-mode thumbnails loaded with Glide from drawable resource ids and fills the selected
 * row's inner border with the selected color. Tapping a row's outer border records its position,
 * rebinds all rows so the highlight moves, and reports the position to the hosting activity. That
 * activity must implement MirrorSelectListener.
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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.MirrorSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FrameItem;

import java.util.ArrayList;

public class MirrorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<FrameItem> items;
    private final Activity activity;
    private final MirrorSelectListener callback;
    /**
     * Starts at "0", so the first row is highlighted before any tap. It only ever holds a
     * parseable number.
     */
    private String selectedPosition = "0";

    public MirrorAdapter(Activity activity, ArrayList<FrameItem> items) {
        this.activity = activity;
        this.items = items;
        // If the activity does not implement MirrorSelectListener, the cast throws
        // ClassCastException here, at construction.
        this.callback = ((MirrorSelectListener) activity);
    }

    public MirrorViewHolder createHolder(ViewGroup parent, int viewType) {
        return new MirrorViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.adapter_mirror, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMirror((MirrorViewHolder) holder, position);
    }

    private void bindMirror(MirrorViewHolder holder, int position) {
        // Only one row matches, so exactly one inner border gets the selected color and the rest
        // turn transparent.
        if (position == Integer.parseInt(this.selectedPosition)) {
            holder.border1Layout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.Button_Selected_Color));
        } else {
            holder.border1Layout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transparent));
        }
        // Converted to an Integer so Glide's load(Integer) overload treats the value as a drawable
        // resource id.
        Glide.with(this.activity).load(Integer.valueOf(this.items.get(position).getImage())).into(holder.image);
        // The listener is set on the outer border layout, not on the image itself.
        holder.borderLayout.setOnClickListener(view -> this.onMirrorClick(holder, view));
    }

    private void onMirrorClick(MirrorViewHolder holder, View view) {
        // Read at click time rather than captured at bind, so it reflects the row's current place
        // in the list.
        int adapterPosition = holder.getAdapterPosition();
        this.selectedPosition = String.valueOf(adapterPosition);
        // Full rebind: the old row turns transparent and the new one is drawn highlighted.
        notifyDataSetChanged();
        this.callback.onMirrorSelected(adapterPosition);
    }

    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class MirrorViewHolder
            extends RecyclerView.ViewHolder {
        final ImageView image;
        final LinearLayout borderLayout;
        final RelativeLayout border1Layout;

        MirrorViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.imageView);
            this.border1Layout = view.findViewById(R.id.border1);
            this.borderLayout = view.findViewById(R.id.border);
        }
    }
}
