/*
 * Lists photo buckets from AppController's bucket map as rows with a Glide thumbnail of each
 * bucket's first photo, its folder name and a checkbox. Bucket keys are sorted case-insensitively
 * once, and the first becomes the current bucket. Tapping a row makes that bucket current in
 * AppController and passes its first image to the listener. The adapter then redraws so only that
 * bucket's checkbox is checked.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.ItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ImageModel;

import java.util.ArrayList;
import java.util.Collections;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.SelectorHolder> {

    private com.bumptech.glide.RequestManager imageLoader;
    private LayoutInflater inflater;
    private ItemClickListener<Object> listener;
    private final AppController appController = AppController.getInstance();
    /**
     * A snapshot of the bucket keys taken at construction; buckets added to the map later do not
     * appear.
     */
    private ArrayList<String> keys;

    public ThumbnailAdapter(Context context) {
        // On an empty map keys.get(0) throws, the catch swallows it and inflater stays null; keys
        // is already an empty list, so there are no rows and createHolder is never reached.
        try {
            keys = new ArrayList<>(appController.getBucketMap().keySet());

            imageLoader = com.bumptech.glide.Glide.with(context);
            // Case-insensitive order, so "beach" sorts before "Camera" and the first key becomes
            // the default bucket.
            Collections.sort(keys, String::compareToIgnoreCase);
            appController.setCurrentBucketId(keys.get(0));
            inflater = LayoutInflater.from(context);
        } catch (Exception ignored) {

        }
    }

    public void setListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return keys.size();
    }

    private String getKey(int position) {
        return keys.get(position);
    }

    @Override
    public void onBindViewHolder(SelectorHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SelectorHolder holder, int position) {
        final String key = getKey(position);
        // Each bucket must hold at least one photo, since its first image provides both the
        // thumbnail and the folder name.
        final ImageModel image = appController.getBucketPhotos(key).get(0);
        // The selected state lets a marquee ellipsize scroll the title, if the layout sets one.
        holder.title.setSelected(true);
        holder.title.setText(image.getFolderName());
        imageLoader.load(image.getImagePath()).into(holder.thumbnail);
        // The checkbox reflects only AppController's current bucket, so at most one row is
        // checked.
        holder.checkBox.setChecked(key.equals(appController.getCurrentBucketId()));
        holder.clickArea.setOnClickListener(view -> onItemSelected(key, image,view));
    }

    private void onItemSelected(String key, ImageModel image, View view) {
        // The shared current bucket is set before the listener runs, so the listener already sees
        // the new selection.
        appController.setCurrentBucketId(key);
        if (listener != null) {
            listener.onItemClick(view, image);
        }
        // Rebinds every row so the previously checked bucket loses its check mark.
        notifyDataSetChanged();
    }

    @Override
    public SelectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SelectorHolder createHolder(ViewGroup parent, int viewType) {
        return new SelectorHolder(inflater.inflate(R.layout.items, parent, false));
    }

    class SelectorHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;
        final ImageView thumbnail;
        final TextView title;
        private final View clickArea;

        SelectorHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelect);
            thumbnail = itemView.findViewById(R.id.imageView1);
            title = itemView.findViewById(R.id.textView1);
            clickArea = itemView.findViewById(R.id.clickableView);
        }
    }
}
