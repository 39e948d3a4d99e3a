/*
 * Shows a grid of shape thumbnails from a list the host passes in, and turns a tap into a stored
 * or one-off shape choice. onViewCreated builds the RecyclerView and gives it a ShapeAdapter over
 * the shapes list. Binding a cell shows its icon and starts loading that item's frames image and,
 * except for layout type 2, its mask. A tap opens a confirm dialog whose answer goes to saveShape,
 * which loads the images synchronously, writes a row to the table that layoutType picks when asked
 * to save, and tells the listener. Separately, onStart fills the ad container while the network is
 * up and onStop empties it.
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
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.database.tables.BlurShapeDao;
import com.jallato.landscape.memorablephotoframes.database.tables.BwShapeDao;
import com.jallato.landscape.memorablephotoframes.database.tables.PhotoShapeDao;
import com.jallato.landscape.memorablephotoframes.pv1.listener.ShapeSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;

import java.util.ArrayList;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

public class ShapeGridFragment extends Fragment {
    private FragmentActivity activity;
    private ShapeSelectListener listener;
    /**
     * Picks the table and whether a mask is fetched: 0 and 1 need a mask, 2 does not, and any
     * other value makes saveShape only close its dialog.
     */
    private int layoutType;
    /**
     * Raw list whose elements the adapter casts to ShapeResponse.ShapeItem; null means the
     * fragment was rebuilt without arguments.
     */
    private ArrayList shapes;
    /**
     * True gives the sticker cell layout and an 8-column grid; false gives adapter_shape2 and 4
     * columns.
     */
    private boolean stickerMode;
    /**
     * Passed to BitmapPreloader for the frames and mask prefetch only; the icon is displayed with
     * displayOptions instead.
     */
    private boolean cacheOnDisk;
    private RelativeLayout adContainer;

    /**
     * Used when the system re-creates the fragment; such instances have null shapes and are
     * removed in onCreate.
     */
    public ShapeGridFragment() {
    }

    @SuppressLint({"ValidFragment"})
    public ShapeGridFragment(ShapeSelectListener shapeSelectListener, boolean stickerMode, int layoutType, ArrayList shapes, boolean cacheOnDisk) {
        this.listener = shapeSelectListener;
        this.layoutType = layoutType;
        this.shapes = shapes;
        this.stickerMode = stickerMode;
        this.cacheOnDisk = cacheOnDisk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated through the no-arg constructor it has no shapes nor listener: it goes, and the
        // host shows it again from its More button.
        if (shapes == null) getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Kept for the adapter, dialogs, DAOs and ad calls, which all run after the view exists.
        this.activity = getActivity();
        return layoutInflater.inflate(R.layout.fragment_shape_grid, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        RecyclerView recyclerView = view.findViewById(R.id.shapeRecyclerView);
        // A failure while attaching the scroll listener is ignored so the grid below is still set
        // up.
        try {
            RecyclerScrollListener scrollListener = new RecyclerScrollListener();
            scrollListener.setThreshold(1);
            recyclerView.addOnScrollListener(scrollListener);
        } catch (Exception e) {
        }
        this.adContainer = view.findViewById(R.id.adView);
        // Orientation 1 is vertical and the layout is not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), this.stickerMode ? 8 : 4, 1, false));
        recyclerView.setAdapter(new ShapeAdapter(this.activity, this.stickerMode, this.shapes));
    }

    public class ShapeAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final ArrayList items;
        private final boolean stickerMode;
        /**
         * Shows the loading drawable until the icon arrives and no_image for an empty or failed
         * URL, caching in memory and on disk.
         */
        private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        ShapeAdapter(Context context, boolean stickerMode, ArrayList items) {
            this.stickerMode = stickerMode;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }

        /**
         * Every cell has the same viewType, so stickerMode alone decides the layout.
         */
        public ShapeViewHolder createHolder(ViewGroup parent, int viewType) {
            if (this.stickerMode) {
                return new ShapeViewHolder(this.inflater.inflate(R.layout.adapter_sticker, parent, false));
            }
            return new ShapeViewHolder(this.inflater.inflate(R.layout.adapter_shape2, parent, false));
        }

        public class ShapeViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            ShapeViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.imageView);
            }
        }

        /**
         * The position is read from the holder when the user answers, not when the dialog opens,
         * so it follows the item's current place in the adapter.
         */
        private void showSaveDialog(final ShapeViewHolder holder, View view) {
            DialogHelper.showConfirmDialog(activity, getString(R.string.confirm_save_title), new AlertDialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    // Yes stores the shape and applies it.
                    saveShape(holder.getAdapterPosition(), true);
                }

                @Override
                public void onNegative() {
                    // No still applies the shape, only without storing it; the neutral answer does
                    // nothing.
                    saveShape(holder.getAdapterPosition(), false);
                }

                @Override
                public void onNeutral() {
                }
            });
        }

        void bindItem(final ShapeViewHolder holder, int position) {
            // Set on every bind, replacing the listener left from the holder's previous item.
            holder.itemView.setOnClickListener(view -> showSaveDialog(holder, view));
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("http://assets.frames.example/"+((ShapeResponse.ShapeItem) this.items.get(position)).getIcon(), holder.imageView, this.displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {}, null);
            // Starts fetching the mask and frames that saveShape later loads synchronously, so the
            // download begins when the cell appears; the mask is skipped for layout type 2,
            // matching saveShape.
            if (layoutType != 2) {
                BitmapPreloader.loadImage("http://assets.frames.example/"+((ShapeResponse.ShapeItem) this.items.get(holder.getAdapterPosition())).getMask(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {}, cacheOnDisk);
            }
            BitmapPreloader.loadImage("http://assets.frames.example/"+((ShapeResponse.ShapeItem) this.items.get(holder.getAdapterPosition())).getFrames(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {}, cacheOnDisk);
        }

        /**
         * Runs on the caller's thread behind a non-cancelable progress dialog, loading the frames
         * and, for types other than 2, the mask with blocking loadImageSync calls. Errors,
         * including OutOfMemoryError, are printed and leave the bitmap null, which leads to the
         * save_error toast instead of a save.
         */
        private void saveShape(int position, boolean save) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setMessage("Saving Image ...");
            dialog.show();
            ShapeResponse.ShapeItem shape = (ShapeResponse.ShapeItem) this.items.get(position);
            String frames = "http://assets.frames.example/"+shape.getFrames();
            Bitmap fr = null;
            Bitmap mask = null;
            String mas = "";
            try {
                fr = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(frames);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // layout type 2 has no mask image
            if (layoutType != 2) {
                 mas ="http://assets.frames.example/"+ shape.getMask();
                try {
                    mask = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(mas);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Example: for layout type 1 with both images loaded and save true, one row is
            // inserted with the id and the icon, frames and mask URLs, then the listener gets 0,
            // the frames URL, the mask URL and true.
            String ic = "http://assets.frames.example/"+shape.getIcon();
            if (fr != null) {
                switch (layoutType) {
                    case 0:
                        // Types 0 and 1 need both bitmaps; a missing mask shows the error toast
                        // and neither stores nor notifies.
                        if (mask != null) {
                            if (save) {
                                new BlurShapeDao().insertBlurShape(activity, shape.getId(), ic, frames, mas);
                            }
                            if (listener != null) {
                                listener.onShapeSelected(0, frames, mas, true);
                            }
                            break;
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        if (mask != null) {
                            if (save) {
                                new BwShapeDao().insertBwShape(activity, shape.getId(), ic, frames, mas);
                            }
                            if (listener != null) {
                                listener.onShapeSelected(0, frames, mas, true);
                            }
                            break;
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Type 2 stores no mask URL, and mas was never assigned on this path, so
                        // the listener receives its initial value.
                        if (save) {
                            new PhotoShapeDao().insertPhotoShape(activity, shape.getId(), ic, frames);
                        }
                        if (listener != null) {
                            listener.onShapeSelected(0, frames, mas, true);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
            }
            // Closed after the outcome has been stored, passed on or reported by toast.
            dialog.dismiss();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ShapeViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Without a network no ad is tried and the container is hidden; any exception here is
            // swallowed.
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadAd(true);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With googleAd true it asks AdManager for a native ad; the error callback calls this method
     * again with false, which adds AdManager's banner view instead, so a failed native ad gets a
     * single fallback. An exception on either path hides the container.
     */
    private void loadAd(boolean googleAd) {
        try {
            if (googleAd) {
                AdManager.getInstance(activity).loadNativeAd(activity, adContainer, new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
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
                });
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
            // Emptying the container here lets each onStart begin from nothing, so fallback
            // banners do not pile up over repeated start and stop cycles.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

}
