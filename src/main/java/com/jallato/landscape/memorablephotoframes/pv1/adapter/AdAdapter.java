/*
 * Shows the "back" ad list as a RecyclerView whose rows come from
 * SharedState.adsConfig.getAdvBackDetails(). Each row's displayType picks its form. Type 1 is an
 * app promotion row with an icon, a name and a click that opens a store listing. Other types are a
 * container filled with a live ad. Live ads rotate through a static counter in AdManager, so the
 * order depends on how many ad rows were bound before. An ad that fails falls back to a banner
 * from createStartAppBanner in the same container.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig.AdvertItem;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Shared by every icon load: img_loading shows while loading, no_image shows for an empty or
     * failed URI, and results are cached in memory and on disk.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public AdAdapter(Activity activity) {
        this.activity = activity;
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 2 gets the native-ad layout; 1 and every other value inflate the plain
        // promotion row.
        if (viewType != 2) {
            return new AdHolder(LayoutInflater.from(activity).inflate(R.layout.layout_item_close_ads, parent, false));
        } else {
            return new NativeAdHolder(LayoutInflater.from(activity).inflate(R.layout.layout_item_close_ads_native, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own displayType; 1 is returned when no config is loaded,
        // although the count is 0 then, so no rows are asked for.
        if (SharedState.adsConfig != null && SharedState.adsConfig.getAdvBackDetails() != null) {
            return SharedState.adsConfig.getAdvBackDetails().get(position).getDisplayType();
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (SharedState.adsConfig != null && SharedState.adsConfig.getAdvBackDetails() != null) {
            final AdvertItem advertItem = SharedState.adsConfig.getAdvBackDetails().get(position);
            // Rows whose displayType is not 1 go to the ad rotation, and the holder is cast to the
            // native layout created for type 2.
            if (advertItem.getDisplayType() != 1) {
                showAd(((NativeAdHolder) holder).nativeContainer);
            } else {
                holder.itemView.setOnClickListener(view -> openAdLink(advertItem, view));
                // An OutOfMemoryError while loading the icon is swallowed, so the row still binds
                // its name without an icon; other exceptions are only printed.
                try {
                    String base_url1 = "http://assets.example/";
                    // The icon URL is the fixed base followed by the item's icon value, e.g. an
                    // icon "a.png" gives the base plus "a.png".
                    String filePath = base_url1 +SharedState.adsConfig.getAdvBackDetails().get(holder.getAdapterPosition()).getIcon();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(filePath, ((AdHolder) holder).icon, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    }, null);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AdHolder adHolder = (AdHolder) holder;
                adHolder.name.setText(SharedState.adsConfig.getAdvBackDetails().get(holder.getAdapterPosition()).getName());
                // Only the last row hides its divider, so no line is drawn under the final entry.
                if (position == SharedState.adsConfig.getAdvBackDetails().size() - 1) {
                    adHolder.divider.setVisibility(View.GONE);
                }
            }
        }
    }

    private void openAdLink(AdvertItem advertItem, View view) {
        // Opens the item's link through AppLinkHelper; the view argument is not used.
        AppLinkHelper.openStoreListing(activity, advertItem.getLink());
    }

    // Cycles through native, banner and fallback ads on each call
    private void showAd(final RelativeLayout link) {
        // A row bound again drops the ad views of its last binding.
        link.removeAllViews();
        // AdManager.adIndex6 is static and shared, so the first ad row shown gets a Facebook
        // native ad when it is 0, the next a Facebook banner, the third the fallback banner
        // directly, then the cycle repeats.
        if (AdManager.adIndex6 == 0) {
            loadNativeAd(link, true);
        } else if (AdManager.adIndex6 == 1) {
            loadBannerAd(link, true);
        } else {
            loadNativeAd(link, false);
        }

        // Wraps the counter back to 0 after 2, keeping the values 0, 1 and 2 in turn.
        AdManager.adIndex6++;
        if (AdManager.adIndex6 > 2) {
            AdManager.adIndex6 = 0;
        }

    }

    private void loadNativeAd(final RelativeLayout link, boolean fbAd) {
        try {
            if (fbAd) {
                // AdManager loads the native ad into the container itself; if it reports an error
                // later, the same container gets the fallback banner through the false branch.
                AdManager.getInstance(activity).loadNativeAd(activity, link, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadNativeAd(link, false);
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
                // The container is made visible and the fallback banner is appended to whatever it
                // already holds.
                link.setVisibility(View.VISIBLE);
                link.addView(AdManager.getInstance(activity).createStartAppBanner(activity));
            }
        } catch (Exception ignored) {
            // Only exceptions thrown while setting up the load hide the container; failures
            // reported later through onError take the fallback path instead.
            link.setVisibility(View.GONE);
        }

    }

    private void loadBannerAd(final RelativeLayout link, boolean fbAd) {
        try {
            if (fbAd) {
                // The banner view is returned at once and added below before it has loaded, so a
                // later error must clear it first, which the false branch does.
                View loadBannerAd = AdManager.getInstance(activity).loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadBannerAd(link, false);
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
                link.addView(loadBannerAd);
            } else {
                // In place of the banner that failed.
                link.removeAllViews();
                link.addView(AdManager.getInstance(activity).createStartAppBanner(activity));
            }

        } catch (Exception ignored) {
            // A setup failure hides the container rather than leaving an empty slot.
            link.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // With no config or no back-ad list there are no rows; otherwise there is one row per
        // configured item.
        if (SharedState.adsConfig != null && SharedState.adsConfig.getAdvBackDetails() != null) {
            return SharedState.adsConfig.getAdvBackDetails().size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the container that ad views are added to and removed from on each binding.
     */
    static class NativeAdHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout nativeContainer;

        NativeAdHolder(View itemView) {
            super(itemView);
            nativeContainer = itemView.findViewById(R.id.nativeView);
        }
    }


    /**
     * Holds the promotion row's icon, name text and the divider under it.
     */
    static class AdHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final View divider;

        AdHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageAppIcon);
            name = itemView.findViewById(R.id.txtAppName);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
