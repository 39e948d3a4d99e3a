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
    private final File fontDir;

    public AssetFontAdapter(Context paramContext, ArrayList paramArrayList) {
        this.context = paramContext;
        this.fontNames = paramArrayList;
        this.assets = paramContext.getAssets();
        this.fontDir = FileHelper.getTypefacesDir(paramContext);
    }

    public AssetFontViewHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
        return new AssetFontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_font, paramViewGroup, false));
    }

    private void bindFont(AssetFontViewHolder paramAssetFontViewHolder, int paramInt) {
        Typeface localTypeface = Typeface.DEFAULT;
        if (paramInt != 0) {
            if (paramInt < this.fontNames.size()) {
                localTypeface = Typeface.createFromAsset(this.assets, "typeface/" + this.fontNames.get(paramInt));
            } else {
                // Positions past the bundled fonts come from the fonts directory
                try {
                    localTypeface = Typeface.createFromFile(FileHelper.getTypefacesDir(this.context).toString() + "/" + this.fontDir.list()[(paramInt - this.fontNames.size())]);
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        }
        paramAssetFontViewHolder.label.setTypeface(localTypeface);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getItemCount() {
        int i = FileHelper.getTypefacesDir(this.context).list().length;
        return this.fontNames.size() + i;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder paramx, int paramInt) {
        bindFont((AssetFontViewHolder) paramx, paramInt);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class AssetFontViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        AssetFontViewHolder(View paramView) {
            super(paramView);
            this.label = paramView.findViewById(R.id.textView);
        }
    }

}
