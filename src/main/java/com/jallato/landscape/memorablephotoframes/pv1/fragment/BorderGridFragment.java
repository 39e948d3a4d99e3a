/*
 * Shows a four-column grid of border thumbnails from a remote image host, lets the user pick one,
 * and hosts a banner ad under the grid. Picking an item opens a confirm dialog. Either answer
 * downloads the full-size image through BitmapPreloader, and a positive answer also records it
 * with BgBorderDao. On success, the image's URL goes to the BorderSelectListener. The border list
 * and the listener come only through the three-argument constructor, so a copy rebuilt by the
 * system with the no-arg one removes itself in onCreate. The ad is added in onStart and cleared in
 * onStop.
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.database.tables.BgBorderDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.BorderSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;

import java.util.ArrayList;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

public class BorderGridFragment extends Fragment {

    /**
     * Receives the chosen border's URL after a successful download; when it is null, the download
     * still runs but nobody is notified.
     */
    private BorderSelectListener listener;
    /**
     * Border items backing the grid; null only when the fragment was built through the no-arg
     * constructor, which onCreate treats as the signal to remove it.
     */
    private ArrayList<BorderResponse.BorderItem> stickers;
    private boolean useCache;
    /**
     * Banner holder found in onViewCreated; it is hidden when there is no network or creating the
     * ad throws.
     */
    private RelativeLayout adContainer;
    /**
     * Host activity captured in onCreateView and used as the context for the ads, the adapter's
     * inflater and the confirm dialog.
     */
    private FragmentActivity activity;

    /**
     * Used when the framework re-creates the fragment; it leaves every field null.
     */
    public BorderGridFragment() {

    }

    /**
     * The annotation silences the lint check against non-default fragment constructors. The system
     * never calls this constructor on re-creation, so these arguments live only in this instance.
     */
    @SuppressLint("ValidFragment")
    public BorderGridFragment(BorderSelectListener listener,
                                ArrayList<BorderResponse.BorderItem> stickers,
                                boolean useCache) {
        this.listener = listener;
        this.stickers = stickers;
        this.useCache = useCache;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated through the no-arg constructor it has no borders nor listener: it goes, and the
        // host shows it again from its More button.
        if (stickers == null) getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        RecyclerView rv = view.findViewById(R.id.stickerRecyclerView);
        // The scroll listener is added inside a try, so a failure there leaves the grid working
        // without it.
        try {
            RecyclerScrollListener onScrollListener = new RecyclerScrollListener();
            onScrollListener.setThreshold(1);
            rv.addOnScrollListener(onScrollListener);
        } catch (Exception e) {
        }
        adContainer = view.findViewById(R.id.adView);
        // Vertical grid of four columns; 10 borders give three rows holding 4, 4 and 2 cells.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        rv.setAdapter(new StickerAdapter(activity, stickers));


    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible. Together with onStop's removeAllViews, this
        // adds one fresh banner per visible period instead of piling them up; any exception just
        // leaves the ad out.
        try {
            //ADS
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadAd(true);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    // Tries the Facebook banner first and falls back to the other banner on error.
    private void loadAd(boolean fb) {
        // The Facebook banner view is added at once, before it has loaded; if loading later
        // reports an error, the fallback banner is added into the same container. An exception
        // while creating either banner hides the container.
        try {
            if (fb) {
                adContainer.addView(AdManager.getInstance(activity).loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The fallback runs at most once, because the false branch installs no
                        // listener that could call back here.
                        loadAd(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }));
            } else {
                adContainer.addView(AdManager.getInstance(activity).createStartAppBanner(activity));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Empties the container filled in onStart, so the next onStart begins with no banner;
            // the try ignores a missing container.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Binds each border item to an adapter_frame cell: the thumbnail loads asynchronously while a
     * spinner shows, and a tap starts the confirm-and-download flow.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        private final ArrayList<BorderResponse.BorderItem> stickers;
        private final LayoutInflater inflater;
        private final DisplayImageOptions imageOptions;

        StickerAdapter(Context context, ArrayList<BorderResponse.BorderItem> stickers) {
            this.stickers = stickers;
            inflater = LayoutInflater.from(context);
            // Display options shared by every cell: a loading drawable while fetching, no_image
            // for an empty URI or a failure, memory and disk caching so a cell scrolled back into
            // view needs no new download, EXIF orientation applied, and 4 bytes per pixel via
            // ARGB_8888.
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

        public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        void bindHolder(final StickerViewHolder holder, int position) {
            // Loads the small thumbnail, not the original, by appending getThumb() to the host
            // prefix. The listener only toggles the spinner, and the trailing null means no
            // progress callback.
            ImageLoader.getInstance().displayImage("http://images.example/" + stickers.get(position).getThumb(), holder.image, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progress.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    try {
                        holder.progress.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                    try {
                        holder.progress.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

            }, null);

            // Set again on every bind, replacing the listener left from the cell's previous item.
            holder.itemView.setOnClickListener(view -> showSaveDialog(holder, view));
        }

        private void showSaveDialog(StickerViewHolder holder, View view) {

            // Positive and negative answers both download and select the border; they differ only
            // in whether it is stored. Neutral does nothing. The position is read from the holder
            // when the user answers, not captured at bind time.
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

        private void saveSticker(int position, boolean isSaveBorder) {

            final ProgressDialog dialog = new ProgressDialog(getActivity());
            // Not cancelable, so it stays up until one of the two load callbacks below dismisses
            // it.
            dialog.setCancelable(false);
            dialog.setMessage("Saving Image ...");
            dialog.show();
            final BorderResponse.BorderItem item = stickers.get(position);
            // Full-size URL built from getOriginal(); this exact string is both stored and sent to
            // the listener.
            final String url = "http://images.example/" + item.getOriginal();

            BitmapPreloader.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                    if (bitmap != null) {
                        try {
                            if (isSaveBorder) {
                                // Runs before dismiss and the listener: if the insert throws, the
                                // catch swallows it, the dialog stays up and the listener is not
                                // called.
                                new BgBorderDao().insertBgBorder(getContext(), item.getId(), url);
                            }
                            dialog.dismiss();
                            if (listener != null) {
                                // The first argument is always 0 and the last always true here;
                                // the URL is the only value that depends on the item.
                                listener.onBgBorderSelected(0, url, true);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    // The try covers the fragment having been detached by the time the load fails,
                    // when getResources would throw.
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }, true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns holders made by
            // createHolder.
            bindHolder((StickerViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reads stickers directly, so a null list would throw here.
            return stickers.size();
        }

        /**
         * Looks up the cell's image and spinner once at creation, so binds need not search the
         * view tree.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder {

            private final ImageView image;
            private final ProgressBar progress;

            StickerViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
                progress = itemView.findViewById(R.id.progressBar);
            }

        }

    }


}
