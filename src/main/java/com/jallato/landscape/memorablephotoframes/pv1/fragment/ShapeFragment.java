/*
 * Lets the user pick a shape to lay over the base picture from BitmapHolder.primaryBitmap,
 * previews the result, tunes its opacity with a vertical seek bar, and then confirms or clears the
 * choice. Local shapes come from PhotoShapeDao in a horizontal list. The "more" buttons fetch a
 * remote list with Retrofit into SharedState, may pass through an ad step, and then add a
 * ShapeGridFragment on top. A pick from either list goes through shapeCallback to loadShapeImage.
 * Confirmed results are written to static fields on ImageEditingActivity and reported to the host
 * listener, which onAttach requires the host to implement.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.activity.FullScreenAdActivity;
import com.jallato.landscape.memorablephotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.ShapesAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.database.tables.PhotoShapeDao;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.pv1.listener.ShapeSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.ads.AlertDialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.BitmapHolder;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.DialogHelper;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;

/**
 * Every clickable control in the layout is routed to onClick and dispatched by view id.
 */
public class ShapeFragment extends android.support.v4.app.Fragment implements View.OnClickListener {


    /**
     * Static, so a confirmed selection outlives this fragment instance. It is set only when Done
     * succeeds, and onViewCreated restores the preview only when it is non-null.
     */
    public static @SuppressLint("StaticFieldLeak")
    ImageView selectedShapeView = null;//actually this variable is used to store selected shape image views
    private ImageView previewView;
    private Bitmap baseBitmap;
    private Bitmap shapeBitmap;
    private LinearLayout opacityLayout;
    /**
     * Holds the confirmed adapter index, copied from ShapesAdapter.selectedId on Done and pushed
     * back into the adapter on restore.
     */
    private static int selectedShapeIndex = 0;

    /**
     * Path of the confirmed shape, copied from imagePath on Done; imagePath changes on every pick,
     * even one that is never confirmed.
     */
    private static String savedImagePath = "";
    private static String imagePath = "";
    private android.support.v4.app.FragmentActivity activity;
    /**
     * Guards against a second fetch while one is pending. It is set before fetchShapes and cleared
     * on failure, on an empty result, or when the grid overlay is removed.
     */
    private boolean loading;
    private ProgressBar progressBar;
    private RecyclerView shapeRecyclerView;
    /**
     * Created only after a successful, non-empty fetch, then added by showShapeListFragment and
     * removed on a pick or on back.
     */
    private ShapeGridFragment shapeListFragment;
    private ShapeSelectListener shapeCallback;

    private OnShapeSelectedListener listener;
    /**
     * Value passed to maskWithBlurredRect for the preview; the seek bar keeps it between 1 and
     * 255.
     */
    private int opacity = 1;


    public ShapeFragment() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // "No shape" puts the plain base bitmap back in the preview, hides the opacity
            // controls, clears the selection held by the adapter, the activity and this fragment,
            // and rebuilds the list scrolled to the start.
            case R.id.noShapeImageView:

                baseBitmap = BitmapHolder.primaryBitmap;
                if (previewView != null) {
                    previewView.setImageBitmap(baseBitmap);
                }
                if (opacityLayout != null) {
                    opacityLayout.setVisibility(View.GONE);
                }
                ShapesAdapter.selectedImage = null;
                ImageEditingActivity.shapeApplied = false;
                ImageEditingActivity.shapeBitmap = null;
                shapeBitmap = null;


                selectedShapeView = null;
                showShapeList(0);

                // Notify listener that shape is cleared
                if (listener != null) {
                    listener.onShapeCleared();
                }


                break;
            // Done always copies the candidate bitmap to the activity. Path, view, index and
            // opacity are committed only when that bitmap is non-null; otherwise the user gets a
            // toast.
            case R.id.imgShapeDone:

