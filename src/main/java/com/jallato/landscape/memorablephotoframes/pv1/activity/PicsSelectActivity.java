/*
 * Shows the device's photo albums in a vertical list and their images in a three-column grid, then
 * routes the tapped image to the next editor. The destination depends on the static
 * FirstActivity.launchMode: mirror, motion and pencil-sketch screens are started directly, and any
 * other mode first opens the crop screen. For the other modes, the cropped result is compressed,
 * decoded into the shared BitmapPreloader.pickedBitmap and handed to the cut-paste screen. A
 * banner ad is attached while the screen is started and removed when it stops.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.FoldersAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.ThumbnailAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ImageModel;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.PathUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class PicsSelectActivity extends BaseActivity {

    private PicsSelectActivity self;
    private ThumbnailAdapter albumAdapter;
    private FoldersAdapter imageAdapter;
    private RecyclerView albumList, imageList;
    private Toolbar toolbar;
    private AppController appController;
    /**
     * Set on every pause so the grid is refreshed once on the next resume, picking up any changes
     * made while the screen was hidden.
     */
    private boolean needsRefresh = false;
    private RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appController = AppController.getInstance();
        self = this;
        // Order matters: the views must exist before the adapters are set on them, and the
        // adapters must exist before setListeners attaches to them.
        findViews();
        setupViews();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            adContainer = findViewById(R.id.adView);
            // Failures while building or adding the banner are swallowed, so the screen works
            // without an ad.
            adContainer.addView(AdManager.getInstance(self).loadBannerAd(self, new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }


                @Override
                public void onAdClicked(Ad ad) {

                }
            }));
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Removing the banner here pairs with adding it in onStart, so repeated starts do not
            // stack banners.
            adContainer.removeAllViews();
        } catch (Exception ex) {
        }
    }

    private void setupViews() {
        setSupportActionBar(toolbar);

        albumAdapter = new ThumbnailAdapter(this);
        imageAdapter = new FoldersAdapter(this);

        albumList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setAdapter(albumAdapter);

        // The image grid shows three columns.
        imageList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageList.setAdapter(imageAdapter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void findViews() {
        albumList = findViewById(R.id.rvAlbum);
        imageList = findViewById(R.id.rvImageAlbum);
        toolbar = findViewById(R.id.toolbar);
    }

    private void setListeners() {
        // Selecting an album only notifies the image grid; the new contents come from the
        // adapters' own data.
        albumAdapter.setListener(this::onAlbumDataChanged);
        imageAdapter.setListener((view, itemData) -> onImageItemClicked(view, itemData));
    }

    private void onImageItemClicked(View view, Object itemData) {

        // Each direct branch finishes this screen, so back from the editor does not return here;
        // the crop branch stays open to receive its result.
        switch (FirstActivity.launchMode) {
            case MIRROR_EFFECTS:
                Intent in = new Intent(this, MirrorActivity.class);
                in.putExtra("imgList", ((ImageModel) itemData).getImagePath());
                startActivity(in);
                finish();
                break;
            case MOTION_EFFECTS:
                // The tapped path is stored in the shared FileHelper.photoUri and also resolved
                // back to a file path for the motion screen's extra.
                FileHelper.photoUri = Uri.parse("file://" + ((ImageModel) itemData).getImagePath());
                String path = PathUtils.getPathFromUri(getApplicationContext(), FileHelper.photoUri);
                Intent motion = new Intent(this, MotionPhotoActivity.class);
                motion.putExtra("imgUrl", path);
                startActivity(motion);
                finish();
                break;
            case PENCIL_SKETCH:
                // The pencil-sketch screen receives a one-item tool list containing "CROP" and
                // reads the image from FileHelper.photoUri.
                String title = "CROP";
                String[] options = {title};
                FileHelper.photoUri = Uri.parse("file://" + ((ImageModel) itemData).getImagePath());
                Intent intent = new Intent(this, PencilSketchActivity.class);
                intent.putExtra("isFromMain", true);
                intent.putExtra("tool_title", options);
                startActivity(intent);
                finish();
                break;
            default:
                CropImage.activity(Uri.parse("file://" + ((ImageModel) itemData).getImagePath()))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 203 is the request code checked for the crop screen's result. A cancelled or failed crop
        // is ignored and the user stays on this screen.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    if (resultUri.getPath() != null) {
                        // The crop output is compressed to a new file, then decoded into the
                        // shared pickedBitmap that the cut-paste screen reads.
                        BitmapPreloader.pickedBitmap = BitmapPreloader.decodeArgbFile(new Compressor(self).compressToFile(new File(resultUri.getPath())).getPath());
                        startActivity(new Intent(self, CutPasteActivity.class));
                        finish();
                    } else {
                        Toast.makeText(self, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(self, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onAlbumDataChanged(View view, Object itemData) {
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needsRefresh = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Reloads the photo library before leaving, so the next visit shows current photos.
        appController.reloadPhotos();
        super.onBackPressed();
    }
}
