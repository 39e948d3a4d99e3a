/*
 * Shows one overlay category's thumbnails in a four-column grid loaded with Universal Image
 * Loader. A tap asks for confirmation; the positive answer downloads the full image and records it
 * through OverlayDao, and the negative answer downloads it without recording. Once the download
 * succeeds, FrameSelectionListener.onOverlaySelected receives the full image URL. The listener and
 * category come only through the argument constructor; the no-argument constructor leaves them
 * null.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.widget.recyclerview.scroll.RecyclerScrollListener;
import com.jallato.landscape.memorablephotoframes.database.tables.OverlayDao;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.listener.FrameSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.OverlayResponse;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class StickerFragment extends Fragment {

    private boolean cacheImages;
    private OverlayResponse.OverlayCategory stickerSet;
    /**
     * May be null, as after the no-argument constructor, in which case a completed save notifies
     * no one.
     */
    private FrameSelectionListener listener;
    private FragmentActivity activity;

    /**
     * Supplies the category to show and the listener to notify; neither is kept in fragment
     * arguments.
     */
    @SuppressLint("ValidFragment")
    public StickerFragment(FrameSelectionListener listener, OverlayResponse.OverlayCategory stickerSet, boolean cacheImages) {
        this.listener = listener;
        this.stickerSet = stickerSet;
        this.cacheImages = cacheImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.stickerRecyclerView);
        try {
            // Scroll-listener setup is best-effort; a failure here still leaves the grid usable.
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(1);
            recyclerView.addOnScrollListener(scrollListener);
        } catch (Exception ignored) {
        }
        // Four equal columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));

        // No adapter is set when the category is missing or has no images, so the grid stays
        // empty.
        if (stickerSet != null && stickerSet.getImages() != null && stickerSet.getImages().size() != 0) {
            recyclerView.setAdapter(new StickerAdapter(activity, stickerSet.getImages()));
        }

        RelativeLayout adView = view.findViewById(R.id.adView);
        // The ad container is always hidden in this fragment.
        adView.setVisibility(View.GONE);

    }

    /**
     * Leaves stickerSet and listener null, so onViewCreated shows an empty grid.
     */
    public StickerFragment() {
    }


    /**
     * Inner class so its callbacks can use the fragment's activity, listener and resources.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private final ArrayList<OverlayResponse.OverlayCategory.OverlayImage> stickers;
        private final DisplayImageOptions imageOptions;

        StickerAdapter(Context context, ArrayList<OverlayResponse.OverlayCategory.OverlayImage> stickers) {
            this.stickers = stickers;
            inflater = LayoutInflater.from(context);
            // Placeholders cover loading, empty and failed URIs; results are cached in memory and
            // on disk, and EXIF orientation is honoured.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_loading)
                    .showImageForEmptyUri(R.drawable.no_image)
                    .showImageOnFail(R.drawable.no_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // Only StickerViewHolder instances are created by inflateViewHolder, so this cast
            // holds.
            bindSticker((StickerViewHolder) holder, position);




        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public StickerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        void bindSticker(StickerViewHolder holder, final int position) {
            // Thumbnail path is appended to a fixed base URL; the item's progress bar shows while
            // loading and hides on success or failure.
            ImageLoader.getInstance().displayImage("http://content.example/" + stickers.get(position).getThumb(), holder.imageView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }
            }, null);


            // Each click opens a confirmation dialog for this row.
            holder.itemView.setOnClickListener(view -> confirmSave(holder, view));
        }

        private void confirmSave(StickerViewHolder holder, View view) {
            // The position is read from the holder when a button is pressed, so it matches the
            // current row rather than the bind-time index.
            DialogHelper.showConfirmDialog(activity, getString(R.string.confirm_save_title), new AlertDialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    // Positive also records the overlay through OverlayDao; negative only
                    // downloads and selects it.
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

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;
            private final ProgressBar progressBar;

            StickerViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }

        private void saveSticker(int position, boolean cache) {

            // The dialog cannot be cancelled and is dismissed only from the load callbacks.
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();

            // Full-size image URL, built from the item's original path; this is what the listener
            // receives.
            String url = "http://content.example/" + stickers.get(position).getOriginal();

            // Item is captured now so the async callback uses the same entry as the URL.
            OverlayResponse.OverlayCategory.OverlayImage sticker = stickers.get(position);


            BitmapPreloader.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    if (loadedImage != null) {
                        try {

                            // Stored with the item id and the same full-size URL.
                            if (cache) {
                                new OverlayDao().insertOverlay(getContext(), sticker.getId(), "http://content.example/" + sticker.getOriginal());

                            }

                            progressDialog.dismiss();
                            // The first argument is always 0 and the last always true.
                            if (listener != null)
                                listener.onOverlaySelected(0, url, true);

                        } catch (Exception ignored) {
                        }

                    }
                }


                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the dialog closes and an error toast shows; exceptions from a
                    // detached fragment are swallowed.
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }, true);


        }


    }
}