                ImageEditingActivity.shapeBitmap = shapeBitmap;
                if (ImageEditingActivity.shapeBitmap != null) {
                    ImageEditingActivity.shapeApplied = true;


                    savedImagePath = imagePath;
                    selectedShapeView = ShapesAdapter.selectedImage;
                    selectedShapeIndex = ShapesAdapter.selectedId;
                    ImageEditingActivity.opacity = opacity;


                    // Notify listener that shape is confirmed
                    if (listener != null) {
                        listener.onShapeConfirmed();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select Shape First", Toast.LENGTH_SHORT).show();
                }

                break;

            // All three "more" views share one handler. The network check comes first, so an
            // offline tap neither shows the spinner nor sets loading.
            case R.id.moreShapeView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeImageView:
                if (!ConnectivityReceiver.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                    return;
                }
                // load more items
                if (!loading) {
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    fetchShapes();


                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shape, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        activity = getActivity();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        baseBitmap = BitmapHolder.primaryBitmap;

        previewView = (ImageView) view.findViewById(R.id.myTouchView1);
        previewView.setImageBitmap(baseBitmap);
        previewView.setScaleX(1);
        previewView.setScaleY(1);
        previewView.invalidate();

        VerticalSeekBar seekbar = (VerticalSeekBar) view.findViewById(R.id.adjustOpacity);

        // Range 0 to 255, starting at 1 to match the initial opacity field.
        seekbar.setMax(255);
        seekbar.setProgress(1);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The preview is recomposed only when the thumb is released, not on every progress
            // step. It is always built from baseBitmap, so repeated drags do not stack effects.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                opacity = seekBar.getProgress();

                // A progress of 0 is raised to 1, so dragging to the bottom composes with opacity
                // 1.
                if (opacity == 0) {
                    opacity = 1;
                }

                progressBar.setVisibility(View.VISIBLE);

                Bitmap newBitmap = BitmapPreloader.cropMaskedToFrame(shapeBitmap,
                         BitmapPreloader.maskWithBlurredRect(
                                baseBitmap, opacity
                        )
                );

                previewView.setImageBitmap(newBitmap);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Horizontal strip of locally stored shapes.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        shapeRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewShape);
        shapeRecyclerView.setLayoutManager(linearLayoutManager);


        opacityLayout = (LinearLayout) view.findViewById(R.id.layAdjustOpacity);
        opacityLayout.setVisibility(View.GONE);


        view.findViewById(R.id.noShapeImageView).setOnClickListener(this);
        view.findViewById(R.id.imgShapeDone).setOnClickListener(this);

        view.findViewById(R.id.moreShapeImageView).setOnClickListener(this);
        view.findViewById(R.id.moreShapeTextView).setOnClickListener(this);
        view.findViewById(R.id.moreShapeView).setOnClickListener(this);

        // This id has no case in onClick and falls to default, so a click there does nothing.
        view.findViewById(R.id.layoutBottom).setOnClickListener(this);


        // The same callback is handed to the strip adapter and to the grid fragment, so a pick
        // from either path ends in loadShapeImage with this root view.
        shapeCallback = (selectedId, item, shape, scrollToDownloadedItem) -> loadShapeImage(view, selectedId, item, shape, scrollToDownloadedItem);


        // When an earlier confirmed selection exists, it is pushed back into ShapesAdapter's
        // static fields. The shape is then reloaded from its saved path and the preview is
        // recomposed.
        if (selectedShapeView != null) {
            ShapesAdapter.selectedImage = selectedShapeView;
            ShapesAdapter.selectedId = selectedShapeIndex;
            imagePath = savedImagePath;

            Bitmap bitmap = null;
            try {
                // loadImageSync blocks the calling thread. OutOfMemoryError is caught on its own
                // because it is an Error, not an Exception. On any failure bitmap stays null and
                // the preview keeps the plain base picture.
                bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imagePath);
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            } catch (Exception o) {
                o.printStackTrace();
            }


            if (bitmap != null) {
                shapeBitmap = bitmap;

                Bitmap bit = BitmapPreloader.cropMaskedToFrame(shapeBitmap,
                        BitmapPreloader.maskWithBlurredRect(
                                baseBitmap, opacity
                        )
                );


                previewView.setImageBitmap(bit);
            }

        }


