/*
 * Shows a list of fonts, with each row's label drawn in its own typeface. Positions below the size
 * of the supplied name list load files from the "typeface/" asset folder. Later positions take, in
 * order, the entries of the app's typefaces directory, so the item count is the sum of the two.
 * Position 0 always uses the default typeface. The directory is listed again on each count, so
 * files added there appear after refresh().
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.pv1.R;

import java.io.File;
import java.util.ArrayList;

public class AssetFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList fontNames;
    private final Context context;
    private final AssetManager assets;
    /**
     * Captured once; its listing supplies the file names for positions past the bundled list.
     */
    private final File fontDir;

    public AssetFontAdapter(Context context, ArrayList fontNames) {
        this.context = context;
        this.fontNames = fontNames;
        this.assets = context.getAssets();
        this.fontDir = FileHelper.getTypefacesDir(context);
    }

    public AssetFontViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AssetFontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_font, parent, false));
    }

    private void bindFont(AssetFontViewHolder holder, int position) {
        Typeface typeface = Typeface.DEFAULT;
        // Position 0 is never loaded from assets, even though it counts as a bundled name.
        if (position != 0) {
            if (position < this.fontNames.size()) {
                typeface = Typeface.createFromAsset(this.assets, "typeface/" + this.fontNames.get(position));
            } else {
                // Positions past the bundled fonts come from the fonts directory
                try {
                    // For example, with 10 bundled names, position 12 takes entry 2 of the
                    // directory listing. If the load fails, the default typeface stays.
                    typeface = Typeface.createFromFile(FileHelper.getTypefacesDir(this.context).toString() + "/" + this.fontDir.list()[(position - this.fontNames.size())]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        holder.label.setTypeface(typeface);
    }

    public void refresh() {
        // Rebinds every row and recounts the directory entries through getItemCount.
        notifyDataSetChanged();
    }

    public int getItemCount() {
        int i = FileHelper.getTypefacesDir(this.context).list().length;
        return this.fontNames.size() + i;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((AssetFontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class AssetFontViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        AssetFontViewHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.textView);
        }
    }

}
