/*
 * Runs a photo-mirror editor: one image, loaded from the path in the "imgList" extra, is shown as
 * two or four flipped copies (mirror tab) or as copies behind a shape overlay (3D tab). The user
 * can add bitmap and text stickers and a border, then save the square capture area. A six-tab
 * bottom pager decides which panel shows. Most actions pass through ad gates that rotate static
 * AdManager counters and then continue directly, from an ad callback, or from onActivityResult.
 * Images flow through the static BitmapHolder.primaryBitmap, which effects replace.
 * Remote sticker and border lists are fetched into SharedState before their fragments appear.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.BorderAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.MirrorAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.Mirror3DAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.StickersAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.database.tables.BgBorderDao;
import com.jallato.landscape.memorablephotoframes.database.tables.StickerDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FrameItem;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.LabeledMargins;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.StickerResponse;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.EffectFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.EmptyFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.FontPickerFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.StickerPickerFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.BorderGridFragment;
import com.jallato.landscape.memorablephotoframes.pv1.listener.BorderSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.listener.Mirror3DSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.listener.MirrorSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.listener.StickerSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.DrawableSticker;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.Sticker;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.StickerView;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.TextSticker;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.AssetLists;
import com.jallato.landscape.memorablephotoframes.ads.BitmapHolder;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.PathUtils;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.views.CustomViewPager;
import com.jallato.landscape.memorablephotoframes.pv1.views.ToastHelper;
import com.jallato.landscape.memorablephotoframes.pv1.views.TouchableImageView;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import com.widget.recyclerview.scroll.RecyclerScrollListener;

/**
 * The activity handles clicks for the more-sticker, more-frame and no-frame views itself. It
 * receives effect-applied calls from EffectFragment and item picks from the mirror and 3D
 * adapters. The lint suppression covers the static instance field, which keeps this activity
 * reachable as a Context from callbacks.
 */
@SuppressLint("StaticFieldLeak")
public class MirrorActivity extends AppCompatActivity implements View.OnClickListener, EffectFragment.OnEffectFragmentListener, MirrorSelectListener, Mirror3DSelectListener {
    /**
     * Set to this activity in onCreate and never cleared here. Anonymous callbacks, dialogs and ad
     * helpers use it as their Context and for startActivityForResult, so it always refers to the
     * most recently created MirrorActivity.
     */
    public static MirrorActivity instance;
    /**
     * True from onCreate, onStart and onResume until onPause or onStop. saveImage resets the
     * sticker selection and panels only while it is true.
     */
    public static boolean resumed = false;
    /**
     * Chooses which selection onEffectApplied re-runs: 0, set by showMirrorPage, re-runs
     * onMirrorSelected with frameIndex; 1, set by showEffectsPage, re-runs onMirror3DSelected with
     * shapeIndex. Any other value skips the re-run.
     */
    private int bottomPos = 0;
    /**
     * Square layout params, built once in the first global layout pass and applied to
     * captureLayout.
     */
    private LinearLayout.LayoutParams frameLayoutParams;
    private LinearLayout mirrorLayout, mirror3DLayout, frameLayout;
    private LinearLayout mainFrameLayout, mainLayoutSecondary;
    private RecyclerView frameRecycler;
    private ImageView shapeImageView;
    private TouchableImageView shapeImage1, shapeImage2, shapeImage3, shapeImage4;
    private LinearLayout shapeLayout;
    private RelativeLayout textFullLayout;
    private LinearLayout topLayer;
    /**
     * topLayer's measured pixel size divided by the system display density and truncated to int.
     * The smaller of the two becomes the side of the square canvas.
     */
    private int canvasHeightDp;
    private int canvasWidthDp;
    private LinearLayout seekBarsLayout;
    private RelativeLayout bottomLayout;
    private EffectFragment selectorFragment;
    private ProgressBar progressBar;
    private LinearLayout stickerLayout;
    private RecyclerView stickerRecycler;
    /**
     * Blocks a second loadStickers request while one is pending or its fragment is showing. It is
     * cleared on failure, on a null or empty list, and when the sticker fragment is dismissed by a
     * pick or by back.
     */
    private boolean stickersLoading;
    private StickerPickerFragment stickerFragment;
    private StickerSelectListener stickerSelectListener;
    private BorderSelectListener frameSelectListener;
    private BorderGridFragment borderFragment;
    /**
     * Same guard as stickersLoading, for loadBgBorders. It is cleared on failure, on a null or
     * empty list, after a border pick in loadBitmap, or by back.
     */
    private boolean bordersLoading;
    private CustomViewPager textStickerPager, bottomPager;
    private InterstitialAd interstitialAd;
    private EditText textEditText;
    private ImageView borderImageView;
    /**
     * Both hold the same dp value, the smaller of canvasWidthDp and canvasHeightDp. Each is
     * converted to pixels separately, giving the width and height of the square.
     */
    private int canvasSizePx, canvasSizeDp;
    private LinearLayout captureLayout;
    /**
     * textPageIndex keeps the last bottom tab among 3 and 4. shapeIndexes is 0 while the two-view
     * mainFrameLayout is in use and 1 while the four-slot mainLayoutSecondary is. showMirrorPage
     * reads it to pick the layout to show again.
     */
    private int textPageIndex, shapeIndexes;
    private TouchableImageView firstHalfView, secondHalfView;
    /**
     * Read from the "imgList" extra. PathUtils.loadScaledBitmap reloads from it on every mirror
     * and 3D pick, so it must stay valid for the whole session.
     */
    private String imageListKey;
    private InputMethodManager inputMethodManager;
    private boolean firstRun = true;

    //mirror
    private final TouchableImageView[] imageSlots = new TouchableImageView[4];
    /**
     * Mirror layouts from AssetLists. MirrorAdapter is built over this same list, so the position
     * passed to onMirrorSelected indexes straight into it.
     */
    private ArrayList<FrameItem> frameItems = new ArrayList<>();
    /**
     * mirrorMode is the current layout's mirror option and tells the touch-sync calls how one
     * view's movement maps onto the others; 0 turns firstHalfView/secondHalfView syncing off. shapeIndex
     * and frameIndex remember the last 3D and mirror picks for onEffectApplied.
     */
    private int mirrorMode = 0, shapeIndex = 0, frameIndex = 0;
    /**
     * Order matters: slot i is view imageView(i+3). That is why syncSectionSlots passes index + 3
     * as the view number, so slot 0 becomes 3 for R.id.imageView3 and slot 3 becomes 6.
     */
    private final int[] imageSlotIds = {
            R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6
    };
    /**
     * 0 for a two-view 3D shape; otherwise the shape's option value. syncShapeSlot1 and
     * syncShapeSlot2 use it to choose between the two-view and four-view sync.
     */
    private int shapeSlot = 0;
    private StickerView stickerView;
    /**
     * The text sticker being edited. applyTextSticker updates it in place when non-null and adds a
     * new sticker when null. Opening the text tab or deleting a text sticker sets it back to null.
     */
    private TextSticker selectedTextSticker = null;
    //Shape
    private ArrayList<LabeledMargins> shapeItems = new ArrayList<>();
    // set to 1 once a 3D mirror has been chosen
    private int mirror3DState = 0;

    /**
     * Re-runs the last mirror or 3D pick so the views are rebuilt from BitmapHolder after an
     * effect. If selectorFragment is showing, a transaction is then run on it. Last, the bottom
     * pager is given -2, which is below the valid tab range 0..5. The progress bar is shown and
     * hidden within this same main-thread call.
     */
    @Override
    public void onEffectApplied() {
        progressBar.setVisibility(View.VISIBLE);
        if (bottomPos == 0) {
            onMirrorSelected(frameIndex);
        } else if (bottomPos == 1) {
            onMirror3DSelected(shapeIndex);
        }
        if (selectorFragment != null && selectorFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(selectorFragment).commit();
        }
        progressBar.setVisibility(View.GONE);
        bottomPager.setCurrentItem(-2);
    }

