/*
 * Backs an adapter view of colour swatches and marks one chosen item with a border. Each entry is
 * either a colour, tinted onto a stroke rectangle when style is 1, or a drawable resource id
 * otherwise. setSelectedPosition stores the chosen index and asks for a redraw, so getView shows
 * the border only on that item.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallato.landscape.memorablephotoframes.pv1.R;

import java.util.ArrayList;

public class TextColorAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Integer> colors;
    /**
     * Kept as text. Until setSelectedPosition is first called, no position matches it and every
     * border stays hidden.
     */
    private String selectedPosition = "";
    // 1 = tint a stroke rectangle with the color, otherwise the value is an image resource
    private final int style;

    class ColorViewHolder {
        ImageView border;
        ImageView image;

        ColorViewHolder() {
        }
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the colour stored there.
        return Integer.valueOf(i);
    }

    public TextColorAdapter(Activity activity, ArrayList<Integer> colors, int style) {
        this.activity = activity;
        this.colors = colors;
        this.style = style;
    }

    @Override
    public int getCount() {
        return this.colors.size();
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a fresh row and ignores the recycled view, so the holder only groups
        // the two image views locally.
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.adapter_text_color, null, false);
        ColorViewHolder colorViewHolder = new ColorViewHolder();
        colorViewHolder.image = (ImageView) inflate.findViewById(R.id.imageView);
        colorViewHolder.border = (ImageView) inflate.findViewById(R.id.border);
        // After setSelectedPosition(3), row 3 compares "3" with "3" and shows its border; every
        // other row hides it.
        if (this.selectedPosition.equals("")) {
            colorViewHolder.border.setVisibility(View.GONE);
        } else if (this.selectedPosition.equals(String.valueOf(i))) {
            colorViewHolder.border.setVisibility(View.VISIBLE);
        } else {
            colorViewHolder.border.setVisibility(View.GONE);
        }
        if (this.style == 1) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.stroke_rect);
            // Same colour as multiplier and addend: a black pixel becomes exactly that colour, and
            // lighter pixels are pushed further toward white, clamped per channel.
            drawable.setColorFilter(new LightingColorFilter(this.colors.get(i), this.colors.get(i)));
            colorViewHolder.image.setImageDrawable(drawable);
        } else {
            // In this style the list value is a drawable resource id, not a colour.
            colorViewHolder.image.setImageResource(this.colors.get(i));
        }
        return inflate;
    }

    public void setSelectedPosition(int i) {
        this.selectedPosition = String.valueOf(i);
        // Redraws all rows so the border moves from the old item to the new one.
        notifyDataSetChanged();
    }
}
