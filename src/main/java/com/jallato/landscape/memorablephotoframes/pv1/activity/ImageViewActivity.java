/*
 * Shows a full-screen, swipeable viewer over the image list held in AlbumFragment.sharedItems,
 * with share, set-as-wallpaper and delete actions for the page on screen. onCreate reads the
 * intent extras. When launched from frames it replaces the shared list with a single entry for the
 * new image; otherwise it takes the starting index from the extras. The static currentPosition
 * follows the visible page through a page-change listener, and every action indexes sharedItems
 * with it. The pager adapter is rebuilt in each onResume. Ads are loaded in onStart only for a
 * portrait request with network, and are cleared in onStop.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ImageInfo;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.AlbumFragment;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.pv1.views.ExtendedViewPager;
import com.jallato.landscape.memorablephotoframes.pv1.views.PhotoImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

    private ExtendedViewPager viewPager;
    private ImageViewPagerAdapter pagerAdapter;

    /**
     * Index into AlbumFragment.sharedItems of the page on screen. It is static, so it is shared by
     * every instance. It is set from the extras, from saved state or by swiping, and onResume
     * moves the pager back to it.
     */
    private static int currentPosition;
    /**
     * Holds a color resource id, not a color value; it is resolved through getResources().getColor
     * when the bottom bar is painted.
     */
    private int shareColor;
    /**
     * Used as both width and height when loading GIFs, so a 1080-pixel-wide screen asks for a
     * 1080x1080 image.
     */
    private int screenWidth;

    private String imgFilePath;
    private boolean fromFrames;
    /**
     * Passed straight to setRequestedOrientation. The default 0 is
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so ads in onStart only load when the caller sends
     * 1, which is portrait.
     */
    private int orientation;

    private RelativeLayout adContainer;

    private ImageViewActivity activity;

    /**
     * The lint suppression covers passing a plain int from the extras to setRequestedOrientation.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_done);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = ImageViewActivity.this;


        DisplayMetrics displaymetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;


        // Any failure here, such as mPosition past the end of the list, is only printed; the
        // fields keep what they had reached and the activity carries on.
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                fromFrames = extras.getBoolean("fromFrames", false);
                imgFilePath = extras.getString("imgFilePath");
                shareColor = extras.getInt("shareColor", R.color.color_theme_album);
                orientation = extras.getInt("orientation", 0);

                if (fromFrames) {
                    // From frames, the list is replaced by a one-item list for the new image, so
                    // the pager shows exactly that image at index 0.
                    currentPosition = 0;
                    AlbumFragment.sharedItems = new ArrayList<>();
                    ImageInfo newImage = new ImageInfo();
                    newImage.setPath(imgFilePath);
                    if (AlbumFragment.sharedItems != null) {
                        AlbumFragment.sharedItems.add(newImage);
                    }
                } else {
                    // From the album, the existing shared list is reused and the path is taken
                    // from the entry at the given index.
                    currentPosition = extras.getInt("mPosition", 0);
                    if (AlbumFragment.sharedItems != null) {
                        imgFilePath = AlbumFragment.sharedItems.get(currentPosition).getPath();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs after the extras are read so that the caller's orientation, or the default 0, is
        // what gets applied.
        setRequestedOrientation(orientation);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        findViewById(R.id.imgWhatsApp).setOnClickListener(this);
        findViewById(R.id.imgFacebook).setOnClickListener(this);
        findViewById(R.id.imgInstagram).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);

        // Saved values are applied only when the bundle carries the chooser_type key.
        if (savedInstance != null) {
            if (savedInstance.containsKey("chooser_type")) {
                imgFilePath = savedInstance.getString("imgFilePath");
                currentPosition = savedInstance.getInt("currentPosition");
            }
        }

        // getColor(int, Theme) only exists from API 23, so older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            findViewById(R.id.llBottom).setBackgroundColor(getResources().getColor(shareColor));
        else
            findViewById(R.id.llBottom).setBackgroundColor(getResources().getColor(shareColor, null));


        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager_album);
        // Keeping currentPosition in step with swipes makes share, wallpaper and delete act on the
        // image actually shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share menu item reuses the handler of the generic share button.
        if (item.getItemId() == R.id.action_share)
            onClick(findViewById(R.id.imgShare));
        if (item.getItemId() == R.id.action_set_wallpaper && AlbumFragment.sharedItems != null)
            AlbumFragment.askSetAsWallpaper(this, AlbumFragment.sharedItems.get(currentPosition));
        // Deletion waits for confirmation; only the positive button deletes, and the other two do
        // nothing.
        if (item.getItemId() == R.id.action_delete)
            DialogHelper.showConfirmDialog(this, getString(R.string.delete_file), new AlertDialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    deleteShownImage();
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onNeutral() {
                }
            });
        return true;
    }

    // result 103 tells the album that nothing is left to show
    private void deleteShownImage() {
        // The entry is removed from the shared list first. Its MediaStore row is then deleted by
        // matching the _data column to the absolute path, and the file itself is removed.
        // Afterwards currentPosition points at the entry that followed. For example, deleting
        // index 1 of three leaves two entries, and index 1 now shows the former third image.
        File file = new File(AlbumFragment.sharedItems.remove(currentPosition).getPath());
        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
        file.delete();
        // Once the list is empty the activity closes with the result code; otherwise the adapter
        // rebuilds its pages from the shortened list.
        if (AlbumFragment.sharedItems.isEmpty()) {
            setResult(103);
            finish();
        } else
            pagerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller receives the default canceled result.
        finish();
    }


    @Override
    public void onStart() {
        super.onStart();

        try {
            adContainer = (RelativeLayout) findViewById(R.id.adView);
            // An ad is requested only when portrait was requested and the network is up; in every
            // other case the container is emptied and hidden.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (ConnectivityReceiver.isNetworkAvailable()) {
                    loadAd(true);
                } else {
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * showFB true asks AdManager for a native banner. If that reports an error, it calls itself
     * once with false, which adds the fallback banner view and cannot recurse again. Any exception
     * hides the container.
     */
    private void loadAd(boolean showFB) {
        try {
            if (showFB) {
                AdManager.getInstance(activity).loadNativeBannerAd(activity, adContainer, new NativeAdListener() {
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
            // Emptying the container here keeps the ad views added in onStart from piling up
            // across stop/start cycles.
            adContainer.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter on every resume makes the pager reread the shared list, which the album
        // may have changed, before it jumps back to currentPosition.
        pagerAdapter = new ImageViewPagerAdapter(getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the path and index so that a recreated activity can reopen on the same image.
        outState.putString("imgFilePath", imgFilePath);
        outState.putInt("currentPosition", currentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                imgFilePath = savedInstanceState.getString("imgFilePath");
                pagerAdapter = new ImageViewPagerAdapter(getApplicationContext());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgFacebook:
                shareToApp("com.facebook.katana", "Facebook");
                break;

            case R.id.imgInstagram:
                shareToApp("com.instagram.android", "Instagram");
                break;

            case R.id.imgWhatsApp:
                shareToApp("com.whatsapp", "Whatsapp");
                break;

            case R.id.imgShare:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                String appName = getResources().getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                // The message text includes a store link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, "Hey!" + "\n" + "Try this small but powerful photo editing application and create some mesmerising photo" + " " + "with" + " " +
                        "'" + appName + "'" + " " + "at" + "\n" +
                        "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n" +
                        "This photo has been shared with you..." + "\n");
                // The image is attached only when the shared list exists; the chooser opens either
                // way.
                if (AlbumFragment.sharedItems != null)
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AlbumFragment.sharedItems.get(currentPosition).getPath())));
                startActivity(Intent.createChooser(intent, "Share Via"));
                break;
        }
    }

    /**
     * Sends the current image to one target package. The intent is limited to that package when it
     * is installed; otherwise only a toast naming the app is shown.
     */
    private void shareToApp(String packageName, String appName) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        if (AlbumFragment.sharedItems != null)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AlbumFragment.sharedItems.get(currentPosition).getPath())));

        intent.setType("image/*");
        if (isAppInstalled(packageName, this)) {
            intent.setPackage(packageName);
            startActivity(Intent.createChooser(intent, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Installation is detected by getPackageInfo throwing NameNotFoundException when the package
     * is absent.
     */
    private boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    class ImageViewPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private View currentView;

        ImageViewPagerAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A launch from frames always shows one page; otherwise the count is the list size, or
            // 0 when there is no list.
            return fromFrames ? 1 : AlbumFragment.sharedItems != null ? AlbumFragment.sharedItems.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
         * which is how the pages after a deleted image shift into place.
         */
        @Override
        public int getItemPosition(Object object) {
            //allows refresh on notifyDataSetChanged
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The page is inflated without attaching it, added to the container explicitly below,
            // and returned as its own key, which is the identity that isViewFromObject compares.
            currentView = inflater.inflate(R.layout.album_pager_item, container,
                    false);
            RelativeLayout mainLayout = (RelativeLayout) currentView.findViewById(R.id.mainView);
            // A new image view is built in code for each page and stretched to fill the inflated
            // layout.
            final ImageView imageView = new PhotoImageView(ImageViewActivity.this.getBaseContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainLayout.addView(imageView);
            if (AlbumFragment.sharedItems != null) {
                String imgPath = AlbumFragment.sharedItems.get(position).getPath();
                Log.e("~~~imgPath =", imgPath);

                // Any path containing ".gif" is loaded with Glide's default decoding into the view
                // at a square of screen width. All other paths are decoded as a Bitmap with no
                // size override and set on the view when ready.
                if (imgPath.contains(".gif")) {
                    Glide.with(ImageViewActivity.this.getApplicationContext())
                            .load(Uri.fromFile(new File(imgPath)))
                            .apply(new RequestOptions().override(screenWidth, screenWidth))
                            .into(imageView);
                } else {
                    Glide.with(ImageViewActivity.this.getApplicationContext())
                            .asBitmap()
                            .load(imgPath)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    imageView.setImageBitmap(resource);
                                }
                            });
                }

            }

            container.addView(currentView);

            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast expects the root of album_pager_item to be a RelativeLayout, because the
            // object passed in is the view returned by instantiateItem.
            container.removeView((RelativeLayout) object);
        }
    }


}
