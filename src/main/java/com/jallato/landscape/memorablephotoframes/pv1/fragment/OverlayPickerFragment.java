/*
 * Shows overlay categories as swipeable pages under a row of tabs. Each tab is built from the
 * category's remote icon and its name, and each page is a StickerFragment created with the shared
 * listener and that category. setupTabs installs the custom tab provider before setupPager fills
 * the pager and binds the tabs to it. A native banner ad is requested in onStart and the container
 * is emptied in onStop. The category list and the listener come only from the two-argument
 * constructor.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.OverlayResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.FrameSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class OverlayPickerFragment extends Fragment {

    /**
     * Container handed to AdManager for the native banner; it is hidden when offline or when
     * creating the ad throws.
     */
    private RelativeLayout adContainer;
    /**
     * Built only in the two-argument constructor and reused for every tab icon.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Listener handed unchanged to every category page.
     */
    private FrameSelectionListener stickerPack;
    /**
     * One entry per tab and page, index-aligned: tab i and page i both read element i.
     */
    private ArrayList<OverlayResponse.OverlayCategory> stickerItems;

    private FragmentActivity activity;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    public OverlayPickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public OverlayPickerFragment(FrameSelectionListener frameSelectionListener, ArrayList<OverlayResponse.OverlayCategory> arrayList) {
        this.stickerPack = frameSelectionListener;
        this.stickerItems = arrayList;
        this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.activity = getActivity();
        return layoutInflater.inflate(R.layout.fragment_sticker, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Recreated, kept over a rotation (its listener the old screen's) or through the no-arg
        // constructor (no overlays nor listener), it goes: the host shows it again from More.
        if (bundle != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        this.adContainer = view.findViewById(R.id.adView);
        this.tabLayout = view.findViewById(R.id.viewpager_tab);
        this.viewPager = view.findViewById(R.id.viewpager);
        setupTabs();
        setupPager();
        // Called after the pager is set up; retention keeps these fields, the listener among them,
        // across a configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on each start; paired with onStop's removeAllViews so that repeated starts do
            // not stack banners.
            if (ConnectivityReceiver.isNetworkAvailable()) {
                loadNativeAd(true);
            } else {
                this.adContainer.setVisibility(View.GONE);
            }
        } catch (Exception unused) {
        }
    }

    private void loadNativeAd(boolean mettaAd) {
        try {
            if (mettaAd) {
                // In this branch AdManager receives the container itself, while the fallback
                // branch adds the banner view directly.
                AdManager.getInstance(this.activity).loadNativeBannerAd(this.activity, this.adContainer,
                        new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Falls back only once, because the false branch installs no
                                // listener that could report another error.
                                OverlayPickerFragment.this.loadNativeAd(false);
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
                adContainer.addView(AdManager.getInstance(this.activity).createStartAppBanner(this.activity));
            }
        } catch (Exception unused) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            this.adContainer.removeAllViews();
        } catch (Exception e) {

        }
    }

    private void setupTabs() {
        // SmartTabLayout calls this provider for each page when setViewPager runs, so it must be
        // installed before setupPager.
        this.tabLayout.setCustomTabView((ViewGroup viewGroup, int i, PagerAdapter pagerAdapter) -> createCustomTab(viewGroup, i, pagerAdapter));
        this.tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
    }

    private View createCustomTab(ViewGroup viewGroup, int pos, PagerAdapter pagerAdapter) {
        return buildTabView(viewGroup, pos);
    }

    private View buildTabView(ViewGroup viewGroup, int pos) {
        // Inflates custom_tab_icon and fills it from stickerItems at the same position; the tab
        // never reads the adapter's page title.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_icon, viewGroup, false);
        ImageView imageView = v.findViewById(R.id.imageView);
        TextView textView = v.findViewById(R.id.textView);
        // Icon URL is the content host prefix plus getIcon(); it loads asynchronously with the
        // shared display options and no progress callback.
        String url = "http://content.example/" + stickerItems.get(pos).getIcon();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
        }, null);
        textView.setText(stickerItems.get(pos).getCategoryName());
        return v;
    }

    private void setupPager() {
        // The child fragment manager makes the pages belong to this fragment, so they go with it
        // when it is removed.
        TabPagerAdapter adapter = new TabPagerAdapter(this.getChildFragmentManager());
        for (int i = 0; i < this.stickerItems.size(); i++) {
            // Every page gets the same title string; the tabs show category names from
            // buildTabView instead.
            adapter.addFragment(createPage(i), "FragmentOverlay");
        }
        this.viewPager.setAdapter(adapter);
        // Must follow setAdapter, because SmartTabLayout builds one tab per adapter page when the
        // pager is attached: 5 categories give 5 tabs and 5 pages.
        this.tabLayout.setViewPager(this.viewPager);
    }

    private Fragment createPage(int pos) {
        // The third argument is always true for pages made here.
        return new StickerFragment(this.stickerPack, stickerItems.get(pos), true);
    }

    /**
     * Page list fixed before setAdapter. addFragment grows fragments and titles together, so both
     * lists keep the same size and getPageTitle stays in range for every page.
     */
    static class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        private final ArrayList<String> titles = new ArrayList<String>();

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls getItem only when a page
            // has no existing fragment in the manager.
            return this.fragments.get(i);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        void addFragment(Fragment fragment, String imageRes) {
            this.fragments.add(fragment);
            this.titles.add(imageRes);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }
}
