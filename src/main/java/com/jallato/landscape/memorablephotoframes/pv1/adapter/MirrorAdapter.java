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
    private String selectedPosition = "0";

    public MirrorAdapter(Activity paramActivity, ArrayList<FrameItem> paramArrayList) {
        this.activity = paramActivity;
        this.items = paramArrayList;
        this.callback = ((MirrorSelectListener) paramActivity);
    }

    public MirrorViewHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
        return new MirrorViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.adapter_mirror, paramViewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder paramx, int paramInt) {
        bindMirror((MirrorViewHolder) paramx, paramInt);
    }

    private void bindMirror(MirrorViewHolder paramMirrorViewHolder, int paramInt) {
        if (paramInt == Integer.parseInt(this.selectedPosition)) {
            paramMirrorViewHolder.border1Layout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.Button_Selected_Color));
        } else {
            paramMirrorViewHolder.border1Layout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transparent));
        }
        Glide.with(this.activity).load(Integer.valueOf(this.items.get(paramInt).getImage())).into(paramMirrorViewHolder.image);
        paramMirrorViewHolder.borderLayout.setOnClickListener(view -> this.onMirrorClick(paramMirrorViewHolder, view));
    }

    private void onMirrorClick(MirrorViewHolder paramMirrorViewHolder, View paramView) {
        int adapterPosition = paramMirrorViewHolder.getAdapterPosition();
        this.selectedPosition = String.valueOf(adapterPosition);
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

        MirrorViewHolder(View paramView) {
            super(paramView);
            this.image = paramView.findViewById(R.id.imageView);
            this.border1Layout = paramView.findViewById(R.id.border1);
            this.borderLayout = paramView.findViewById(R.id.border);
        }
    }
}
