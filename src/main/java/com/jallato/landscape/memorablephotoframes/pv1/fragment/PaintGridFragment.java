/*
 * Shows an eight-column grid of paint icons, where each paint carries several images, with the
 * same ad strip and confirm-then-save flow as the frame grid. Binding a cell shows the paint's
 * icon and also starts loads of all its images before any tap. Saving loads every image
 * synchronously on a worker thread. Back on the main thread it either shows an error or optionally
 * stores the paint through PaintDao and hands the bitmap list to the listener. onStart adds ad
 * views to adContainer and onStop removes them.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.database.tables.PaintDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.PaintResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.PaintSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

import java.util.ArrayList;

public class PaintGridFragment extends Fragment {

    /**
     * May be null, for example after the no-arg constructor; onViewCreated then attaches no
     * adapter.
     */
    private PaintResponse paints;
    private boolean forceReload;
    private FragmentActivity hostActivity;
    private RelativeLayout adContainer;
    private PaintSelectionListener listener;

    public PaintGridFragment() {
    }

    /**
     * The lint check is suppressed because these arguments are kept only in fields, not in a saved
     * Bundle.
     */
    @SuppressLint("ValidFragment")
    public PaintGridFragment(PaintSelectionListener listener, PaintResponse paints, boolean forceReload) {
        this.listener = listener;
        this.paints = paints;
        this.forceReload = forceReload;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.stickerRecyclerView);

        // Best-effort: a failure here is swallowed and the grid setup continues.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(1);
            recyclerView.addOnScrollListener(scrollListener);
        } catch (Exception ignored) {
        }
        // Looked up here because onStart and onStop both depend on it.
        adContainer = (RelativeLayout) view.findViewById(R.id.adView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 8, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // With a null response, a null list or an empty list, no adapter is set and the grid stays
        // empty.
        if (paints != null && paints.getPaints() != null && paints.getPaints().size() != 0) {
            recyclerView.setAdapter(new PaintAdapter(hostActivity, paints.getPaints()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a network the ad strip is hidden; any exception is swallowed.
        try {
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadAd(true);
            } else adContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * With true, a banner view from loadBannerAd is added at once. Its onError re-enters with
     * false, which adds the fallback banner to the same container. An exception while requesting
     * either kind hides the container.
     */
    private void loadAd(boolean isFacebook) {
        try {
            if (isFacebook) {
                adContainer.addView(AdManager.getInstance(hostActivity).loadBannerAd(hostActivity, new AdListener() {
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
                }));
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
            // Removes every ad view added in onStart, so each start begins with an empty
            // container.
            adContainer.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds each paint's icon into a cell and turns taps into the save-and-select flow over all of
     * that paint's images.
     */
    public class PaintAdapter extends RecyclerView.Adapter {
        private ArrayList<PaintResponse.PaintCategory> paths;

        private LayoutInflater inflater;
        private DisplayImageOptions imageOptions;

        PaintAdapter(Context context, ArrayList<PaintResponse.PaintCategory> paths) {
            this.paths = paths;
            this.inflater = LayoutInflater.from(context);
            // Same options as the frame grid: placeholder while loading, no_image on an empty URI
            // or failure, memory and disk cache, EXIF orientation, ARGB_8888.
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
            // The cast holds because newViewHolder creates only PaintViewHolder instances.
            bindPaint((PaintViewHolder) viewHolder, position);
        }

        public PaintViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new PaintViewHolder(inflater.inflate(R.layout.adapter_paint, parent, false));
        }

        /**
         * The positive answer stores the paint and selects it, the negative answer only selects
         * it, and neutral does nothing. The position is read from the holder when the dialog is
         * answered.
         */
        private void onPaintClicked(PaintAdapter.PaintViewHolder holder, View clickedView) {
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

        void bindPaint(PaintViewHolder holder, int position) {

            // The holder is captured rather than the position, so a recycled cell reports its
            // current position at tap time.
            holder.itemView.setOnClickListener(v -> onPaintClicked(holder, v));

            // Only the icon is shown in the cell; the paint's own images are never displayed here.
            ImageLoader.getInstance().displayImage("http://images.example/" + paths.get(holder.getAdapterPosition()).getIcon(), holder.image, imageOptions, new SimpleImageLoadingListener() {
            }, null);

            // warm the cache with every image of the paint
            for (int i = 0; i < paths.get(position).getImages().size(); i++) {
                // Runs on every bind, including rebinds while scrolling. For example, a paint with
                // three images starts three loads each time its cell is bound.
                BitmapPreloader.loadImage("http://images.example/" + paths.get(position).getImages().get(i), new SimpleImageLoadingListener(), false);
            }
        }


        /**
         * Blocks the screen with a non-cancelable dialog that is dismissed on the main thread
         * whether the save succeeds or fails.
         */
        private void savePaint(int position, boolean save) {
            final ProgressDialog progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();

            // The images load off the main thread; the result is handled back on it.
            new Thread(() -> {
            // Each URL is recorded in images even if its load fails, so images has one entry per
            // paint image while bitmaps holds only the successes.
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            ArrayList<String> images = new ArrayList<>();
            boolean hasError = false;
            for (int i = 0; i < paths.get(position).getImages().size(); i++) {
                Bitmap bitmap;
                String url = "http://images.example/" + paths.get(position).getImages().get(i);
                images.add(url);
                try {
                    // loadImageSync blocks this worker thread. OutOfMemoryError is caught
                    // separately because it is an Error, not an Exception.
                    bitmap = ImageLoader.getInstance().loadImageSync(url);
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                    e.printStackTrace();
                } catch (Exception e) {
                    bitmap = null;
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                } else hasError = true;
            }

            // One failed image fails the whole save. This final copy lets the UI lambda capture
            // the flag.
            final boolean failed = hasError;
            // Toasts, the database insert, the listener call and the dialog dismissal all run on
            // the main thread.
            hostActivity.runOnUiThread(() -> {
            if (failed) {
                Toast.makeText(hostActivity, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
            } else {
                //insert paint info into database
                StringBuilder imageUrlBuilder = new StringBuilder();
                // With one URL the result is just that URL. With more, every entry, the last
                // included, gets a trailing comma: URLs a and b give "a,b,".
                for (int i = 0; i < images.size(); i++) {
                    int m = images.size() - 1;
                    if (m == 0) {
                        imageUrlBuilder.append(images.get(i));
                    } else imageUrlBuilder.append(images.get(i) + ",");
                }
                // The paint id and full icon URL are stored beside the joined image URLs.
                int paintId = paths.get(position).getId();
                String iconLink = "http://images.example/" + paths.get(position).getIcon();
                if (save) {
                    PaintDao paintDao = new PaintDao();
                    paintDao.insertPaint(hostActivity, paintId, iconLink, imageUrlBuilder.toString());
                }
                // Receives the loaded bitmaps in image order, with index 0.
                listener.onPaintSelected(0, bitmaps, true);
            }
            progressDialog.dismiss();
            });
            }).start();
        }

        @Override
        public int getItemCount() {
            // One cell per paint in the list given to the constructor.
            return this.paths.size();
        }

        /**
         * Looks up the icon view once per cell, so binding does no findViewById.
         */
        public class PaintViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            PaintViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
