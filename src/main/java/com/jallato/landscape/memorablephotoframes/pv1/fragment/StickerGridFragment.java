/*
 * Shows a four-column grid of sticker thumbnails from one FramesResponse group, with an ad slot
 * alongside. Tapping a sticker opens a confirm dialog; the positive and negative answers both
 * download the full image and then pass its URL to the BackgroundSelectListener, and the positive
 * answer also records the frame through FrameDao. In onStart, when the network is up, an ad is
 * requested into the slot: first a native ad and, if that reports an error, a banner. onStop
 * empties the slot so each start begins fresh.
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.recyclerview.scroll.RecyclerScrollListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.database.tables.FrameDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FramesResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.BackgroundSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;

import java.util.ArrayList;

/**
 * The group and listener arrive only through the second constructor and are not stored in
 * arguments. An instance made with the no-argument constructor has no group, so its grid stays
 * empty, and it has no listener to notify.
 */
@SuppressLint("ValidFragment")
public class StickerGridFragment extends Fragment {

    private FramesResponse stickerGroup;
    private RelativeLayout adContainer;
    private FragmentActivity host;
    private BackgroundSelectListener listener;
    private boolean cacheImages;

    public StickerGridFragment() {
    }

    public StickerGridFragment(BackgroundSelectListener listener, FramesResponse stickerGroup, boolean cacheImages) {
        this.listener = listener;
        this.stickerGroup = stickerGroup;
        this.cacheImages = cacheImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is the context for the adapter, for AdManager and for the banner view.
        host = getActivity();

        View view = inflater.inflate(R.layout.fragment_sticker_grid, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.stickerRecyclerView);

        try {
            RecyclerScrollListener listener = new RecyclerScrollListener();
            listener.setThreshold(1);
            recyclerView.addOnScrollListener(listener);
        } catch (Exception ignore) {
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        adContainer = view.findViewById(R.id.adView);

        // A missing or empty group leaves the grid without an adapter.
        if (stickerGroup == null || stickerGroup.getFrames() == null
                || stickerGroup.getFrames().size() == 0) {
        } else {
            StickerAdapter adapter = new StickerAdapter(host, stickerGroup.getFrames());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a network the slot is hidden. Any exception here is ignored and leaves the slot
        // unchanged.
        try {
            if (ConnectivityReceiver.isNetworkAvailable())
                loadAd(true);
            else
                adContainer.setVisibility(View.GONE);
        } catch (Exception ignore) {
        }
    }

    /**
     * With true, this requests a native ad into adContainer; that ad's onError calls back with
     * false, which adds a banner view instead. Any exception while requesting either one hides the
     * slot.
     */
    private void loadAd(boolean facebook) {
        try {
            if (facebook) {
                AdManager.getInstance(host).loadNativeAd(host, adContainer, new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Falls back to the banner. The false branch never calls loadAd again, so
                        // there is at most one fallback.
                        loadAd(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } else {
                View bannerView = AdManager.getInstance(host).createStartAppBanner(host);
                adContainer.addView(bannerView);
            }
        } catch (Exception ex) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clears the slot so the next onStart does not add a second ad view next to the first.
            adContainer.removeAllViews();
        } catch (Exception ignore) {
        }
    }

    /**
     * Binds one thumbnail cell per FrameItem, using the list exactly as it was passed in.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        private final ArrayList<FramesResponse.FrameItem> stickers;
        private final DisplayImageOptions imageOptions;
        private final LayoutInflater inflater;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        StickerAdapter(Context context, ArrayList<FramesResponse.FrameItem> items) {

            this.stickers = items;
            this.inflater = LayoutInflater.from(context);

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

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final ProgressBar progress;

            StickerViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.imageView);
                progress = itemView.findViewById(R.id.progressBar);
            }
        }

        public StickerViewHolder inflateItem(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.adapter_frame, parent, false);
            return new StickerViewHolder(itemView);
        }

        void bindSticker(final StickerViewHolder holder, int position) {

            // The grid shows the small thumbnail, while saveSticker loads getOriginal instead.
            String url = "http://media.example/" + stickers.get(position).getThumb();

            // The progress bar is shown when loading starts and hidden on failure or completion.
            // The final argument passes no progress listener.
            ImageLoader.getInstance().displayImage(url, holder.image, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            try {
                                holder.progress.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            try {
                                holder.progress.setVisibility(View.GONE);
                            } catch (Exception ignore) {
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                holder.progress.setVisibility(View.GONE);
                            } catch (Exception ignore) {
                            }
                        }
                    }, null);

            // The sticker's position is read at tap time, not captured here.
            holder.itemView.setOnClickListener(v -> onStickerClicked(holder, v));
        }

        /**
         * Positive saves and selects, negative selects without saving, and neutral does nothing.
         * The position is read only when a button is pressed.
         */
        private void onStickerClicked(StickerViewHolder holder, View view) {

            DialogHelper.showConfirmDialog(host, getString(R.string.confirm_save_title), new AlertDialogHelper.DialogListener() {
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
         * Shows a non-cancelable progress dialog and fetches the full image through
         * BitmapPreloader. On a non-null bitmap it records the frame if saveImage is true, closes
         * the dialog, and passes the image URL (not the bitmap) to the listener with 0 and true.
         * On failure it closes the dialog and shows a toast.
         */
        private void saveSticker(int position, boolean saveImage) {

            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setMessage("Saving Image ...");
            dialog.show();

            // The frame and URL are fixed before the load starts, so the callbacks act on the
            // tapped sticker.
            FramesResponse.FrameItem frame = stickers.get(position);

            String url = "http://media.example/" + frame.getOriginal();

            BitmapPreloader.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    if (loadedImage != null) {
                        try {
                            // Only the positive answer stores the frame id together with its
                            // full-image URL.
                            if (saveImage)
                                new FrameDao().insertFrame(getContext(), frame.getId(), url);

                            // The dialog closes after the insert. An exception from the insert
                            // skips both this dismiss and the listener call.
                            dialog.dismiss();

                            if (listener != null)
                                listener.onBGSelected(0, url, true);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        dialog.dismiss();
                        // The failure toast uses the save_error string, and any exception while
                        // showing it is ignored.
                        Toast.makeText(getActivity(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }, true);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSticker((StickerViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // One cell for each frame in the group.
            return stickers.size();
        }
    }
}
