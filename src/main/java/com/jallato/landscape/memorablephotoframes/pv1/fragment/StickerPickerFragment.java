/*
 * Shows the sticker categories as a tabbed pager with an ad area below them. The constructor takes
 * the pick listener, the category list and the landscape flag. onViewCreated then builds one tab
 * and one StickerPageFragment page per category, and each page gets the same listener. Tab icons
 * are loaded with the image options built in the constructor. onStart fills adContainer with a
 * native ad, falling back to a banner, or hides it when there is no network, and onStop empties it
 * again.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.jallato.landscape.memorablephotoframes.pv1.data.model.StickerResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.StickerSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class StickerPickerFragment extends android.support.v4.app.Fragment {


    /**
     * The categories in tab order: the tab and page at index i both read stickerItems.get(i).
     */
    private ArrayList<StickerResponse.StickerCategory> stickerItems;
    private StickerSelectListener stickerGroup;
    private ViewPager viewPager;
    private RelativeLayout adContainer;
    private SmartTabLayout tabLayout;
    /**
     * Built only by the three-argument constructor; the no-arg constructor leaves it null.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private boolean landscape;
    /**
     * Captured in onCreateView, before onStart uses it for the ads.
     */
    private android.support.v4.app.FragmentActivity activity;


    /**
     * Needed by the framework to recreate the fragment; every field stays null.
     */
    public StickerPickerFragment() {


    }

    @SuppressLint("ValidFragment")
    public StickerPickerFragment(StickerSelectListener stickerGroup, ArrayList<StickerResponse.StickerCategory> stickerItems, boolean landscape) {
        this.stickerGroup = stickerGroup;
        this.stickerItems = stickerItems;
        // A loading placeholder shows while an icon downloads, and no_image shows for an empty or
        // failed address. Icons are cached in memory and on disk, and EXIF rotation is applied.
        this.imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        this.landscape = landscape;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated, kept over a rotation (its listener the old screen's) or through the no-arg
        // constructor (no stickers nor listener), it goes: the host shows it again from More.
        if (savedInstanceState != null) {
            // The removal is committed asynchronously, so onStart may still run on this instance
            // with adContainer null.
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        adContainer = (RelativeLayout) view.findViewById(R.id.adView);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.viewpager_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The custom tab view must be set before setupViewPager links the pager to the tab layout,
        // where the tabs are built.
        setupTabs();
        setupViewPager();
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // When onViewCreated returned early, adContainer is null and the catch absorbs the
            // exception either branch would throw.
            if (ConnectivityReceiver.isNetworkAvailable()) {

                loadNativeAd(true);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * With true, asks AdManager for a native ad; its onError calls this again with false, which
     * adds the view from createStartAppBanner. The false branch never calls back, so there is at
     * most one fallback. Any exception hides the container.
     */
    private void loadNativeAd(boolean isFbAd) {
        try {
            if (isFbAd)
                AdManager.getInstance(activity).loadNativeAd(activity, adContainer, new NativeAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadNativeAd(false);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                });

            else
                adContainer.addView(AdManager.getInstance(activity).createStartAppBanner(activity));
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clears the ad so the next onStart does not add a second view next to the old one.
            adContainer.removeAllViews();
        } catch (Exception e) {

        }
    }

    private void setupTabs() {
        // Each tab's view comes from inflateTabView for that tab's position.
        tabLayout.setCustomTabView((container, position, viewPager) -> inflateTabView(container,position));
        // Page changes need no handling here; all three callbacks are empty.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int pixels) {

            }

            @Override
            public void onPageSelected(int state) {
            }
        });

    }

    /**
     * position is always below stickerItems.size(), because the pager has one page per category.
     * The landscape flag picks between the two tab layouts, which share the imageView and textView
     * ids.
     */
    private View inflateTabView(ViewGroup container, int position) {
        View tabView;
        if (landscape)
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_icon_landscape, container, false);
        else
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_icon, container, false);

        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.imageView);
        TextView tabText = (TextView) tabView.findViewById(R.id.textView);
        // The category's icon path is appended to a fixed base address. The image loader fills
        // tabIcon asynchronously, showing the placeholder meanwhile.
        String item = "http://cdn.example/" + stickerItems.get(position).getIcon();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item, tabIcon, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
        }, null);
        tabText.setText(stickerItems.get(position).getCategoryName());
        return tabView;
    }

    private void setupViewPager() {
        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());

        // Every page gets the same title, "FragmentSticker"; the tabs show category names from
        // inflateTabView instead.
        for (int i = 0; i < stickerItems.size(); i++) {
            pagerAdapter.addFragment(createStickerFragment(i), "FragmentSticker");
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

    }

    private android.support.v4.app.Fragment createStickerFragment(int position) {

        // Each page gets the shared listener, its own category and the landscape flag.
        return new StickerPageFragment(stickerGroup, stickerItems.get(position), false, landscape);

    }

    /**
     * Holds pages built in advance. getItem returns the stored instance for a position. fragments
     * and titles stay the same length, since addFragment adds one to each.
     */
    static class StickerPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(android.support.v4.app.Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        StickerPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }
    }


}
