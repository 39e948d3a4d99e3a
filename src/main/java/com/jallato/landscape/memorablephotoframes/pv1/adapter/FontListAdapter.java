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
    private String selectedPosition = "";
    private final File fontDir;

    public FontListAdapter(Activity paramContext, List<String> paramList) {
        this.activity = paramContext;
        this.fontNames = paramList;
        this.fontDir = FileHelper.getTypefacesDir(this.activity);
        this.assets = this.activity.getAssets();
    }

    public FontViewHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
        return new FontViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.adapter_font, paramViewGroup, false));
    }

    public void bindFont(FontViewHolder paramFontViewHolder, int paramInt) {
        if (this.selectedPosition.equals("")) {
            paramFontViewHolder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
        } else if (paramInt == Integer.parseInt(this.selectedPosition)) {
            paramFontViewHolder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.Button_Selected_Color));
        } else {
            paramFontViewHolder.label.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
        }
        Typeface localTypeface = Typeface.DEFAULT;
        if (paramInt != 0) {
            if (paramInt < this.fontNames.size()) {
                localTypeface = Typeface.createFromAsset(this.assets, "typeface/" + (String) this.fontNames.get(paramInt));
            } else {
                // Positions past the bundled fonts come from the fonts directory
                try {
                    localTypeface = Typeface.createFromFile(FileHelper.getTypefacesDir(this.activity).toString() + "/" + this.fontDir.list()[(paramInt - this.fontNames.size())]);
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        }
        paramFontViewHolder.label.setTypeface(localTypeface);
    }

    public int getItemCount() {
        int i = this.fontDir.list().length;
        return this.fontNames.size() + i;
    }

    public void setSelectedPosition(int paramInt) {
        this.selectedPosition = String.valueOf(paramInt);
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder paramx, int paramInt) {
        bindFont((FontViewHolder) paramx, paramInt);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        FontViewHolder(View paramView) {
            super(paramView);
            this.label = paramView.findViewById(R.id.textView);
        }
    }

}
