/*
 * Shows one tab of an app showcase: a banner card for the first app group of a section of the
 * shared appData, followed by up to three lists of that group's app entries. onCreate reads the
 * tab's position, title and mustCount from the arguments that newInstance writes. onCreateView
 * picks the section by title ("Top", "New", "Home", or else a category at index position -
 * mustCount), fills the banner, then calls bindAdLists. bindAdLists hands one shuffled list to
 * three AppHubAdapter instances that split it by index. Tapping the banner or an entry opens a
 * store listing through AppLinkHelper, and an exception while building the view falls back to the
 * empty state.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.recyclerview.scroll.RecyclerScrollListener;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.HomeResponse;
import com.jallato.landscape.memorablephotoframes.ads.AppLinkHelper;

import java.util.ArrayList;
import java.util.Collections;

import static com.jallato.landscape.memorablephotoframes.pv1.activity.AppsHubActivity.appData;

public class AppHubFragment extends Fragment {

    /**
     * Index of this tab; together with mustCount it selects the category for any title other than
     * the three fixed ones.
     */
    private int position = 0;
    /**
     * Banner data is taken from item 0 of the chosen section. All three of these must be
     * non-empty, or the banner card is hidden and no lists are built.
     */
    private String appLink = "";
    private String bannerPath = "";
    private String bannerTitle = "";
    /**
     * Chooses the section in both switches of onCreateView, matched as an exact string.
     */
    private String title = "";
    /**
     * Offset subtracted from position to get the categoryDetails index. For example, position 5
     * with mustCount 3 reads category 2.
     */
    private int mustCount = 0;

    /**
     * Assigned only in onCreateView's banner branch and used by bindAdLists, so bindAdLists must
     * run after that branch has found these views.
     */
    private CardView adCard;
    private RecyclerView topGrid, adList, bottomGrid;
    private LinearLayout layoutMain;
    private TextView noDataText;
    private Activity activity;
    private DisplayImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position and mustCount stay 0 and title stays empty, which sends
        // onCreateView to the default category branch.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            title = getArguments().getString("fragmentTitle");
            mustCount = getArguments().getInt("mustFragmentCount");
        }

        // Captured here, before any view work, for layout managers, inflating rows and opening
        // store links.
        activity = getActivity();
        // Shared by the banner and every entry icon: it shows a loading drawable, falls back to
        // no_image on an empty URI or a failed load, and caches in memory and on disk.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_app_hub, container, false);

        // Found before the try so that showEmptyState works from any branch, including the catch.
        layoutMain = v.findViewById(R.id.layoutMain);
        noDataText = v.findViewById(R.id.layout_noData);

        //init banner list attribute
        CardView adCardView = v.findViewById(R.id.layout_banner);
        ImageView bannerImage = v.findViewById(R.id.imgBanner);
        TextView bannerName = v.findViewById(R.id.txtAppName);

        try {
            // First pass: this only takes banner data from item 0 of the section, or shows the
            // empty state when the section is missing or empty.
            switch (title) {
                case "Top":
                    if (appData == null || appData.getTop() == null || appData.getTop().size() == 0) {
                        showEmptyState();
                    } else {
                        ArrayList<HomeResponse.AppGroup> topList = appData.getTop();
                        bannerTitle = topList.get(0).getAppName();
                        bannerPath = topList.get(0).getBanner();
                        appLink = topList.get(0).getAppPackage();
                    }
                    break;
                case "New":
                    if (appData == null || appData.getNewItems() == null || appData.getNewItems().size() == 0) {
                        showEmptyState();
                    } else {
                        ArrayList<HomeResponse.AppGroup> newList = appData.getNewItems();
                        bannerTitle = newList.get(0).getAppName();
                        bannerPath = newList.get(0).getBanner();
                        appLink = newList.get(0).getAppPackage();
                    }
                    break;
                case "Home":
                    if (appData == null || appData.getHome() == null || appData.getHome().size() == 0) {
                        showEmptyState();
                    } else {
                        ArrayList<HomeResponse.AppGroup> homeList = appData.getHome();
                        bannerTitle = homeList.get(0).getAppName();
                        bannerPath = homeList.get(0).getBanner();
                        appLink = homeList.get(0).getAppPackage();
                    }
                    break;
                default:
                    if (appData == null || appData.getCategoryDetails() == null || appData.getCategoryDetails().size() == 0) {
                        showEmptyState();
                    } else {

                        ArrayList<HomeResponse.CategoryDetail> categories = appData.getCategoryDetails();

                        // position - mustCount is not range-checked here. An index outside
                        // categoryDetails throws, and the outer catch turns that into the empty
                        // state.
                        if (categories.get(position - mustCount).getApps() == null || categories.get(position - mustCount).getApps().size() == 0) {
                            showEmptyState();
                        } else {

                            ArrayList<HomeResponse.AppGroup> newsList = categories.get(position - mustCount).getApps();
                            bannerTitle = newsList.get(0).getAppName();
                            bannerPath = newsList.get(0).getBanner();
                            appLink = newsList.get(0).getAppPackage();
                        }
                    }
                    break;
            }


            // showEmptyState does not return from this method. This check is what skips the banner
            // and the lists when no data was found, because the fields then keep their empty
            // defaults.
            if (!bannerTitle.isEmpty() && !bannerPath.isEmpty() && !appLink.isEmpty()) {

                //set banner into views
                bannerName.setText(bannerTitle);

                // The banner path from the data is relative and is joined to the media host here.
                bannerPath = "http://media.example/" + bannerPath;

                try {
                    // Errors from starting the load, including OutOfMemoryError, are swallowed so
                    // the rest of the view still builds.
                    ImageLoader.getInstance().displayImage(bannerPath, bannerImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {});
                } catch (OutOfMemoryError | Exception ignored) {
                }

                // The target is always appLink, the first group's package.
                adCardView.setOnClickListener(card -> openBannerLink(card));

                LinearLayout layoutCategory = v.findViewById(R.id.layout_category);
                topGrid = v.findViewById(R.id.recyclerViewAdGridTop);

                // The top and bottom parts are two-column grids and the middle is a one-column
                // list. None of the three takes part in nested scrolling.
                topGrid.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
                topGrid.setNestedScrollingEnabled(false);

                adCard = v.findViewById(R.id.layout_adList);
                adList = v.findViewById(R.id.recyclerViewAdList);

                adList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                adList.setNestedScrollingEnabled(false);

                bottomGrid = v.findViewById(R.id.recyclerViewAdGridBottom);

                bottomGrid.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
                bottomGrid.setNestedScrollingEnabled(false);


                try {
                    // One listener instance is added to all three lists, and any exception from
                    // setting it up is ignored.
                    RecyclerScrollListener listener = new RecyclerScrollListener();
                    listener.setThreshold(5);
                    if (topGrid != null)
                        topGrid.addOnScrollListener(listener);
                    if (adList != null)
                        adList.addOnScrollListener(listener);
                    if (bottomGrid != null)
                        bottomGrid.addOnScrollListener(listener);
                } catch (Exception ignore) {
                }

                // Second pass over the same section: the lists show the entries of that section's
                // first app group. An empty or missing entry list hides the whole category block.
                switch (title) {
                    case "Top":
                        if (appData != null && appData.getTop() != null && appData.getTop().size() != 0) {

                            ArrayList<HomeResponse.AppGroup.AppEntry> categories = appData.getTop().get(0).getApps();
                            if (categories != null && categories.size() != 0)
                                bindAdLists(categories);
                            else
                                layoutCategory.setVisibility(View.GONE);
                        }
                        break;
                    case "New":
                        if (appData == null || appData.getNewItems() == null || appData.getNewItems().size() == 0) {
                            layoutCategory.setVisibility(View.GONE);
                        } else {

                            ArrayList<HomeResponse.AppGroup.AppEntry> categories = appData.getNewItems().get(0).getApps();
                            if (categories != null && categories.size() != 0)
                                bindAdLists(categories);
                            else
                                layoutCategory.setVisibility(View.GONE);

                        }
                        break;
                    case "Home":
                        if (appData != null && appData.getHome() != null && appData.getHome().size() != 0) {

                            ArrayList<HomeResponse.AppGroup.AppEntry> categories = appData.getHome().get(0).getApps();
                            if (categories != null && categories.size() != 0)
                                bindAdLists(categories);
                            else
                                layoutCategory.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        if (appData != null && appData.getCategoryDetails() != null && appData.getCategoryDetails().size() != 0) {

                            ArrayList<HomeResponse.CategoryDetail> categories = appData.getCategoryDetails();

                            // This is the same index the first pass used successfully, so it
                            // reaches the category the banner came from.
                            if (categories.get(position - mustCount).getApps() != null && categories.get(position - mustCount).getApps().size() != 0) {

                                ArrayList<HomeResponse.AppGroup.AppEntry> apps = categories.get(position - mustCount).getApps().get(0).getApps();
                                if (apps != null && apps.size() != 0)
                                    bindAdLists(apps);
                                else
                                    layoutCategory.setVisibility(View.GONE);
                            }
                        }
                        break;
                }

            } else {
                // Without banner data only the banner card is hidden. The lists never get adapters
                // and so show nothing.
                adCardView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            showEmptyState();
        }

        return v;
    }

    /**
     * The clicked view is not used.
     */
    private void openBannerLink(View view) {
        AppLinkHelper.openStoreListing(activity, appLink);
    }

    /**
     * Splits one list across three adapters by index: the top grid shows entries 0–3, the middle
     * list 4–9, and the bottom grid 10 onward. With 13 entries that is 4, 6 and 3. With 7 entries
     * it is 4 and 3, and the bottom grid is hidden. With 4 or fewer, the middle card and the
     * bottom grid are both hidden. It needs a non-empty list.
     */
    private void bindAdLists(ArrayList<HomeResponse.AppGroup.AppEntry> apps) {

        // The list is shuffled in place before any adapter is made. All three adapters then index
        // one shared order, so each entry appears in exactly one slice.
        Collections.shuffle(apps);

        AppHubAdapter adapterTop = new AppHubAdapter(apps, true, false);
        topGrid.setAdapter(adapterTop);

        // The middle adapter counts size - 4 items, so it is only created when that is at least
        // one.
        if (apps.size() > 4) {
            AppHubAdapter adapter = new AppHubAdapter(apps, false, true);
            adList.setAdapter(adapter);

            if (apps.size() > 10) {
                AppHubAdapter adapterBottom = new AppHubAdapter(apps, false, false);
                bottomGrid.setAdapter(adapterBottom);
            } else {
                bottomGrid.setVisibility(View.GONE);
            }

        } else {
            adCard.setVisibility(View.GONE);
            bottomGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole content layout and shows the no-data text. Callers keep running afterwards.
     */
    private void showEmptyState() {
        noDataText.setVisibility(View.VISIBLE);
        layoutMain.setVisibility(View.GONE);
    }


    /**
     * Holds the full entry list but shows one slice of it, chosen by the two flags; both false
     * means the bottom grid. RecyclerView positions are local to the slice and become list indexes
     * by adding 4 (middle) or 10 (bottom).
     */
    public class AppHubAdapter extends RecyclerView.Adapter {

        /**
         * Elements are raw and are cast to AppEntry where they are read.
         */
        private final ArrayList items;
        private final boolean isTopGrid, isMiddleList;

        AppHubAdapter(ArrayList items, boolean isTopGrid, boolean isMiddleList) {
            this.items = items;
            this.isTopGrid = isTopGrid;
            this.isMiddleList = isMiddleList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAdItem((AdViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (isTopGrid) {
                // Top grid: at most the first four entries.
                return items.size() <= 4 ? items.size() : 4;
            } else if (isMiddleList) {
                // Middle list: six items when a bottom part exists, otherwise whatever is left
                // after the first four. bindAdLists only creates it when size > 4.
                return items.size() > 10 ? 6 : items.size() - 4;
            } else {
                // Bottom grid: everything from index 10 on. This is only used when size > 10.
                return items.size() - 10;
            }
        }

        class AdViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;
            private final TextView name;
            private final RelativeLayout adLayout, divider;

            AdViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageAppIcon);
                name = itemView.findViewById(R.id.txtAppName);
                adLayout = itemView.findViewById(R.id.layoutAd);
                divider = itemView.findViewById(R.id.rel_divider);
            }
        }

        /**
         * The middle list uses the row layout and both grids use the grid-cell layout. viewType is
         * ignored.
         */
        public AdViewHolder inflateItem(ViewGroup parent, int viewType) {
            if (isMiddleList) {
                View adListItem = LayoutInflater.from(activity).inflate(R.layout.adapter_list_item_ad, parent, false);
                return new AdViewHolder(adListItem);
            } else {
                View adGridItem = LayoutInflater.from(activity).inflate(R.layout.adapter_grid_item_ad, parent, false);
                return new AdViewHolder(adGridItem);
            }
        }

        void bindAdItem(final AdViewHolder holder, int position) {

            // Turns the slice-local position into a list index, matching the counts in
            // getItemCount. onAdClicked applies the same offsets.
            if (isMiddleList)
                position += 4;

            if (!isMiddleList && !isTopGrid)
                position += 10;

            final String url = "http://media.example/" + ((HomeResponse.AppGroup.AppEntry) items.get(position)).getIcon();

            // Hides the divider under the last middle row. With 13 entries getItemCount is 6, so
            // list index 9 (local 5) is the last row.
            if (isMiddleList && position == getItemCount() + 4 - 1) {
                holder.divider.setVisibility(View.GONE);
            }

            //set item into views

            try {
                // On completion the loaded bitmap is also set as a BitmapDrawable built with this
                // fragment's resources. Failures there, or in starting the load, are ignored.
                ImageLoader.getInstance().displayImage(url, holder.icon, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUrl, view, loadedImage);
                        try {
                            holder.icon.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                        } catch (Exception ex) {
                        }
                    }
                });
            } catch (OutOfMemoryError | Exception ignored) {
            }


            holder.name.setText(((HomeResponse.AppGroup.AppEntry) items.get(position)).getName());

            // The entry is resolved when the row is tapped, from the holder's current position.
            holder.adLayout.setOnClickListener(v -> onAdClicked(holder, v));
        }

        private void onAdClicked(AdViewHolder holder, View v) {
            // Uses the same offsets as bindAdItem, so the entry opened is the one this row shows.
            int clickPos = holder.getAdapterPosition();

            if (isMiddleList)
                clickPos += 4;

            if (!isMiddleList && !isTopGrid)
                clickPos += 10;

            HomeResponse.AppGroup.AppEntry appEntry = (HomeResponse.AppGroup.AppEntry) items.get(clickPos);
            // Entries open by their link, while the banner opens by its package.
            AppLinkHelper.openStoreListing(activity, appEntry.getLink());

        }
    }

    /**
     * Writes the three keys that onCreate reads back. Any title other than "Top", "New" or "Home"
     * is treated as a category tab.
     */
    public static AppHubFragment newInstance(int position, String title, int mustCount) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("fragmentTitle", title);
        args.putInt("mustFragmentCount", mustCount);
        AppHubFragment fragment = new AppHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
