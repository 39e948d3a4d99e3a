/*
 * Shows one sticker category as a grid of its images and lets the user pick one. A tap opens a
 * confirm dialog. Either answer downloads the full image, and a positive one also records it
 * through StickerDao. On success, its URL goes to the StickerSelectListener. The grid has 8
 * columns when wideGrid is set and 6 otherwise. It stays without an adapter when the category is
 * null or has no images. Unlike the border grid, this fragment shows no ad and does not remove
 * itself when re-created without data.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.StickerResponse.StickerCategory;
import com.jallato.landscape.memorablephotoframes.database.tables.StickerDao;
import com.jallato.landscape.memorablephotoframes.pv1.listener.StickerSelectListener;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;

import java.util.ArrayList;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

public class StickerPageFragment extends Fragment {
    private FragmentActivity activity;
    /**
     * Told the chosen sticker's URL; null after re-creation through the no-arg constructor, and
     * then downloads finish without notifying anyone.
     */
    private StickerSelectListener listener;
    /**
     * Category whose image list fills the grid; null when the no-arg constructor was used.
     */
    private StickerCategory stickerData;
    private boolean cacheOnDisk;
    /**
     * Chooses 8 columns instead of 6.
     */
    private boolean wideGrid;

    public StickerPageFragment() {
    }

    @SuppressLint({"ValidFragment"})
    public StickerPageFragment(StickerSelectListener stickerSelectListener, StickerCategory stickerData, boolean cacheOnDisk,boolean wideGrid) {
        this.listener = stickerSelectListener;
        this.stickerData = stickerData;
        this.cacheOnDisk = cacheOnDisk;
        this.wideGrid = wideGrid;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Captured here, before onViewCreated passes it to the adapter and the dialogs use it.
        this.activity = getActivity();
        return layoutInflater.inflate(R.layout.fragment_sticker_grid, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        RecyclerView recyclerView = view.findViewById(R.id.stickerRecyclerView);
        // The scroll listener is added inside a try, so a failure there leaves the grid working
        // without it.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(1);
            recyclerView.addOnScrollListener(scrollListener);
        } catch (Exception e) {
        }
        // The 1 is GridLayoutManager's vertical orientation constant; with 6 columns, a 20-image
        // category spans four rows, the last holding 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), wideGrid ? 8 : 6, 1, false));
        // No adapter is set for a null category, a null image list or an empty one, so the grid
        // just stays empty.
        if (this.stickerData != null && this.stickerData.getImages() != null && this.stickerData.getImages().size() != 0) {
            recyclerView.setAdapter(new StickerAdapter(this.activity, this.stickerData.getImages()));
        }
    }

    /**
     * Binds each image of the category to an adapter_sticker cell and, on tap, runs the confirm,
     * download and select flow.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final ArrayList<StickerCategory.StickerImage> items;
        private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

        StickerAdapter(Context context, ArrayList<StickerCategory.StickerImage> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            // Same options as the border grid: a placeholder while loading, no_image for an empty
            // URI or a failure, memory and disk caching, EXIF orientation, ARGB_8888.
            this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }

        public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(this.inflater.inflate(R.layout.adapter_sticker, parent, false));
        }

        /**
         * Holds only the image view; these cells have no spinner.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            StickerViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.imageView);
            }
        }

        void bindItem(final StickerViewHolder holder, int position) {
            // The cell loads the full original image, not a thumbnail, and the empty listener
            // gives no per-cell progress feedback.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("http://assets.frames.example/"+this.items.get(position).getOriginal(), holder.imageView, this.displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {}, null);
            // Set again on every bind, so the click follows the holder's current item.
            holder.itemView.setOnClickListener(view -> showSaveDialog(holder, view));
        }

        private void showSaveDialog(final StickerViewHolder holder, View view) {
            // Positive stores and selects, negative only selects, neutral does nothing; the
            // position is read from the holder when the user answers.
            DialogHelper.showConfirmDialog(activity, getString(R.string.confirm_save_title), new AlertDialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    saveSticker(holder.getAdapterPosition(), true);
                }

                @Override
                public void onNegative() {
                    saveSticker(holder.getAdapterPosition(), false);
                }

                @Override
                public void onNeutral() {
                }
            });
        }

        /**
         * Blocks behind a non-cancelable progress dialog until a load callback dismisses it; the
         * stored URL and the one given to the listener are the same string.
         */
        private void saveSticker(final int position, final boolean save) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setMessage("Saving Image ...");
            dialog.show();
            final StickerCategory.StickerImage stickerImage = this.items.get(position);
            final String url = "http://assets.frames.example/"+stickerImage.getOriginal();
            BitmapPreloader.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        try {
                            if (save) {
                                // Runs before dismiss: if the insert throws, the catch swallows
                                // it, the dialog stays up and the listener is not called.
                                new StickerDao().insertSticker(activity, stickerImage.getId(), url);
                            }
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onStickerSelected(url);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    // The try covers the fragment having been detached by the time the load fails,
                    // when getResources would throw.
                    super.onLoadingFailed(str, view, failReason);
                    try {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns this adapter's holders.
            bindItem( (StickerViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The list is non-null and non-empty, because onViewCreated checks it before creating
            // the adapter.
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

}
