/*
 * Lists fonts with each label in its own typeface and the chosen row tinted. Bundled asset fonts
 * and files in the app's typefaces directory are combined into one list. Positions below
 * fontNames.size() load "typeface/" assets, later ones index the directory listing, and position 0
 * uses the default typeface. setSelectedPosition stores the choice as a string and rebinds every
 * row. bindFont then compares each position with that choice to pick the selected color or white.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.pv1.R;

import java.io.File;
import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private AssetManager assets;
    private final List<String> fontNames;
    /**
     * An empty string means nothing is selected. Otherwise it holds a number written by
     * setSelectedPosition, so parseInt always succeeds.
     */
    private String selectedPosition = "";
    private final File fontDir;

    public FontListAdapter(Activity activity, List<String> fontNames) {
        this.activity = activity;
        this.fontNames = fontNames;
        this.fontDir = FileHelper.getTypefacesDir(this.activity);
        this.assets = this.activity.getAssets();
    }

    public FontViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.adapter_font, parent, false));
    }

    public void bindFont(FontViewHolder holder, int position) {
        // With no selection, every label is white.
        if (this.selectedPosition.equals("")) {
            holder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
        } else if (position == Integer.parseInt(this.selectedPosition)) {
            holder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.Button_Selected_Color));
        } else {
            holder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
        }
        Typeface typeface = Typeface.DEFAULT;
        if (position != 0) {
            if (position < this.fontNames.size()) {
                // Position 0 never reaches this branch, so fontNames entry 0 is never loaded as a
                // typeface.
                typeface = Typeface.createFromAsset(this.assets, "typeface/" + (String) this.fontNames.get(position));
            } else {
                // Positions past the bundled fonts come from the fonts directory
                try {
                    // For example, with 8 bundled names, position 9 reads directory entry 1. If
                    // the file fails to load, the default typeface is kept.
                    typeface = Typeface.createFromFile(FileHelper.getTypefacesDir(this.activity).toString() + "/" + this.fontDir.list()[(position - this.fontNames.size())]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        holder.label.setTypeface(typeface);
    }

    public int getItemCount() {
        // The directory is listed on each count, so newly added files appear after the next
        // notifyDataSetChanged.
        int i = this.fontDir.list().length;
        return this.fontNames.size() + i;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = String.valueOf(position);
        // Rebinds every row, so the previously tinted row goes back to white.
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        FontViewHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.textView);
        }
    }

}
