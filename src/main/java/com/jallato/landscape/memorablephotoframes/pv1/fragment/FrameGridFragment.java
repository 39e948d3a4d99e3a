/*
 * Shows a four-column grid of frame thumbnails above or beside an ad strip, and turns a tapped
 * frame into a selection for the host. The frame list and the listener arrive only through the
 * three-argument constructor, and the adapter indexes the same list the fragment holds. A tap
 * opens a confirm dialog. Either answer downloads the full-size image, and on success the positive
 * answer also records the frame through PhotoBorderDao before the listener receives its URL.
 * onStart fills adContainer with an ad and onStop empties it, so ad views are paired with each
 * visible period.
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.database.tables.PhotoBorderDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.FrameSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

import java.util.ArrayList;

public class FrameGridFragment extends Fragment {

    private boolean forceReload;
    private RelativeLayout adContainer;
    /**
     * Captured in onCreateView and used as the context for the adapter, ads, dialogs and toasts;
     * it stays null until the view is first created.
     */
    private FragmentActivity hostActivity;
    private FrameSelectionListener listener;
    /**
     * Handed by reference to FrameAdapter, so the fragment and adapter read one list; null when
     * built through the no-arg constructor.
     */
    private ArrayList<BorderResponse.BorderItem> frames;

    public FrameGridFragment() {
    }

    /**
     * The lint check is suppressed because the arguments live only in this instance's fields, not
     * in a saved Bundle.
     */
    @SuppressLint("ValidFragment")
    public FrameGridFragment(FrameSelectionListener listener, ArrayList<BorderResponse.BorderItem> frames, boolean forceReload) {
        this.listener = listener;
        this.frames = frames;
        this.forceReload = forceReload;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated through the no-arg constructor it has no frames nor listener: it goes, and the
        // host shows it again from its More button.
        if (frames == null) getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set here, before onStart and onStop touch it.
        adContainer = (RelativeLayout) view.findViewById(R.id.adView);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.stickerRecyclerView);

        // Scroll-listener setup is best-effort: any exception is swallowed and the grid still gets
        // its layout manager and adapter.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(1);
            recyclerView.addOnScrollListener(scrollListener);
        } catch (Exception ignored) {
        }

        // Four fixed columns, scrolling vertically, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(hostActivity, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(new FrameAdapter(hostActivity, frames));
    }


    @Override
    public void onStart() {
        super.onStart();

        // Without a network the ad strip is hidden instead of requesting any ad; exceptions here
        // are swallowed so a failed ad never stops the fragment from starting.
        try {
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadAd(true);
            } else adContainer.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * With true, AdManager is asked to load a native ad into adContainer. That ad's onError
     * re-enters with false, so a failed native load falls back to the banner from
     * createStartAppBanner, added to the same container. Any exception while requesting either
     * kind hides the container.
     */
    private void loadAd(boolean isFacebook) {
        try {
            if (isFacebook) {
                AdManager.getInstance(hostActivity).loadNativeAd(hostActivity, adContainer, new NativeAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
            } else {
                adContainer.addView(AdManager.getInstance(hostActivity).createStartAppBanner(hostActivity));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // onStart adds ad content on every start, so clearing here keeps a restart from
            // stacking another view into the container.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Binds each frame's thumbnail into a grid cell and turns taps into the save-and-select flow;
     * there is a single view type.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final ArrayList<BorderResponse.BorderItem> frames;
        private final DisplayImageOptions imageOptions;

        FrameAdapter(Context context, ArrayList<BorderResponse.BorderItem> frames) {
            this.frames = frames;
            this.inflater = LayoutInflater.from(context);
            // Shared by every cell: a loading placeholder, no_image for an empty URI or a failed
            // load, memory and disk caching, EXIF orientation applied, and full 32-bit ARGB
            // bitmaps.
            this.imageOptions = new DisplayImageOptions.Builder()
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
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because newViewHolder creates only FrameViewHolder instances.
            bindFrame((FrameViewHolder) viewHolder, position);
        }

        public FrameViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        void bindFrame(FrameViewHolder holder, int position) {
            // The thumb path is appended to a fixed base URL. The listener only drives the cell's
            // spinner: it is shown when loading starts and hidden on failure or completion. The
            // trailing null is the progress listener.
            ImageLoader.getInstance().displayImage("http://images.example/" + frames.get(position).getThumb(), holder.image, imageOptions, new SimpleImageLoadingListener() {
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
            // The lambda captures the holder, not the bound position, so the position is read from
            // the holder when the dialog is answered.
            holder.itemView.setOnClickListener(v -> onFrameClicked(holder, v));
        }

        /**
         * The positive answer saves the frame and selects it, the negative answer only selects it,
         * and neutral does nothing. Both read the holder's current adapter position at answer
         * time.
         */
        private void onFrameClicked(FrameViewHolder holder, View clickedView) {
            DialogHelper.showConfirmDialog(hostActivity, getString(R.string.confirm_save_title), new AlertDialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    savePaint(holder.getAdapterPosition(), true);
                }

                @Override
                public void onNegative() {
                    savePaint(holder.getAdapterPosition(), false);
                }

                @Override
                public void onNeutral() {

                }
            });
        }

        /**
         * Shows a non-cancelable progress dialog, then loads the frame's full-size image. With a
         * non-null bitmap it optionally inserts the frame id and URL through PhotoBorderDao,
         * dismisses the dialog and passes the URL, not the bitmap, to the listener with index 0.
         * On failure it dismisses the dialog and shows save_error.
         */
        private void savePaint(int position, boolean save) {
            final ProgressDialog progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();

            final BorderResponse.BorderItem border = frames.get(position);
            // Uses the original path, not the thumb shown in the grid.
            final String url = "http://images.example/" + border.getOriginal();


            BitmapPreloader.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        try {
                            //insert border info into database
                            if (save) {
                                PhotoBorderDao photoBorderDao = new PhotoBorderDao();
                                photoBorderDao.insertPhotoBorder(hostActivity, border.getId(), url);
                            }
                            progressDialog.dismiss();
                            // The listener is null when the fragment was built through the no-arg
                            // constructor.
                            if (listener != null)
                                listener.onPhotoBorderSelected(0, url, true);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        progressDialog.dismiss();
                        Toast.makeText(hostActivity, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {

                    }

                }
            }, true);
        }

        @Override
        public int getItemCount() {
            // One cell per entry of the shared frame list.
            return this.frames.size();
        }

        /**
         * Looks up the image view and spinner once per cell, so binding does no findViewById.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final ProgressBar progressBar;

            FrameViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