    @Override
    public void onClick(View view) {
        // All three views of each row share one action. The network check comes first, so no
        // request starts offline. The loading flag then keeps repeated taps from starting a second
        // request while one is pending or its list is open.
        switch (view.getId()) {
            case R.id.moreStickerImageView:
            case R.id.moreStickerTextView:
            case R.id.moreStickerView:
                if (!ConnectivityReceiver.isNetworkAvailable()) {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                    break;
                }
                if (!stickersLoading) {
                    stickersLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    loadStickers();
                }
                break;
            case R.id.moreFrameImageView:
            case R.id.moreFrameTextView:
            case R.id.moreFrameView:
                if (!ConnectivityReceiver.isNetworkAvailable()) {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                    break;
                }
                if (!bordersLoading) {
                    bordersLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    loadBgBorders();
                }
                break;
            // Clears the border by showing the transparent background bitmap, then rebuilds the
            // frame list. The theme-taking getDrawable exists from API 22, so older versions use
            // the one-argument form. Both casts require the resource to be a bitmap drawable.
            case R.id.noFrameView:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    borderImageView.setImageBitmap(((BitmapDrawable) getResources().
                            getDrawable(R.drawable.transparent_background)).getBitmap());
                } else {
                    borderImageView.setImageBitmap(((BitmapDrawable) getResources().
                            getDrawable(R.drawable.transparent_background, null)).getBitmap());
                }
                showFramePicker();
                break;
        }
    }

    /**
     * Collects the ids of borders already stored by BgBorderDao and posts them to the BGBorder
     * endpoint. They are wrapped by SharedState.buildJsonEntry under "BGBorders". For example, two
     * stored borders with ids 4 and 9 send [4, 9], and none sends an empty list. The reply is
     * handled asynchronously in the callback below.
     */
    private void loadBgBorders() {
        final Gson gson = new Gson();
        BgBorderDao bgBorderDao = new BgBorderDao();
        ArrayList<BorderResponse.BorderItem> bgBorders = bgBorderDao.getBgBorders(this);

        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < bgBorders.size(); i++)
            ids.add(bgBorders.get(i).getId());

        com.google.gson.JsonObject json = SharedState.buildJsonEntry("BGBorders", ids);
        RetrofitClient.getClient().create(AppsApi.class).
                postUrl("http://frames-api.example/api/public/" + getPackageName() + "/BGBorder", json).
                enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // Response overload. When response.body() is non-null, its string() is
                        // parsed into BorderResponse and stored in the static
                        // SharedState.borderResponse before showBgBorders reads it. When response.body()
                        // is null, only the flag and progress bar are cleared, with no dialog.
                        try {
                            if (response.body() != null) {
                                String stringResponse = response.body().string();
                                SharedState.borderResponse = gson.fromJson(stringResponse, BorderResponse.class);
                                showBgBorders();
                            } else {
                                bordersLoading = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            bordersLoading = false;
                            // The inner try stops a failure while showing the dialog, such as an
                            // activity that is already finishing, from escaping the callback.
                            try {
                                progressBar.setVisibility(View.GONE);
                                DialogHelper.showConfirmDialog(instance, "BG Borders ", new AlertDialogHelper.DialogListener() {
                                    @Override
                                    public void onPositive() {
                                    }

                                    @Override
                                    public void onNegative() {
                                    }

                                    @Override
                                    public void onNeutral() {
                                    }
                                });
                                e.printStackTrace();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        bordersLoading = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            DialogHelper.showConfirmDialog(instance, "BG Borders ", new AlertDialogHelper.DialogListener() {
                                @Override
                                public void onPositive() {
                                }

                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onNeutral() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }
                });
    }

    private void showBgBorders() {
        // A null config, a null list and an empty list are handled alike: the flag is cleared and
        // the dialog shows. Otherwise a new BorderGridFragment is built over the fetched borders
        // with frameSelectListener, and it is shown through the ad gate.
        if (SharedState.borderResponse == null || SharedState.borderResponse.getBgBorders() == null || SharedState.borderResponse.getBgBorders().size() == 0) {
            bordersLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                DialogHelper.showConfirmDialog(this, "BG Borders ", new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            } catch (Exception e) {

            }
        } else {
            borderFragment = new BorderGridFragment(frameSelectListener, SharedState.borderResponse.getBgBorders(), true);
            progressBar.setVisibility(View.GONE);
            showBgBorderAd();
        }
    }

    /**
     * Ad gate on AdManager.adIndex3, a counter shared with stickers, the mirror tab and text
     * stickers, which cycles 0..5. At 2 it starts the full-screen ad activity with request code
     * 300 when SharedState.adsDetails is set. At 5 it shows the showStartAppAd ad. Other
     * values continue at once. The counter advances after every online call, e.g. 4 becomes 5 and
     * 5 wraps to 0. Offline, the fragment shows directly and the counter stays.
     */
    private void showBgBorderAd() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex3) {
                case 2:
                    if (SharedState.adsDetails != null)
                        instance.startActivityForResult(
                                new Intent(instance, FullScreenAdActivity.class).putExtra("resultCode", 300), 300);
                    else
                        showBgBorderFragment();
                    break;
                case 5:
                    // Both the hidden and the not-displayed callbacks continue to the fragment, so
                    // it appears whether or not the ad does.
                    AdManager.getInstance(instance).showStartAppAd(instance, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            showBgBorderFragment();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            showBgBorderFragment();
                        }
                    });
                    break;
                default:
                    showBgBorderFragment();
                    break;
            }
            if (++AdManager.adIndex3 > 5)
                AdManager.adIndex3 = 0;
        } else
            showBgBorderFragment();
    }

    /**
     * Runs a transaction with R.id.source_fragment and borderFragment. borderFragment must already
     * have been built by showBgBorders; the ad gate and onActivityResult code 300 reach this only
     * after that.
     */
    private void showBgBorderFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, borderFragment).commit();
    }

    /**
     * Mirrors loadBgBorders for stickers. It sends the ids stored by StickerDao under
     * "NormalStickers" to the NormalSticker endpoint and parses the reply into StickerResponse in
     * SharedState.stickerResponse.
     */
    private void loadStickers() {
        final Gson gson = new Gson();
        StickerDao stickerDao = new StickerDao();
        ArrayList<StickerResponse.StickerCategory.StickerImage> stickerImages = stickerDao.getStickers(this);

        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < stickerImages.size(); i++)
            ids.add(stickerImages.get(i).getId());

        com.google.gson.JsonObject json = SharedState.buildJsonEntry("NormalStickers", ids);
        RetrofitClient.getClient().create(AppsApi.class).
                postUrl("http://frames-api.example/api/public/" + getPackageName() + "/NormalSticker", json).
                enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // A non-null response.body() is parsed and shown. A null one quietly clears
                        // stickersLoading and the progress bar.
                        try {
                            if (response.body() != null) {
                                String stringResponse = response.body().string();
                                SharedState.stickerResponse = gson.fromJson(stringResponse, StickerResponse.class);
                                showStickers();
                            } else {
                                stickersLoading = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            stickersLoading = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                DialogHelper.showConfirmDialog(instance, "Stickers ", new AlertDialogHelper.DialogListener() {
                                    @Override
                                    public void onPositive() {
                                    }

                                    @Override
                                    public void onNegative() {
                                    }

                                    @Override
                                    public void onNeutral() {
                                    }
                                });
                                e.printStackTrace();
                            } catch (Exception ignored) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        stickersLoading = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            DialogHelper.showConfirmDialog(instance, "Stickers ", new AlertDialogHelper.DialogListener() {
                                @Override
                                public void onPositive() {
                                }

                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onNeutral() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }
                });
    }

    private void showStickers() {
        // A null config, null list or empty list all clear the flag and show the dialog. Otherwise
        // a StickerPickerFragment is built over the fetched stickers and passed through the ad gate.
        if (SharedState.stickerResponse == null || SharedState.stickerResponse.getStickers() == null || SharedState.stickerResponse.getStickers().size() == 0) {
            stickersLoading = false;
            try {
                progressBar.setVisibility(View.GONE);
                DialogHelper.showConfirmDialog(this, "Stickers ", new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            } catch (Exception e) {

            }
        } else {
            stickerFragment = new StickerPickerFragment(stickerSelectListener, SharedState.stickerResponse.getStickers(), false);
            progressBar.setVisibility(View.GONE);
            showStickerAd();
        }
    }

    /**
     * Same rotation as showBgBorderAd on the same adIndex3 counter, but with request code 200, so
     * onActivityResult continues with the sticker fragment.
     */
    private void showStickerAd() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex3) {
                case 2:
                    if (SharedState.adsDetails != null)
                        instance.startActivityForResult(
                                new Intent(instance, FullScreenAdActivity.class).putExtra("resultCode", 200), 200);
                    else
                        showStickerFragment();
                    break;
                case 5:
                    AdManager.getInstance(instance).showStartAppAd(instance, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            showStickerFragment();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            showStickerFragment();
                        }
                    });
                    break;
                default:
                    showStickerFragment();
                    break;
            }
            if (++AdManager.adIndex3 > 5)
                AdManager.adIndex3 = 0;
        } else
            showStickerFragment();
    }

    /**
     * Runs a transaction with R.id.source_fragment and stickerFragment, which showStickers builds
     * before the ad gate can reach here.
     */
    private void showStickerFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, stickerFragment).commit();
    }

    /**
     * Resumes the action that an ad activity interrupted, keyed by the request code it was started
     * with: 200 for stickers, 300 for borders, 400 for the text sticker, 500 for the save, and 100
     * for the mirror page. resultCode and data are not checked, so the action runs however the ad
     * activity ended.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                showMirrorPage();
                break;
            case 200:
                showStickerFragment();
                break;
            case 300:
                showBgBorderFragment();
                break;
            case 400:
                applyTextSticker();
                break;
            case 500:
                saveImage();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the sticker row and sets a new adapter from the stickers StickerDao returns. It runs
     * each time sticker tab 3 is chosen, so the row reflects the current stored list.
     */
    private void populateStickerList() {
        stickerLayout.setVisibility(View.VISIBLE);
        ArrayList<StickerResponse.StickerCategory.StickerImage> stickerImages;
        StickerDao stickerDao = new StickerDao();
        stickerImages = stickerDao.getStickers(this);
        StickersAdapter stickerAdapter = new StickersAdapter(this, stickerImages, stickerSelectListener);
        stickerRecycler.setAdapter(stickerAdapter);
    }

    /**
     * Mirrors a bitmap through a scale matrix: (-1, 1) for horizontal and (1, -1) for vertical.
     * createBitmap applies it with filtering into a bitmap of the same width and height. A null
     * direction returns the source object itself rather than a copy.
     */
    private static Bitmap flipBitmap(Bitmap source, FlipDirection flipDirection) {
        Matrix matrix = new Matrix();
        if (flipDirection == FlipDirection.VERTICAL)
            matrix.preScale(1.0f, -1.0f);
        else if (flipDirection == FlipDirection.HORIZONTAL)
            matrix.preScale(-1.0f, 1.0f);
        else
            return source;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters. instance is set before initViews, which builds layout managers and
        // adapters with it. initViews must precede setupClickListeners and setupTextStickerTabs,
        // which use the views and stickerView it finds. setupBottomTabs assigns bottomLayout,
        // which the sticker callbacks and resetStickerSelection use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        // Fullscreen hides the status bar, so topLayer's measured size, and with it the canvas,
        // comes from the full window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        resumed = true;
        setupToolbar();
        initViews();
        setupClickListeners();
        setupBottomTabs();

        // The square needs topLayer's measured size, which exists only after layout. It is
        // therefore computed in a global layout listener that removes itself on the first call, so
        // later layouts don't resize captureLayout.
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Example: topLayer measured 1081 x 1500 px at density 3.0 gives 360 x 500 dp,
                // since the int cast truncates 360.33. The smaller value, 360 dp, is converted
                // back to 1080 px for both sides. The division uses the system density while the
                // conversion uses the activity's metrics.
                canvasWidthDp = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                canvasHeightDp = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);
                if (canvasWidthDp < canvasHeightDp)
                    canvasSizeDp = canvasSizePx = canvasWidthDp;
                else
                    canvasSizeDp = canvasSizePx = canvasHeightDp;

                int canvasWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, canvasSizeDp,
                        instance.getResources().getDisplayMetrics());

                int canvasHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, canvasSizePx,
                        instance.getResources().getDisplayMetrics());

                frameLayoutParams = new LinearLayout.LayoutParams
                        (canvasWidth, canvasHeight);
                captureLayout.setLayoutParams(frameLayoutParams);
            }
        });

        setupTextStickerTabs();

        // Both listeners are read later, when border and sticker lists or fragments are built. All
        // of that happens after onCreate returns, so assigning them last is enough.
        frameSelectListener = (position, bitmapPath, isBackground) -> loadBitmap(position, bitmapPath, isBackground);
        stickerSelectListener = path -> addStickerFromPath(path);
    }

    /**
     * Handles a picked border. The bitmap comes from ImageLoader.getInstance().loadImageSync(path), and
     * OutOfMemoryError and other exceptions are caught, so a bad file leaves the current border in
     * place. If borderFragment is showing, a transaction is run on it and bordersLoading is
     * cleared. When isBg is true, the frame list is rebuilt from BgBorderDao.
     */
    private void loadBitmap(int pos, String path, Boolean isBg) {
        Bitmap bitmap = null;
        try {
            bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null)
            borderImageView.setImageBitmap(bitmap);

        if (borderFragment != null && borderFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(borderFragment).commit();
            bordersLoading = false;
        }

        if (isBg)
            showFramePicker();
    }

    /**
     * Turns the bitmap at path into a DrawableSticker on stickerView. Load failures, including
     * OutOfMemoryError, are caught, and a null bitmap adds nothing. The fragment check and the
     * pager move below run either way.
     */
    private void addStickerFromPath(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            // Pads the sticker: 100 px wider and 200 px taller, with the image drawn at (50, 100).
            // This leaves 50 px on each side and 100 px above and below. For example, a 200 x 300
            // image becomes 300 x 500. The copy keeps the source's bitmap config.
            Bitmap paddedBitmap = Bitmap.createBitmap(bitmap.getWidth() + 100, bitmap.getHeight() + 200, bitmap.getConfig());
            Canvas bitmapCanvas = new Canvas(paddedBitmap);
            bitmapCanvas.drawBitmap(bitmap, 50, 100, null);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), paddedBitmap);
            DrawableSticker bitmapSticker = new DrawableSticker(drawable);
            stickerView.addSticker(bitmapSticker);
            stickerLayout.setVisibility(View.GONE);
        }

        if (stickerFragment != null && stickerFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(stickerFragment).commit();
            stickersLoading = false;
        }

        // Passes -2 as the page index, below the valid 0..5 tab range, in the same way as
        // onEffectApplied and applyTextSticker.
        bottomPager.setCurrentItem(-2);
    }

    /**
     * Creates a new EffectFragment each time filter tab 2 is chosen and keeps it in
     * selectorFragment. onEffectApplied and onBackPressed check that field for visibility.
     */
    private void showSelectorFragment() {
        selectorFragment = EffectFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, selectorFragment).commit();
    }

    /**
     * Installs the toolbar as the action bar and writes the mirror title into its own
     * toolbar_title view. The action-bar calls run only when an action bar exists.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.txt_mirror));
    }

    private void initViews() {
        // frameItems and shapeItems are replaced by the AssetLists results right after. The clear
        // calls only empty the lists they held before.
        frameItems.clear();
        shapeItems.clear();

        frameItems = AssetLists.getFrameItems();
        shapeItems = AssetLists.getShapeItems();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mainFrameLayout = (LinearLayout) findViewById(R.id.mainFrameLayout);
        topLayer = (LinearLayout) findViewById(R.id.topLayer);
        captureLayout = (LinearLayout) findViewById(R.id.captureLayout);

        mainLayoutSecondary = (LinearLayout) findViewById(R.id.mainLayout1);

        borderImageView = (ImageView) findViewById(R.id.borderRelative);

        shapeLayout = (LinearLayout) findViewById(R.id.shapeLayout);
        shapeImageView = (ImageView) findViewById(R.id.shapeImageView);
        shapeImage1 = (TouchableImageView) findViewById(R.id.shapeImageView1);
        shapeImage2 = (TouchableImageView) findViewById(R.id.shapeImageView2);
        shapeImage3 = (TouchableImageView) findViewById(R.id.shapeImageView3);
        shapeImage4 = (TouchableImageView) findViewById(R.id.shapeImageView4);
        firstHalfView = (TouchableImageView) findViewById(R.id.imageView1);
        secondHalfView = (TouchableImageView) findViewById(R.id.imageView2);
        // Fills imageSlots in imageSlotIds order, so slot i holds the view that syncSectionSlots
        // numbers i + 3.
        for (int i = 0; i < imageSlotIds.length; i++)
            imageSlots[i] = (TouchableImageView) findViewById(imageSlotIds[i]);
        seekBarsLayout = (LinearLayout) findViewById(R.id.layoutSeekBars);

        mirrorLayout = (LinearLayout) findViewById(R.id.layout_mirror);
        mirror3DLayout = (LinearLayout) findViewById(R.id.layout_mirror_3d);
        frameLayout = (LinearLayout) findViewById(R.id.layout_frame);

        RecyclerView mirrorRecycler = (RecyclerView) findViewById(R.id.recyclerViewMirror);
        RecyclerView mirror3DRecycler = (RecyclerView) findViewById(R.id.recyclerViewMirror3D);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        stickerLayout = (LinearLayout) findViewById(R.id.layout_sticker);
        stickerRecycler = (RecyclerView) findViewById(R.id.recyclerViewSticker);

        LinearLayoutManager mirrorLayoutManager = new LinearLayoutManager(instance, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager mirror3DLayoutManager = new LinearLayoutManager(instance, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(instance, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(instance, LinearLayoutManager.HORIZONTAL, false);

        mirrorRecycler.setLayoutManager(mirrorLayoutManager);
        mirror3DRecycler.setLayoutManager(mirror3DLayoutManager);
        frameRecycler.setLayoutManager(frameLayoutManager);
        stickerRecycler.setLayoutManager(stickerLayoutManager);

        // Each list gets a scroll listener built with setThreshold(5). Any exception while attaching them is
        // swallowed, leaving the lists usable without them.
        try {
            RecyclerScrollListener mirrorScrollListener = new RecyclerScrollListener();
            mirrorScrollListener.setThreshold(5);
            mirrorRecycler.addOnScrollListener(mirrorScrollListener);

            RecyclerScrollListener mirror3DScrollListener = new RecyclerScrollListener();
            mirror3DScrollListener.setThreshold(5);
            mirror3DRecycler.addOnScrollListener(mirror3DScrollListener);

            RecyclerScrollListener frameScrollListener = new RecyclerScrollListener();
            frameScrollListener.setThreshold(5);
            frameRecycler.addOnScrollListener(frameScrollListener);

            RecyclerScrollListener stickerScrollListener = new RecyclerScrollListener();
            stickerScrollListener.setThreshold(5);
            stickerRecycler.addOnScrollListener(stickerScrollListener);
        } catch (Exception e) {

        }
        //mirror
        mirrorRecycler.setAdapter(new MirrorAdapter(instance, frameItems));
        //mirror3d
        mirror3DRecycler.setAdapter(new Mirror3DAdapter(instance, shapeItems));

        // Starts in two-view mode: shapeIndexes is 0, with mainFrameLayout shown and the four-slot
        // layout hidden.
        shapeIndexes = 0;
        mainFrameLayout.setVisibility(View.VISIBLE);
        mainLayoutSecondary.setVisibility(View.GONE);

        // Without extras, imageListKey stays null and that null is what PathUtils.loadScaledBitmap
        // receives, both here and on every later pick.
        if (getIntent().getExtras() != null) {
            imageListKey = getIntent().getExtras().getString("imgList");
        }
        // primaryBitmap starts as the very object loaded into secondaryBitmap. Effects later store
        // new bitmaps into primaryBitmap, leaving secondaryBitmap as loaded.
        BitmapHolder.secondaryBitmap = PathUtils.loadScaledBitmap(imageListKey);
        BitmapHolder.primaryBitmap = null;
        BitmapHolder.primaryBitmap = BitmapHolder.secondaryBitmap;

        // Only firstHalfView shows at first, holding the unflipped image.
        secondHalfView.setVisibility(View.GONE);
        firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setVisibility(View.VISIBLE);
        // stickerView starts with a white background, its border turned off and locked. saveImage
        // turns the border on around the capture and back off after it.
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setBorderVisible(false);
        stickerView.setLocked(true);
        // The opening panel matches bottom tab 0, the mirror list.
        setSectionVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Reads the stored borders from BgBorderDao and sets a new BorderAdapter on frameRecycler on
     * every call. Picks made from it go to frameSelectListener, that is, loadBitmap.
     */
    private void showFramePicker() {
        BgBorderDao bgBorderDao = new BgBorderDao();
        ArrayList<BorderResponse.BorderItem> borderImages = bgBorderDao.getBgBorders(this);
        BorderAdapter stickerAdapter = new BorderAdapter(this, borderImages, frameSelectListener);
        frameRecycler.setAdapter(stickerAdapter);
    }

    /**
     * Public, so other code can return the screen to its normal state. It drops the handled
     * sticker, hides the seek bars, shows the bottom bar and restores the panel for the current
     * bottom tab. Tabs 0, 1, 3 and 5 show their panel; tabs 2 and 4 show none. Positions outside
     * 0..5 leave the panels as they are.
     */
    public void resetStickerSelection() {
        if (stickerView.getHandlingSticker() != null) {
            stickerView.setHandlingSticker(null);
            stickerView.invalidate();
        }
        if (seekBarsLayout.getVisibility() == View.VISIBLE)
            seekBarsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);

        switch (bottomPager.getCurrentItem()) {
            case 0:
                setSectionVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                break;
            case 1:
                setSectionVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                break;
            case 2:
                setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
                break;
            case 3:
                setSectionVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 4:
                setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
                break;
            case 5:
                setSectionVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Each touchable image reports its movement so its partners can follow. The shape views sync
     * among themselves, firstHalfView and secondHalfView pair up, and each mirror slot drives the other
     * three.
     */
    private void setupClickListeners() {
        //Shape
        shapeImage1.setOnTouchImageViewListener(() -> syncShapeSlot1());
        shapeImage2.setOnTouchImageViewListener(() -> syncShapeSlot2());
        shapeImage3.setOnTouchImageViewListener(() -> syncShapeSlot3());
        shapeImage4.setOnTouchImageViewListener(() -> syncShapeSlot4());
        firstHalfView.setOnTouchImageViewListener(() -> syncSecondHalf());
        secondHalfView.setOnTouchImageViewListener(() -> syncFirstHalf());
        //Mirror
        for (int i = 0; i < imageSlots.length; i++) {
            // index is copied to a final local so each lambda keeps its own slot number.
            final int index = i;
            imageSlots[i].setOnTouchImageViewListener(() -> syncSectionSlots(index));
        }
        //sticker
        findViewById(R.id.moreStickerImageView).setOnClickListener(this);
        findViewById(R.id.moreStickerTextView).setOnClickListener(this);
        findViewById(R.id.moreStickerView).setOnClickListener(this);
        //frame
        findViewById(R.id.moreFrameImageView).setOnClickListener(this);
        findViewById(R.id.moreFrameTextView).setOnClickListener(this);
        findViewById(R.id.moreFrameView).setOnClickListener(this);
        findViewById(R.id.noFrameView).setOnClickListener(this);
    }

    /**
     * With shapeSlot 0, a two-view shape, only shapeImage2 follows, through setShapeImagePosition.
     * Otherwise shapeImage2..4 follow through matchShapePosition, which is given the 1-based
     * numbers of the source and target views.
     */
    private void syncShapeSlot1() {
        if (shapeSlot != 0) {
            shapeImage2.matchShapePosition(shapeImage1, 1, 2);
            shapeImage3.matchShapePosition(shapeImage1, 1, 3);
            shapeImage4.matchShapePosition(shapeImage1, 1, 4);
        } else
            shapeImage2.setShapeImagePosition(shapeImage1);
    }

    /**
     * Counterpart of syncShapeSlot1, with shapeImage2 as the source. In two-view mode only
     * shapeImage1 follows.
     */
    private void syncShapeSlot2() {
        if (shapeSlot != 0) {
            shapeImage1.matchShapePosition(shapeImage2, 2, 1);
            shapeImage3.matchShapePosition(shapeImage2, 2, 3);
            shapeImage4.matchShapePosition(shapeImage2, 2, 4);
        } else
            shapeImage1.setShapeImagePosition(shapeImage2);
    }

    /**
     * Views 3 and 4 are visible only in four-view shapes, so they always use the four-view sync
     * without checking shapeSlot.
     */
    private void syncShapeSlot3() {
        shapeImage1.matchShapePosition(shapeImage3, 3, 1);
        shapeImage2.matchShapePosition(shapeImage3, 3, 2);
        shapeImage4.matchShapePosition(shapeImage3, 3, 4);
    }

    private void syncShapeSlot4() {
        shapeImage1.matchShapePosition(shapeImage4, 4, 1);
        shapeImage2.matchShapePosition(shapeImage4, 4, 2);
        shapeImage3.matchShapePosition(shapeImage4, 4, 3);
    }

    /**
     * No sync while mirrorMode is 0, the single-image layout in which secondHalfView is hidden.
     */
    private void syncSecondHalf() {
        if (mirrorMode != 0)
            secondHalfView.matchMirrorPosition(firstHalfView, mirrorMode);
    }

    private void syncFirstHalf() {
        if (mirrorMode != 0)
            firstHalfView.matchMirrorPosition(secondHalfView, mirrorMode);
    }

    /**
     * Every other slot follows the touched one. View numbers 3..6 are passed, so touching slot 2
     * (view 5) updates slots 0, 1 and 3 as views 3, 4 and 6.
     */
    private void syncSectionSlots(int sourceIndex) {
        for (int i = 0; i < imageSlots.length; i++)
            if (sourceIndex != i)
                imageSlots[i].matchSlotPosition(imageSlots[sourceIndex], mirrorMode, sourceIndex + 3, i + 3);
    }

    /**
     * Six empty fragments back six tabs; a tab's real content is the panel that the page handler
     * shows. Paging is turned off so pages change only by tapping tabs. The page count must stay
     * equal to the positions bottomTabView accepts, because it throws for anything past 5.
     */
    private void setupBottomTabs() {
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLt);
        FrameLayout tabBottom = (FrameLayout) findViewById(R.id.tabBottom);
        tabBottom.addView(LayoutInflater.from(this).inflate(R.layout.custom_tab_bottom, tabBottom, false));
        bottomPager = (CustomViewPager) findViewById(R.id.viewPagerBottom);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewPagerBottomTab);
        bottomPager.setPagingEnabled(false);
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        viewPagerTab.setCustomTabView((container, position, adapter) -> bottomTabView(inflater, container, position, adapter));

        FragmentPagerItems pages = new FragmentPagerItems(instance);
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyFragment.class));
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        bottomPager.setAdapter(adapter);
        viewPagerTab.setViewPager(bottomPager);
        bottomPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tabs 3 and 4 are stored in textPageIndex, which is then passed back to
                // setCurrentItem in their cases.
                if (position == 3 || position == 4)
                    textPageIndex = position;
                switch (position) {
                    case 0:
                        showMirrorAdThenPage();
                        break;
                    case 1:
                        showEffectsAdThenPage();
                        break;
                    case 2:
                        showSelectorFragment();
                        setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
                        break;
                    case 3:
                        setSectionVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                        populateStickerList();
                        bottomPager.setCurrentItem(textPageIndex, true);
                        break;
                    case 4:
                        setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
                        // Opening the editor runs applyTextStyle on the edit field and clears
                        // selectedTextSticker. As a result, Apply adds a new text sticker instead
                        // of changing one.
                        textFullLayout.setVisibility(View.VISIBLE);
                        FontPickerFragment.applyTextStyle(textEditText, instance);
                        selectedTextSticker = null;
                        bottomPager.setCurrentItem(textPageIndex, true);
                        break;
                    case 5:
                        showFramePicker();
                        setSectionVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Builds the icon and label for each bottom tab. It throws for any position outside 0..5, so a
     * seventh page in setupBottomTabs would fail here.
     */
    private View bottomTabView(LayoutInflater inflater, ViewGroup container, int position, PagerAdapter adapter) {
        View view = inflater.inflate(R.layout.custom_tab_bottom_single_item, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.imageView);
        TextView text = (TextView) view.findViewById(R.id.textView);
        switch (position) {
            case 0:
                image.setImageDrawable(getResources().getDrawable(R.drawable.mirror_btn));
                text.setText(getString(R.string.txt_mirror));
                break;
            case 1:
                image.setImageDrawable(getResources().getDrawable(R.drawable.threed_mirror_btn));
                text.setText(getString(R.string.txt_3d_mirror));
                break;
            case 2:
                image.setImageDrawable(getResources().getDrawable(R.drawable.filter_btn));
                text.setText(getString(R.string.default_filter));
                break;
            case 3:
                image.setImageDrawable(getResources().getDrawable(R.drawable.sticker_btn));
                text.setText(getString(R.string.txt_sticker));
                break;
            case 4:
                image.setImageDrawable(getResources().getDrawable(R.drawable.text_btn));
                text.setText(getString(R.string.txt_text));
                break;
            case 5:
                image.setImageDrawable(getResources().getDrawable(R.drawable.frame_btn));
                text.setText(getString(R.string.text_frames));
                break;
            default:
                throw new IllegalStateException("Invalid position: " + position);
        }
        return view;
    }

    /**
     * Gate for mirror tab 0 on the shared adIndex3 counter. At 2 it uses request code 100 when
     * adsDetails is set, at 5 the showStartAppAd ad, and otherwise it shows the page
     * directly. Offline the page shows with no ad and the counter stays.
     */
    private void showMirrorAdThenPage() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex3) {
                case 2:
                    if (SharedState.adsDetails != null)
                        instance.startActivityForResult(
                                new Intent(instance, FullScreenAdActivity.class).putExtra("resultCode", 100), 100);
                    else
                        showMirrorPage();
                    break;
                case 5:
                    AdManager.getInstance(instance).showStartAppAd(instance, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            showMirrorPage();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            showMirrorPage();
                        }
                    });
                    break;
                default:
                    showMirrorPage();
                    break;
            }
            if (++AdManager.adIndex3 > 5)
                AdManager.adIndex3 = 0;
        } else
            showMirrorPage();
    }

    /**
     * Uses its own counter, AdManager.adIndex2, which also cycles 0..5. At 2 it shows the
     * interstitial loaded in onStart, with a listener that opens the effects page on dismiss or on
     * error. At 5 it shows the showStartAppAd ad. Other values open the page at once. So with
     * adIndex2 at 2 and an ad on screen, the page opens only after the ad closes.
     */
    private void showEffectsAdThenPage() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex2) {
                case 2:
                    AdManager.getInstance(instance).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                            showEffectsPage();
                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, AdError adError) {
                            showEffectsPage();
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }
                    }).show();
                    break;
                case 5:
                    AdManager.getInstance(instance).showStartAppAd(instance, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            showEffectsPage();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            showEffectsPage();
                        }
                    });
                    break;
                default:
                    showEffectsPage();
                    break;
            }
            if (++AdManager.adIndex2 > 5)
                AdManager.adIndex2 = 0;
        } else
            showEffectsPage();
    }

    /**
     * Switches to the 3D panel and the shape overlay. Setting bottomPos to 1 makes onEffectApplied
     * re-run onMirror3DSelected. After any 3D pick (mirror3DState 1), both mirror layouts are
     * hidden so only the shape views show.
     */
    private void showEffectsPage() {
        bottomPos = 1;
        setSectionVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        if (mirror3DState == 1) {
            mainFrameLayout.setVisibility(View.GONE);
            mainLayoutSecondary.setVisibility(View.GONE);
        }
        shapeImageView.setVisibility(View.VISIBLE);
        shapeLayout.setVisibility(View.VISIBLE);
        if (firstRun) {
            firstRun = false;
        }
    }

    /**
     * Hides the shape overlay and shows the mirror layout that shapeIndexes names. Setting
     * bottomPos to 0 routes onEffectApplied to onMirrorSelected.
     */
    private void showMirrorPage() {
        bottomPos = 0;
        setSectionVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
        shapeImageView.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        if (shapeIndexes == 0) {
            mainFrameLayout.setVisibility(View.VISIBLE);
            mainLayoutSecondary.setVisibility(View.GONE);
        } else if (shapeIndexes == 1) {
            mainFrameLayout.setVisibility(View.GONE);
            mainLayoutSecondary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the four bottom panels together, so every caller states all four and none is left
     * showing from an earlier tab.
     */
    private void setSectionVisibility(int mirrorVis, int mirror3dVis, int frameVis, int stickerVis) {
        mirrorLayout.setVisibility(mirrorVis);
        mirror3DLayout.setVisibility(mirror3dVis);
        frameLayout.setVisibility(frameVis);
        stickerLayout.setVisibility(stickerVis);
    }

    private void setupTextStickerTabs() {
        // Must run after initViews, since it configures stickerView. Four FontPickerFragment pages
        // back the text tools, and page 0 is the keyboard. The page handler shows the input method
        // on page 0 and hides it on any other page. The pager starts on page 1, so opening the
        // editor doesn't raise the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        textEditText = (EditText) findViewById(R.id.addTxtEditText);
        textFullLayout = (RelativeLayout) findViewById(R.id.textFullLayout);
        ViewGroup tabTextSticker = (ViewGroup) findViewById(R.id.tabTextSticker);
        tabTextSticker.addView(LayoutInflater.from(this).inflate(R.layout.viewpager_text_sticker, tabTextSticker, false));
        textStickerPager = (CustomViewPager) findViewById(R.id.viewPagerTextSticker);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.view_pager_text_sticker);
        textStickerPager.setPagingEnabled(false);
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        viewPagerTab.setCustomTabView((container, position, adapter) -> textTabView(inflater, container, position, adapter));
        FragmentPagerItems pages = new FragmentPagerItems(instance);
        pages.add(FragmentPagerItem.of("Fragment_Text", FontPickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", FontPickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", FontPickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", FontPickerFragment.class));
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        textStickerPager.setAdapter(adapter);
        viewPagerTab.setViewPager(textStickerPager);
        textStickerPager.setCurrentItem(1, true);
        textStickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0)
                    FontPickerFragment.enableEditing(inputMethodManager, textEditText);
                else
                    FontPickerFragment.disableEditing(inputMethodManager, textEditText);
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        stickerView.configure(this, false, true, true, true);
        // Keeps the bottom bar and seek bars in step with sticker actions. Touching, flipping or
        // deleting a sticker returns to the bottom bar. Adjusting swaps the bottom bar for the
        // seek bars and hides every panel. A click on a text sticker only updates and redraws it.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    stickerView.updateSticker(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                seekBarsLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                bottomLayout.setVisibility(View.VISIBLE);
                seekBarsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                bottomLayout.setVisibility(View.VISIBLE);
                seekBarsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStickerAdjust(Sticker sticker) {
                //seekBar1
                ColorSeekBar colorSeekBar = (ColorSeekBar) findViewById(R.id.sticker_seekBar1);
                colorSeekBar.setColorBarPosition(sticker.getColorPosition());
                colorSeekBar.setOnColorChangeListener((colorBarPosition, alphaBarPosition, color) -> applyColor(colorSeekBar, colorBarPosition, alphaBarPosition, color));
                //seekBar2
                DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) findViewById(R.id.sticker_seekBar2);
                discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        Sticker sticker = stickerView.getHandlingSticker();
                        // The progress goes straight to Drawable.setAlpha, which expects 0..255.
                        // It is also stored on the sticker so the bar starts there next time.
                        sticker.getDrawable().setAlpha(seekBar.getProgress());
                        sticker.setOpacity(seekBar.getProgress());
                        stickerView.invalidate();
                    }
                });
                discreteSeekBar.setProgress(sticker.getOpacity());

                bottomLayout.setVisibility(View.GONE);
                seekBarsLayout.setVisibility(View.VISIBLE);
                setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
            }

            // SRC_ATOP keeps the drawable's own alpha and replaces its color, so transparent
            // padding stays transparent. The bar value is saved as the sticker's color position so
            // the bar can be restored.
            private void applyColor(ColorSeekBar colorSeekBar, int colorBarPosition, int alphaBarPosition, int color) {
                Sticker sticker = stickerView.getHandlingSticker();
                sticker.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                sticker.setColorPosition((int) colorSeekBar.getColorBarValue());
                stickerView.invalidate();
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = ((TextSticker) sticker);
                    textFullLayout.setVisibility(View.VISIBLE);
                    textEditText.setText(selectedTextSticker.getText());
                    textEditText.setTypeface(selectedTextSticker.getTypeface());
                    textEditText.setTextColor(selectedTextSticker.getTextColor());
                    textEditText.getPaint().setAlpha(selectedTextSticker.getTextAlpha());

                    // setBackground exists from API 16; older versions use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        textEditText.setBackgroundDrawable(selectedTextSticker.getDrawable());
                    else
                        textEditText.setBackground(selectedTextSticker.getDrawable());
                    // backgroundOpacity is a percent that is mapped to 0..255; for example, 50
                    // gives round(0.5 * 255) = 128.
                    textEditText.getBackground().setAlpha(Math.round((FontPickerFragment.backgroundOpacity / 100.0f) * 255));
                    textStickerPager.setCurrentItem(1, true);
                }
            }

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }
        });
    }

    /**
     * Builds the icon for each of the four text-tool tabs. It throws past position 3, matching the
     * four pages added above.
     */
    private View textTabView(LayoutInflater inflater, ViewGroup container, int position, PagerAdapter adapter) {
        ImageView view = (ImageView) inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);
        switch (position) {
            case 0:
                view.setImageDrawable(getResources().getDrawable(R.drawable.keyboard_btn));
                break;
            case 1:
                view.setImageDrawable(getResources().getDrawable(R.drawable.font_style_btn));
                break;
            case 2:
                view.setImageDrawable(getResources().getDrawable(R.drawable.font_color_btn));
                break;
            case 3:
                view.setImageDrawable(getResources().getDrawable(R.drawable.adjust_btn));
                break;
            default:
                throw new IllegalStateException("Invalid position: " + position);
        }
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh interstitial is loaded on every start and stored for the save and effects gates,
        // which expect it to be set before they show it.
        interstitialAd = AdManager.getInstance(instance).loadInterstitialAd(instance);
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Public entry that takes a View; the view isn't used, and the call only forwards to the
     * text-sticker ad gate.
     */
    public void addTextSticker(View view) {
        addTextStickerWithAd();
    }

    /**
     * Same rotation on adIndex3 as the other gates, with request code 400, so onActivityResult
     * continues with applyTextSticker.
     */
    private void addTextStickerWithAd() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex3) {
                case 2:
                    if (SharedState.adsDetails != null)
                        instance.startActivityForResult(
                                new Intent(instance, FullScreenAdActivity.class).putExtra("resultCode", 400), 400);
                    else
                        applyTextSticker();
                    break;
                case 5:
                    AdManager.getInstance(instance).showStartAppAd(instance, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            applyTextSticker();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            applyTextSticker();
                        }
                    });
                    break;
                default:
                    applyTextSticker();
                    break;
            }
            if (++AdManager.adIndex3 > 5)
                AdManager.adIndex3 = 0;
        } else
            applyTextSticker();
    }

    /**
     * Turns the edit field into a text sticker. Empty text leaves the stickers unchanged, but the
     * editor still closes. With backgroundEnabled false the transparent drawable is used.
     * backgroundType 0 tints stroke_rect. Any other type decodes backgroundColor as a drawable
     * resource id and tiles it.
     */
    private void applyTextSticker() {

        View viewBG = findViewById(R.id.viewBG);
        String textString = textEditText.getText().toString();
        int textLayoutWidth = textEditText.getMeasuredWidth();
        int textLayoutHeight = textEditText.getMeasuredHeight();
        //view bg set size
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        layout.height = textLayoutHeight;
        layout.width = textLayoutWidth;
        viewBG.setLayoutParams(layout);
        viewBG.requestLayout();

        if (!textEditText.getText().toString().equals("")) {

            // Editing takes the typeface and color from the edit field itself. A new sticker takes
            // them from the FontPickerFragment statics instead.
            if (selectedTextSticker != null) { //edit current selection
                selectedTextSticker.setText(textString);
                selectedTextSticker.setTypeface(textEditText.getTypeface());
                selectedTextSticker.setTextColor(textEditText.getCurrentTextColor());
                Drawable replaceDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                if (FontPickerFragment.backgroundEnabled) {
                    if (FontPickerFragment.backgroundType == 0) {
                        Drawable strokeBackground = instance.getResources().getDrawable(R.drawable.stroke_rect);

                        // LightingColorFilter multiplies by backgroundColor and then adds it. A
                        // drawable with no intrinsic size reports -1, so a 1 x 1 bitmap is drawn
                        // and then scaled to the text box, e.g. 600 x 120.
                        strokeBackground.setColorFilter(new LightingColorFilter(FontPickerFragment.backgroundColor, FontPickerFragment.backgroundColor));
                        int intrinsicWidth = strokeBackground.getIntrinsicWidth();
                        int intrinsicHeight = strokeBackground.getIntrinsicHeight();

                        Bitmap bitmap;
                        bitmap = Bitmap.createBitmap(intrinsicWidth > 0 ? intrinsicWidth : 1,
                                intrinsicHeight > 0 ? intrinsicHeight : 1, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        strokeBackground.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        strokeBackground.draw(canvas);

                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, textLayoutWidth, textLayoutHeight, true);
                        replaceDrawable = new BitmapDrawable(getResources(), newBitmap);
                        replaceDrawable.setAlpha(Math.round((FontPickerFragment.backgroundOpacity / 100.0f) * 255));
                    } else {
                        // backgroundColor is used as a resource id here. The tiled drawable fills
                        // viewBG, which is laid out at its current bounds and drawn into a bitmap
                        // the size of the text box.
                        BitmapDrawable tiledBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                                FontPickerFragment.backgroundColor));
                        tiledBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackgroundDrawable(tiledBackground);

                        Bitmap bmp = Bitmap.createBitmap(textLayoutWidth, textLayoutHeight, Bitmap.Config.ARGB_8888);
                        Canvas backgroundCanvas = new Canvas(bmp);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(backgroundCanvas);
                        replaceDrawable = new BitmapDrawable(getResources(), bmp);
                        replaceDrawable.setAlpha(Math.round((FontPickerFragment.backgroundOpacity / 100.0f) * 255));
                    }
                }

                assert replaceDrawable != null;
                selectedTextSticker.setDrawable(replaceDrawable);

                selectedTextSticker.setShadowLayer(FontPickerFragment.shadowRadius, FontPickerFragment.shadowDx
                        , FontPickerFragment.shadowDy, FontPickerFragment.shadowColor);
                // Text alpha is taken from the edit field's paint here, but from the textOpacity
                // percent for a new sticker.
                selectedTextSticker.setTextAlpha(textEditText.getPaint().getAlpha());
                selectedTextSticker.refresh();

                stickerView.invalidate();

            } else { //new text sticker
                Drawable replaceDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                if (FontPickerFragment.backgroundEnabled) {
                    if (FontPickerFragment.backgroundType == 0) {
                        Drawable strokeBackground = instance.getResources().getDrawable(R.drawable.stroke_rect);

                        strokeBackground.setColorFilter(new LightingColorFilter(FontPickerFragment.backgroundColor, FontPickerFragment.backgroundColor));
                        int intrinsicWidth = strokeBackground.getIntrinsicWidth();
                        int intrinsicHeight = strokeBackground.getIntrinsicHeight();

                        Bitmap bitmap;
                        bitmap = Bitmap.createBitmap(intrinsicWidth > 0 ? intrinsicWidth : 1,
                                intrinsicHeight > 0 ? intrinsicHeight : 1, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        strokeBackground.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        strokeBackground.draw(canvas);

                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, textLayoutWidth, textLayoutHeight, true);
                        replaceDrawable = new BitmapDrawable(getResources(), newBitmap);
                        replaceDrawable.setAlpha(Math.round((FontPickerFragment.backgroundOpacity / 100.0f) * 255));
                    } else {
                        BitmapDrawable tiledBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                                FontPickerFragment.backgroundColor));
                        tiledBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackgroundDrawable(tiledBackground);

                        Bitmap bmp = Bitmap.createBitmap(textLayoutWidth, textLayoutHeight, Bitmap.Config.ARGB_8888);
                        Canvas backgroundCanvas = new Canvas(bmp);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(backgroundCanvas);
                        replaceDrawable = new BitmapDrawable(getResources(), bmp);
                        replaceDrawable.setAlpha(Math.round((FontPickerFragment.backgroundOpacity / 100.0f) * 255));
                    }
                }

                // Text and drawable are set and refresh is called before the sticker is added.
                // Typeface, shadow, color and alpha are applied after adding, and the closing
                // invalidate redraws with them.
                TextSticker textSticker = new TextSticker(getApplicationContext());
                assert replaceDrawable != null;
                textSticker.setDrawable(replaceDrawable);
                textSticker.setText(textString);
                textSticker.refresh();

                stickerView.addSticker(textSticker);
                selectedTextSticker = textSticker;

                // A null currentTypeface leaves TextSticker's default typeface.
                if (FontPickerFragment.currentTypeface != null)
                    selectedTextSticker.setTypeface(FontPickerFragment.currentTypeface);

                selectedTextSticker.setShadowLayer(FontPickerFragment.shadowRadius, FontPickerFragment.shadowDx, FontPickerFragment.shadowDy, FontPickerFragment.shadowColor);

                // When textColorType is not 0, the new sticker keeps TextSticker's default text
                // color.
                if (FontPickerFragment.textColorType == 0)
                    selectedTextSticker.setTextColor(FontPickerFragment.textColor);

                selectedTextSticker.setTextAlpha(Math.round((FontPickerFragment.textOpacity / 100.0f) * 255));

                stickerView.invalidate();
            }

            //view bg set size
            viewBG.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewBG.requestLayout();
        }

        // Closing the editor hides the keyboard only if page 0 is showing, then returns to page 1,
        // the state setupTextStickerTabs starts in.
        if (textFullLayout.getVisibility() == View.VISIBLE) {
            textFullLayout.setVisibility(View.GONE);

            if (textStickerPager.getCurrentItem() == 0)
                FontPickerFragment.disableEditing(inputMethodManager, textEditText);

            textStickerPager.setCurrentItem(1);
        }

        bottomPager.setCurrentItem(-2);
    }

    /**
     * Closes the editor from back, hiding the keyboard first if page 0 is showing, and resets the
     * tools to page 1.
     */
    private void hideTextEditor() {
        if (textStickerPager.getCurrentItem() == 0)
            FontPickerFragment.disableEditing(inputMethodManager, textEditText);
        textFullLayout.setVisibility(View.GONE);
        textStickerPager.setCurrentItem(1, true);
    }

    @Override
    protected void onPause() {
        // The keyboard follows the editor: it is hidden on pause and shown again on resume, but
        // only when the editor is open on its keyboard page.
        resumed = false;

        if (textFullLayout.getVisibility() == View.VISIBLE
                && textStickerPager.getCurrentItem() == 0)
            FontPickerFragment.disableEditing(inputMethodManager, textEditText);

        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;

        if (textFullLayout.getVisibility() == View.VISIBLE
                && textStickerPager.getCurrentItem() == 0)
            FontPickerFragment.enableEditing(inputMethodManager, textEditText);

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_done:
                saveWithAd();
                return true;
            // home is the toolbar's up arrow. Routing it through onBackPressed gives it the same
            // panel closing and quit dialog as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses AdManager.adIndex1, which cycles 0..5. At 2 it shows the interstitial from onStart and
     * saves on dismiss or on error. At 5 it starts the full-screen ad activity with request code
     * 500 when adsDetails is set. Other values save at once, and offline it always saves
     * directly.
     */
    private void saveWithAd() {
        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex1) {
                case 2:
                    AdManager.getInstance(instance).setInterstitialListener(interstitialAd, new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                            saveImage();
                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, AdError adError) {
                            saveImage();
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }
                    }).show();
                    break;
                case 5:
                    if (SharedState.adsDetails != null)
                        startActivityForResult(
                                new Intent(this, FullScreenAdActivity.class).putExtra("resultCode", 500), 500);
                    else
                        saveImage();
                    break;
                default:
                    saveImage();
                    break;
            }
            if (++AdManager.adIndex1 > 5)
                AdManager.adIndex1 = 0;
        } else
            saveImage();
    }

    /**
     * Writes captureLayout's drawing cache to a file in the app's mirror folder, announces it to
     * the media scanner and opens MirrorSaveActivity. The sticker selection is reset first so no
     * handles appear in the capture, but only while the activity is resumed.
     */
    private void saveImage() {
        if (!stickerView.isBorderVisible())
            stickerView.setBorderVisible(true);

        if (resumed)
            instance.resetStickerSelection();
        try {
            captureLayout.setDrawingCacheEnabled(true);
        } catch (Exception e) {

        }
        Intent intent = new Intent(getApplicationContext(), MirrorSaveActivity.class);
        File file = null;
        // The folder is the pictures folder when external storage is mounted, else the app's own
        // (FileHelper). The name is save_image_name_1 followed by a 14-digit yyyyMMddHHmmss
        // timestamp, so two saves within the same second share a name.
        File folder = FileHelper.getStorageFile(this, FileHelper.prefixWithAppName(getString(R.string.txt_mirror)));
        if (!folder.exists())
            folder.mkdirs();
        file = new File(folder.getAbsolutePath() + "/"
                + getResources().getString(R.string.save_image_name_1)
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())
                + ".png");
        intent.putExtra("imgFilePath", file.getAbsolutePath());
        try {
            assert file != null;
            FileOutputStream outStream = new FileOutputStream(file);
            // Quality 100 is the highest value compress accepts; a compress that fails (a full
            // disk) is a failed write.
            boolean written = captureLayout.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            if (!written)
                throw new IOException("compress failed");
            // The toast, scan broadcast and next screen follow only a write that succeeded.
            ToastHelper.showToast(this, "Image Saved Successfully");
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showToast(this, getString(R.string.save_error));
        }
        // The border was turned on at the start of this method, so this check passes and the
        // border is turned off again after the capture.
        if (!stickerView.isBorderVisible())
            return;
        stickerView.setBorderVisible(false);
    }

    /**
     * Back closes the topmost item first, in this order: the effect, sticker and border fragments,
     * then the text editor, the frame row and the sticker row. Only when none is open does the
     * quit dialog appear. Dismissing a list fragment also clears its loading flag so it can be
     * fetched again.
     */
    @Override
    public void onBackPressed() {
        if (selectorFragment != null && selectorFragment.isVisible())
            getSupportFragmentManager().beginTransaction().remove(selectorFragment).commit();
        else if (stickerFragment != null && stickerFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(stickerFragment).commit();
            stickersLoading = false;
        } else if (borderFragment != null && borderFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(borderFragment).commit();
            bordersLoading = false;
        } else if (textFullLayout.getVisibility() == View.VISIBLE)
            hideTextEditor();
        else if (frameLayout.getVisibility() == View.VISIBLE)
            frameLayout.setVisibility(View.GONE);
        else if (stickerLayout.getVisibility() == View.VISIBLE)
            stickerLayout.setVisibility(View.GONE);
        else
            try {
                // Only the positive choice finishes the activity, after requesting System.gc. The
                // other choices leave the editor open.
                DialogHelper.showConfirmDialog(instance, "Do You Wants to Quite Current Page Editor?", new AlertDialogHelper.DialogListener() {
                    @Override
                    public void onPositive() {
                        System.gc();
                        MirrorActivity.this.finish();
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            } catch (Exception e) {

            }
    }

    /**
     * selpos indexes frameItems. The image is reloaded into secondaryBitmap each time, but
     * primaryBitmap is set from it only when null, so an effect stored in primaryBitmap carries
     * over. Mirror option 0 shows the single image. Image count 4 switches to the
     * four-slot layout; count 2 switches to the two-view layout with the item's orientation; other
     * counts keep the current layout.
     */
    @Override
    public void onMirrorSelected(int selpos) {
        frameIndex = selpos;
        BitmapHolder.secondaryBitmap = PathUtils.loadScaledBitmap(imageListKey);
        if (BitmapHolder.primaryBitmap == null)
            BitmapHolder.primaryBitmap = BitmapHolder.secondaryBitmap;
        if (frameItems.get(selpos).getMirrorOption() != 0) {
            secondHalfView.setVisibility(View.VISIBLE);
        } else {
            secondHalfView.setVisibility(View.GONE);
            mirrorMode = 0;
            firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
            firstHalfView.invalidate();
        }
        if (frameItems.get(selpos).getImageCount() == 4) {
            mainFrameLayout.setVisibility(View.GONE);
            mainLayoutSecondary.setVisibility(View.VISIBLE);
            shapeIndexes = 1;
        } else if (frameItems.get(selpos).getImageCount() == 2) {
            mainFrameLayout.setVisibility(View.VISIBLE);
            mainLayoutSecondary.setVisibility(View.GONE);
            shapeIndexes = 0;
            mainFrameLayout.setOrientation(frameItems.get(selpos).getOrientation());
        }
        doMirror(frameItems.get(selpos).getMirrorOption(), frameItems.get(selpos).getImageCount());
    }

    /**
     * opt decides which views get the original and which get flips. type 2 fills firstHalfView and
     * secondHalfView, and any other count fills the four slots. Several options overwrite
     * BitmapHolder.primaryBitmap with a flipped copy while they fill the views; the picture is put
     * back at the end, so the next pick or effect starts from it unflipped. Unlisted options leave
     * the images as they were but still invalidate.
     */
    private void doMirror(int opt, int type) {
        mirrorMode = opt;
        Bitmap picture = BitmapHolder.primaryBitmap;
        if (type == 2) {
            // For two views: option 1 shows the original beside its horizontal flip, 2 the
            // reverse, 3 the original with a vertical flip in the second view, and 9 and 10 the
            // original twice. These cases leave primaryBitmap unchanged.
            switch (opt) {
                case 1:
                    firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    secondHalfView.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                    break;
                case 2:
                    firstHalfView.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                    secondHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    break;
                case 3:
                    firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    secondHalfView.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL));
                    break;
                case 4:
                    // Option 4 stores the vertical flip in primaryBitmap and shows it in
                    // firstHalfView, with the prior image in secondHalfView.
                    secondHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    BitmapHolder.primaryBitmap = flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL);
                    firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    break;
                // Options 11 and 12 store one flip in primaryBitmap and give secondHalfView that
                // result flipped on the other axis, which turns the image 180 degrees.
                case 11:
                    firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    BitmapHolder.primaryBitmap = flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL);
                    secondHalfView.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL));
                    break;
                case 12:
                    firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    BitmapHolder.primaryBitmap = flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL);
                    secondHalfView.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                    break;
                case 9:
                case 10:
                    firstHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    secondHalfView.setImageBitmap(BitmapHolder.primaryBitmap);
                    break;
            }
            firstHalfView.invalidate();
            secondHalfView.invalidate();
        } else {

            // Example, option 5: slot 0 gets the original and slot 1 its horizontal flip.
            // primaryBitmap then becomes the vertical flip for slot 2, and slot 3 gets that
            // flipped horizontally, a 180-degree turn. Options 6, 7 and 8 build the same four
            // images with the original in slot 1, 2 and 3.
            if (opt == 5) {
                imageSlots[0].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[1].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                BitmapHolder.primaryBitmap = flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL);
                imageSlots[2].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[3].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            } else if (opt == 6) {
                imageSlots[1].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[3].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL));
                BitmapHolder.primaryBitmap = flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL);
                imageSlots[0].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[2].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL));
            } else if (opt == 7) {
                imageSlots[2].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[3].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                BitmapHolder.primaryBitmap = flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL);
                imageSlots[0].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[1].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            } else if (opt == 8) {
                imageSlots[3].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[1].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL));
                BitmapHolder.primaryBitmap = flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL);
                imageSlots[2].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[0].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.VERTICAL));
            } else if (opt == 13) {
                imageSlots[3].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[1].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[2].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                imageSlots[0].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            } else if (opt == 14) {
                imageSlots[0].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[3].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[1].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                imageSlots[2].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            } else if (opt == 15) {
                imageSlots[1].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[2].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[0].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                imageSlots[3].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            } else if (opt == 16) {
                imageSlots[0].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[1].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                imageSlots[2].setImageBitmap(BitmapHolder.primaryBitmap);
                imageSlots[3].setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            }

            imageSlots[0].invalidate();
            imageSlots[1].invalidate();
            imageSlots[2].invalidate();
            imageSlots[3].invalidate();
        }
        BitmapHolder.primaryBitmap = picture;
    }

    /**
     * Setting mirror3DState makes showEffectsPage keep the mirror layouts hidden on later visits.
     * The overlay image comes from the item's shape resource. As in onMirrorSelected,
     * primaryBitmap is replaced only when null.
     */
    @Override
    public void onMirror3DSelected(int shapePos) {
        shapeIndex = shapePos;
        BitmapHolder.secondaryBitmap = PathUtils.loadScaledBitmap(imageListKey);
        if (BitmapHolder.primaryBitmap == null)
            BitmapHolder.primaryBitmap = BitmapHolder.secondaryBitmap;
        mirror3DState = 1;
        mainFrameLayout.setVisibility(View.GONE);
        mainLayoutSecondary.setVisibility(View.GONE);
        shapeImageView.setImageResource(shapeItems.get(shapePos).getRight());
        doShape(shapeItems.get(shapePos).getLeft(), shapeItems.get(shapePos).getTop());
    }

    /**
     * shapeType 2 gives a two-view row (weight sum 2, views 3 and 4 hidden) and sets shapeSlot to
     * 0. Any other type shows four views and stores selected in shapeSlot, so a selected value of
     * 0 there still uses the two-view sync for views 1 and 2. An even selected, e.g. 4, puts the
     * horizontal flip first; an odd one puts the original first. primaryBitmap is only read.
     */
    private void doShape(int selected, int shapeType) {
        if (shapeType == 2) {
            shapeSlot = 0;
            shapeLayout.setWeightSum(2);
            shapeImage3.setVisibility(View.GONE);
            shapeImage4.setVisibility(View.GONE);
            if (selected % 2 == 0) {
                shapeImage1.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                shapeImage2.setImageBitmap(BitmapHolder.primaryBitmap);
            } else {
                shapeImage1.setImageBitmap(BitmapHolder.primaryBitmap);
                shapeImage2.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            }
            shapeImage1.invalidate();
            shapeImage2.invalidate();
        } else {
            shapeSlot = selected;
            shapeLayout.setWeightSum(4);
            shapeImage3.setVisibility(View.VISIBLE);
            shapeImage4.setVisibility(View.VISIBLE);
            if (selected % 2 == 0) {
                shapeImage1.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                shapeImage2.setImageBitmap(BitmapHolder.primaryBitmap);
                shapeImage3.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                shapeImage4.setImageBitmap(BitmapHolder.primaryBitmap);
            } else {
                shapeImage1.setImageBitmap(BitmapHolder.primaryBitmap);
                shapeImage2.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
                shapeImage3.setImageBitmap(BitmapHolder.primaryBitmap);
                shapeImage4.setImageBitmap(flipBitmap(BitmapHolder.primaryBitmap, FlipDirection.HORIZONTAL));
            }
            shapeImage1.invalidate();
            shapeImage2.invalidate();
            shapeImage3.invalidate();
            shapeImage4.invalidate();
        }
    }

    /**
     * The two axes flipBitmap handles; a null direction returns the source unchanged.
     */
    public enum FlipDirection {
        VERTICAL,
        HORIZONTAL
    }
}
