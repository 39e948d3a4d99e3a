/*
 * Shows the photos of the bucket currently chosen in the app controller as Glide-loaded
 * thumbnails, and hands a tapped photo to the controller and an optional click listener. The
 * adapter keeps no copy of the data. Both the count and each item are read from the controller's
 * current bucket on every call, so switching buckets changes what the adapter reports.
 * RecyclerView calls onCreateViewHolder to inflate items_by_folder, then onBindViewHolder, which
 * loads the image and wires the click.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.ItemClickListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ImageModel;

public class FoldersAdapter extends RecyclerView.Adapter {

    /**
     * The single source of both count and items; the view only reflects a change of bucket once
     * the adapter is notified.
     */
    private final AppController controller = AppController.getInstance();
    private ItemClickListener<Object> listener;
    private final LayoutInflater inflater;
    /**
     * Created from the constructor's context, so Glide ties its loads to that context's lifecycle.
     */
    private final com.bumptech.glide.RequestManager requestManager;

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FolderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FoldersAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = com.bumptech.glide.Glide.with(context);
    }

    public void setListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return controller.getBucketPhotos(controller.getCurrentBucketId()).size();
    }

    private ImageModel getItem(int position) {
        // Every element of the bucket list must be an ImageModel, or this cast throws
        // ClassCastException.
        return (ImageModel) controller.getBucketPhotos(controller.getCurrentBucketId()).get(position);
    }


    class FolderViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final View clickableView;

        FolderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView1);
            clickableView = itemView.findViewById(R.id.clickableView);

        }
    }

    @SuppressLint("DefaultLocale")
    public void bindItem(FolderViewHolder holder, int position) {


        final ImageModel imageModel = getItem(position);
        // Glide loads asynchronously, so the image view has no drawable until the load finishes.
        requestManager.load(imageModel.getImagePath()).into(holder.imageView);
        // The click handler reads the model captured at bind time, not the position at click time.
        holder.clickableView.setOnClickListener(v -> onItemClicked(holder,imageModel,v));

    }

    private void onItemClicked(FolderViewHolder holder,ImageModel imageModel, View v)
    {
        // A null drawable means the thumbnail never loaded (still pending or failed), so the photo
        // is not selected and the listener is not told.
        if (holder.imageView.getDrawable() == null) {
            Toast.makeText(controller, R.string.image_corrupted, Toast.LENGTH_LONG).show();
            return;
        }
        imageModel.setSelected(false);
        controller.selectPhoto(imageModel);
        // Uses the holder's current adapter position so that the redraw targets the cell as it is
        // now.
        notifyItemChanged(holder.getAdapterPosition());
        // The listener stays null until setListener is called, and clicks are still handled
        // without it.
        if (listener != null) {
            listener.onItemClick(v, imageModel);
        }
    }

    public FolderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        return new FolderViewHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }
}