        // Rebuilds the strip from the database and scrolls to its first item.
        showShapeList(0);




    }

    /**
     * Decodes the picked shape synchronously. On success it shows the opacity controls, makes the
     * bitmap the unconfirmed candidate, records its path and recomposes the preview. Then it
     * closes the grid overlay if it is showing, and rebuilds the strip when asked.
     */
    private void loadShapeImage(View rootview, int selectedId, String item, String shape, Boolean scrollToDownloadedItem) {

        progressBar.setVisibility(View.VISIBLE);
        Bitmap bitmap = null;
        try {
            bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(item);
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception o) {
            o.printStackTrace();
        }


        if (bitmap != null) {
            opacityLayout.setVisibility(View.VISIBLE);

            shapeBitmap = bitmap;
            imagePath = item;

            Bitmap bit = BitmapPreloader.cropMaskedToFrame(shapeBitmap,
                    BitmapPreloader.maskWithBlurredRect(
                            baseBitmap, opacity
                    )
            );


            previewView.setImageBitmap(bit);
        }

        // The overlay is removed only while visible, and loading is reset only inside that branch,
        // so a pick from the strip leaves loading as it was.
        if (shapeListFragment != null) {
            if (shapeListFragment.isVisible()) {
                if (activity != null && activity.getSupportFragmentManager() != null) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(shapeListFragment)
                            .commit();

                    loading = false;
                }
            }
        }


        // Rebuilding the strip rereads PhotoShapeDao, so any newly stored shape appears before the
        // scroll to selectedId.
        if (scrollToDownloadedItem) {
            showShapeList(selectedId);
        }

        // The spinner is looked up again from the root view passed in through the callback before
        // it is hidden.
        progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);


    }


    /**
     * Rotates the static AdManager.adIndex3 counter from 0 to 5 to decide what happens before the
     * grid opens. Cases 0, 1, 3, 4 and any other value open the grid directly. Case 2 launches
     * FullScreenAdActivity with request 203 if SharedState.adsDetails is set. Case 5 shows a
     * third-party ad and opens the grid when the ad is hidden or not displayed.
     */
    private void showInterstitialAd() {

        if (ConnectivityReceiver.isNetworkAvailable()) {
            switch (AdManager.adIndex3) {
                case 0:
                case 1:
                default:
                    showShapeListFragment();
                    break;
                case 2:
                    if (SharedState.adsDetails != null) {
                        startActivityForResult(new Intent(activity, FullScreenAdActivity.class)
                                .putExtra("resultCode", 203), 203);
                    } else
                        showShapeListFragment();
                    break;
                case 5:
                    AdManager.getInstance(activity).showStartAppAd(activity, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {

                        @Override
                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                            showShapeListFragment();
                        }

                        @Override
                        public void adClicked(Ad ad) {
                        }

                        @Override
                        public void adHidden(Ad ad) {
                            showShapeListFragment();
                        }

                    });
                    break;
            }
            // The counter advances once per online call and wraps after 5. Starting at 1,
            // successive calls give grid, ad activity, grid, grid, third-party ad, and then it
            // returns to 0.
            AdManager.adIndex3 = AdManager.adIndex3 + 1;

            if (AdManager.adIndex3 > 5) {
                AdManager.adIndex3 = 0;
            }

        } else
            Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();

    }


    /**
     * Request 203 comes from the full-screen ad in showInterstitialAd; the grid opens whatever
     * resultCode comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 203:
                showShapeListFragment();
                break;

        }
    }


    /**
     * Collects the ids of shapes already stored locally, wraps them with
     * SharedState.buildJsonEntry under "PhotoShapes", and posts them to an endpoint built from the
     * package name. The reply is parsed with Gson into SharedState.shapeResponse. Retrofit's
     * enqueue runs the callbacks on Android's main thread, so they may touch views.
     */
    private void fetchShapes() {
        Gson gson = new Gson();
        ArrayList<ShapeResponse.ShapeItem> savedShapes = new PhotoShapeDao().getPhotoShapes(activity);
        ArrayList<Integer> savedShapesIds = new ArrayList<>();
        for (int i = 0; i < savedShapes.size(); i++) {
            savedShapesIds.add(savedShapes.get(i).getId());
        }
        com.google.gson.JsonObject param = SharedState.buildJsonEntry("PhotoShapes", savedShapesIds);
        AppsApi getAppsResponse = RetrofitClient.getClient()
                .create(AppsApi.class);

        if (activity != null)
            getAppsResponse.postUrl("http://cdn.example/api/public/" + activity.getPackageName() + "/PhotoShape", param)
                    .enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                            try {
                                // A null body only resets loading and hides the spinner, with no
                                // dialog. Read or parse errors fall to the catch, which also shows
                                // the no-data dialog.
                                if (response.body() != null) {

                                    String resp = response.body().string();
                                    SharedState.shapeResponse = gson.fromJson(resp, ShapeResponse.class);
                                    onShapesLoaded();

                                } else {
                                    loading = false;
                                    progressBar.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                loading = false;

                                // The inner try swallows any failure while hiding the spinner or
                                // showing the dialog, for example after the view is gone.
                                try {
                                    progressBar.setVisibility(View.GONE);
                                    DialogHelper.showNoDataDialog(activity, "Shapes ", new AlertDialogHelper.DialogListener() {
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
                                } catch (Exception t) {

                                }
                            }
                        }

                        // Transport failures get the same cleanup as parse errors: clear loading,
                        // hide the spinner, show the no-data dialog.
                        @Override
                        public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                            loading = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                DialogHelper.showNoDataDialog(activity, "Shapes ", new AlertDialogHelper.DialogListener() {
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
                            } catch (Exception e) {

                            }
                        }
                    });

    }

    /**
     * A non-empty list builds a new grid fragment over it and sends the flow through the ad
     * rotation. loading stays true until the grid is removed. A null or empty list resets loading
     * and shows the no-data dialog instead.
     */
    private void onShapesLoaded() {
        if (SharedState.shapeResponse != null && SharedState.shapeResponse.getPhotoShapes() != null && SharedState.shapeResponse.getPhotoShapes().size() != 0) {
            shapeListFragment = new ShapeGridFragment(shapeCallback, true, 2, SharedState.shapeResponse.getPhotoShapes(), false);
            progressBar.setVisibility(View.GONE);
            showInterstitialAd();
        } else {
            loading = false;
            try {
                progressBar.setVisibility(View.GONE);
                DialogHelper.showNoDataDialog(activity, "Shapes ", new AlertDialogHelper.DialogListener() {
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
        }
    }

    /**
     * Adds the grid into the source_fragment container. It relies on shapeListFragment having been
     * set by onShapesLoaded beforehand.
     */
    private void showShapeListFragment() {
        if (activity != null && activity.getSupportFragmentManager() != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.source_fragment, shapeListFragment)
                    .commit();
        }
    }

/**
 * Returns false when back was used to close a visible grid, and true when the caller may go on.
 * Before returning true, it clears the adapter selection if nothing was confirmed, so an
 * unconfirmed pick is not shown as selected next time.
 */
public boolean handleBackPressed(){
    if (shapeListFragment != null) {
        if (shapeListFragment.isVisible()) {
            if (activity != null && activity.getSupportFragmentManager() != null) {
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(shapeListFragment)
                        .commit();
            }
            loading = false;
            return false;
        }
    }

    if (selectedShapeView == null) {
        ShapesAdapter.selectedImage = null;
        ShapesAdapter.selectedId = 0;
    }
    return true;
}
    /**
     * Each call builds a fresh adapter from the database, so stored shapes added since the last
     * call appear. It then scrolls smoothly to selectedItem.
     */
    private void showShapeList(int selectedItem) {
        ArrayList<ShapeResponse.ShapeItem> items =new PhotoShapeDao().getPhotoShapes(activity);
        ShapesAdapter adapter = new ShapesAdapter(activity, R.drawable.frame_stroke_visible, 2, items, AssetLoader.photoShapeIcons, AssetLoader.photoShapeFrames, null, shapeCallback);
        shapeRecyclerView.setAdapter(adapter);
        shapeRecyclerView.smoothScrollToPosition(selectedItem);
    }

    /**
     * Fails fast when the host does not implement OnShapeSelectedListener, so onClick can rely on
     * the listener while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnShapeSelectedListener) {
            listener = (OnShapeSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnShapeSelectedListener");
        }
    }

    /**
     * Dropping the listener on detach is why onClick checks it for null before notifying.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }



    /**
     * Interface for shape selection callbacks.
     */
    public interface OnShapeSelectedListener {
        /**
         * Called when a shape is confirmed/selected.
         * The selected shape bitmap is available in ImageEditingActivity.shapeBitmap
         */
        void onShapeConfirmed();

        /**
         * Called when the shape selection is cleared.
         */
        void onShapeCleared();
    }

    /**
     * Factory method to create a new instance of ShapeFragment.
     *
     * @return A new ShapeFragment instance
     */
    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }
}
