/*
 * Builds the editor screen and sends each bottom button either to a horizontal item list or to a
 * fragment in R.id.source_fragment. tool remembers which list is open, and onClick, showList and
 * loadMore switch on it; showMore switches on the kind string derived from it. Picks come back
 * through the listener callbacks, which change the frame, border, paint or sticker layers and, for
 * server grids, close the grid and rebuild the list. The loading flag and currentFragment tie the
 * server request, the open fragment and back handling together. showPhoto reads the public static
 * shape fields, and onCreate resets them.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallato.landscape.memorablephotoframes.ads.BitmapHolder;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.database.tables.FrameDao;
import com.jallato.landscape.memorablephotoframes.database.tables.OverlayDao;
import com.jallato.landscape.memorablephotoframes.database.tables.PaintDao;
import com.jallato.landscape.memorablephotoframes.database.tables.PhotoBorderDao;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.FrameAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.FrameBackgroundAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.FramesAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.adapter.PaintAdapter;
import com.jallato.landscape.memorablephotoframes.pv1.data.AppsApi;
import com.jallato.landscape.memorablephotoframes.pv1.data.RetrofitClient;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FramesResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.OverlayResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.PaintResponse;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.AdjustmentFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.FrameGridFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.PaintGridFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.ShapeFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.OverlayPickerFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.StickerGridFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.TextStickerFragment;
import com.jallato.landscape.memorablephotoframes.pv1.listener.BackgroundSelectListener;
import com.jallato.landscape.memorablephotoframes.pv1.listener.FrameSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.listener.PaintSelectionListener;
import com.jallato.landscape.memorablephotoframes.pv1.network.ConnectivityReceiver;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.DrawableSticker;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.StickerView;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.TextSticker;
import com.jallato.landscape.memorablephotoframes.pv1.views.BackAwareEditText;
import com.jallato.landscape.memorablephotoframes.pv1.views.PaintView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The photo-frames editor. The photo that FeatherActivity leaves (BitmapPreloader.featheredBitmap)
 * becomes BitmapHolder.primaryBitmap, the picture that the shape and adjustment fragments work on.
 * It sits in a StickerView under the paint layer, the photo border and the frame; overlays and text
 * are stickers on it. Frames, borders, overlays and paints are picked from a list of the bundled and
 * stored ones, "More" loads the server's others into a grid fragment; shape, adjust and text open
 * their fragment. Save draws the StickerView and hands the picture on to PhotoSaveActivity.
 */
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener,
        FrameSelectionListener, BackgroundSelectListener, PaintSelectionListener,
        ShapeFragment.OnShapeSelectedListener, AdjustmentFragment.OnEffectFragmentListener,
        TextStickerFragment.OnTextEditedListener {

    /**
     * Set in onCreate to the newest instance, so a second editor replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageEditingActivity instance;
    /**
     * Set in onCreate to hide the item list; it does so whenever onPaintStarted is called on it.
     */
    public static OnPaintListener paintListener;
    /**
     * Bound in onCreate and public, so any class can reach the erase slider through it.
     */
    @SuppressLint("StaticFieldLeak")
    public static SeekBar eraseSizeSeekBar;
    /**
     * The shape mask. showPhoto uses it only while shapeApplied is true, and onCreate clears both
     * so a shape from an earlier editor never carries over.
     */
    public static Bitmap shapeBitmap;
    public static boolean shapeApplied;
    /**
     * Passed to maskWithBlurredRect when a shape is shown; unlike the shape fields, onCreate does
     * not reset it.
     */
    public static int opacity = 1;

    private StickerView stickerView;
    private ImageView photoImageView, frameImageView, borderImageView;
    private PaintView paintView;
    private View listLayout, paintToolsLayout, noneView;
    private RecyclerView itemsRecycler;
    private ProgressBar progressBar;
    private Fragment currentFragment;
    /**
     * Id of the last list button pressed (frame, border, overlay or paint tool). It is 0 until one
     * is pressed, and every switch on it sends any value other than the first three to the paint
     * branch.
     */
    private int tool;
    /**
     * True from a More request until onMoreFailed or removeFragment, so another tap on More sends
     * nothing while a request or its grid is open.
     */
    private boolean loading;
    /**
     * Becomes true on the first paint pick and stays true; until then the Paint button does
     * nothing, while Erase always switches the tool.
     */
    private boolean paintChosen;

    public interface OnPaintListener {
        void onPaintStarted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        // Starting to paint hides the item list so it does not cover the picture.
        paintListener = () -> listLayout.setVisibility(View.GONE);
        shapeApplied = false;
        shapeBitmap = null;
        // Every later showPhoto starts from this bitmap, so a shape mask is never applied on top
        // of an already masked picture.
        BitmapHolder.primaryBitmap = BitmapPreloader.featheredBitmap;

        stickerView = findViewById(R.id.sticker_view);
        photoImageView = findViewById(R.id.photoImageView);
        frameImageView = findViewById(R.id.frameImageView);
        borderImageView = findViewById(R.id.borderImageView);
        paintView = findViewById(R.id.paintView);
        listLayout = findViewById(R.id.listLayout);
        paintToolsLayout = findViewById(R.id.paintToolsLayout);
        noneView = findViewById(R.id.noneView);
        progressBar = findViewById(R.id.progressBar);
        eraseSizeSeekBar = findViewById(R.id.eraseSizeSeekBar);
        itemsRecycler = findViewById(R.id.recyclerViewItems);
        itemsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        int[] clickable = {R.id.btn_back, R.id.btnFrame, R.id.btnBorder, R.id.btnOverlay, R.id.btnPaintTool,
                R.id.btnShape, R.id.btnAdjust, R.id.btnText, R.id.btnSave, R.id.noneView, R.id.moreView,
                R.id.btnPaint, R.id.btnErase};
        for (int id : clickable)
            findViewById(id).setOnClickListener(this);

        showPhoto();
        // Posted so it runs after layout, when the area's getWidth and getHeight are no longer
        // zero.
        findViewById(R.id.imageArea).post(this::fitPictureArea);
    }

    /**
     * Sizes the StickerView to the photo fitted into the free area, so the frame and border lie on
     * the photo's edges.
     */
    private void fitPictureArea() {
        View area = findViewById(R.id.imageArea);
        Bitmap photo = BitmapHolder.primaryBitmap;
        // The smaller ratio fits the whole photo: a 1080x1500 area and a 2000x1000 photo give
        // min(0.54, 1.5) = 0.54, so the StickerView becomes 1080x540.
        float scale = Math.min(area.getWidth() / (float) photo.getWidth(), area.getHeight() / (float) photo.getHeight());
        ViewGroup.LayoutParams params = stickerView.getLayoutParams();
        params.width = Math.round(photo.getWidth() * scale);
        params.height = Math.round(photo.getHeight() * scale);
        stickerView.setLayoutParams(params);
    }

    /** Shows the photo, cut to the confirmed shape with its opacity when one is applied. */
    private void showPhoto() {
        Bitmap photo = BitmapHolder.primaryBitmap;
        // Both conditions are needed: a shape bitmap alone, without a confirmed shape, does not
        // change the photo.
        if (shapeApplied && shapeBitmap != null)
            photo = BitmapPreloader.cropMaskedToFrame(shapeBitmap, BitmapPreloader.maskWithBlurredRect(photo, opacity));
        photoImageView.setImageBitmap(photo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btnFrame:
            case R.id.btnBorder:
            case R.id.btnOverlay:
            case R.id.btnPaintTool:
                // The list buttons share one path; tool records which one so showList, noneView
                // and loadMore act on that kind.
                tool = view.getId();
                showList();
                break;
            case R.id.btnShape:
                showFragment(ShapeFragment.newInstance());
                break;
            case R.id.btnAdjust:
                showFragment(AdjustmentFragment.newInstance());
                break;
            case R.id.btnText:
                // The fragment gets this activity, which receives onTextEdited.
                showFragment(new TextStickerFragment(this));
                break;
            case R.id.btnSave:
                savePicture();
                break;
            case R.id.noneView:
                // Overlay never reaches here because showList hides noneView for it, so the last
                // branch clears the paint layer.
                if (tool == R.id.btnFrame)
                    frameImageView.setImageDrawable(null);
                else if (tool == R.id.btnBorder)
                    borderImageView.setImageDrawable(null);
                else
                    paintView.clear();
                break;
            case R.id.moreView:
                // Offline, nothing is sent and loading stays false, so a later tap can try again.
                if (!ConnectivityReceiver.isNetworkAvailable()) {
                    Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                } else if (!loading) {
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    loadMore();
                }
                break;
            case R.id.btnPaint:
                // Ignored until onPaintSelected has given the paint view its bitmaps.
                if (paintChosen)
                    paintView.tool = PaintView.Tool.PAINT;
                break;
            case R.id.btnErase:
                paintView.tool = PaintView.Tool.ERASE;
                break;
        }
    }

    /** Lists the bundled and the stored items of the current tool; only paint takes touches on the picture. */
    private void showList() {
        listLayout.setVisibility(View.VISIBLE);
        // Overlays stack as stickers, so their list has no 'none' item; frames, borders and paint
        // do.
        noneView.setVisibility(tool == R.id.btnOverlay ? View.GONE : View.VISIBLE);
        paintToolsLayout.setVisibility(tool == R.id.btnPaintTool ? View.VISIBLE : View.GONE);
        // Touches go to the list rather than the paint layer until a paint is picked or Paint is
        // pressed.
        paintView.tool = PaintView.Tool.FALSE;
        // Each call reads the DAO afresh, so items that a server grid stored show up when
        // afterPick calls this again.
        switch (tool) {
            case R.id.btnFrame:
                itemsRecycler.setAdapter(new FrameBackgroundAdapter(this, new FrameDao().getFrames(this), this));
                break;
            case R.id.btnBorder:
                itemsRecycler.setAdapter(new FramesAdapter(this, new PhotoBorderDao().getPhotoBorders(this), this));
                break;
            case R.id.btnOverlay:
                itemsRecycler.setAdapter(new FrameAdapter(this, new OverlayDao().getOverlays(this), this));
                break;
            default:
                itemsRecycler.setAdapter(new PaintAdapter(this, new PaintDao().getPaints(this), this));
                break;
        }
    }

    /**
     * Posts the ids of the current tool's stored items to its catalogue on the server, which
     * answers with the others.
     */
    private void loadMore() {
        // kind is both the last path segment of the request and the key that showMore switches on,
        // so these strings must match its cases.
        final String kind;
        ArrayList<Integer> ids = new ArrayList<>();
        switch (tool) {
            case R.id.btnFrame:
                kind = "Frames";
                for (FramesResponse.FrameItem item : new FrameDao().getFrames(this))
                    ids.add(item.getId());
                break;
            case R.id.btnBorder:
                kind = "PhotoBorder";
                for (BorderResponse.BorderItem item : new PhotoBorderDao().getPhotoBorders(this))
                    ids.add(item.getId());
                break;
            case R.id.btnOverlay:
                kind = "Overlay";
                for (OverlayResponse.OverlayCategory.OverlayImage item : new OverlayDao().getOverlays(this))
                    ids.add(item.getId());
                break;
            default:
                kind = "Paint";
                for (PaintResponse.PaintCategory item : new PaintDao().getPaints(this))
                    ids.add(item.getId());
                break;
        }
        // Retrofit on Android runs these callbacks on the main thread, which lets them change
        // views and show toasts directly.
        RetrofitClient.getClient().create(AppsApi.class)
                .postUrl("http://frames-api.example/api/public/" + getPackageName() + "/" + kind, SharedState.buildJsonEntry(kind, ids))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // body() is null for an error status, and Gson returns null for an
                            // empty body; either way the NullPointerException lands in the catch
                            // below and is reported like a network failure.
                            showMore(kind, response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onMoreFailed(kind);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        onMoreFailed(kind);
                    }
                });
    }

    private void showMore(String kind, String json) {
        Gson gson = new Gson();
        Fragment fragment = null;
        // Each branch keeps the parsed reply in SharedState and opens a grid only when its list is
        // non-null and non-empty.
        switch (kind) {
            case "Frames":
                SharedState.framesResponse = gson.fromJson(json, FramesResponse.class);
                if (SharedState.framesResponse.getFrames() != null && SharedState.framesResponse.getFrames().size() != 0)
                    fragment = new StickerGridFragment(this, SharedState.framesResponse, true);
                break;
            case "PhotoBorder":
                SharedState.borderResponse = gson.fromJson(json, BorderResponse.class);
                if (SharedState.borderResponse.getPhotoBorders() != null && SharedState.borderResponse.getPhotoBorders().size() != 0)
                    fragment = new FrameGridFragment(this, SharedState.borderResponse.getPhotoBorders(), true);
                break;
            case "Overlay":
                SharedState.overlayResponse = gson.fromJson(json, OverlayResponse.class);
                if (SharedState.overlayResponse.getOverlays() != null && SharedState.overlayResponse.getOverlays().size() != 0)
                    fragment = new OverlayPickerFragment(this, SharedState.overlayResponse.getOverlays());
                break;
            default:
                SharedState.paintResponse = gson.fromJson(json, PaintResponse.class);
                if (SharedState.paintResponse.getPaints() != null && SharedState.paintResponse.getPaints().size() != 0)
                    fragment = new PaintGridFragment(this, SharedState.paintResponse, true);
                break;
        }
        // An empty catalogue ends like a failure, clearing loading; on success loading stays true
        // until the grid is removed.
        if (fragment == null) {
            onMoreFailed(kind);
        } else {
            progressBar.setVisibility(View.GONE);
            showFragment(fragment);
        }
    }

    private void onMoreFailed(String kind) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        // The toast names the kind, e.g. "Overlay " followed by the no-data string.
        Toast.makeText(this, kind + " " + getString(R.string.no_data_title), Toast.LENGTH_SHORT).show();
    }

    /**
     * Fragments are added, not replaced, into source_fragment; currentFragment keeps only the
     * latest one for back handling and removal.
     */
    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.source_fragment, fragment).commit();
    }

    private void removeFragment() {
        if (currentFragment != null)
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        currentFragment = null;
        // Clearing loading here lets More run again once a server grid is closed.
        loading = false;
    }

    /** A pick from a server grid was stored (or not) by the grid: close it and list again. */
    private void afterPick(boolean fromServer) {
        // Picks from the bundled list leave the list open as it is.
        if (fromServer) {
            removeFragment();
            showList();
        }
    }

    private Bitmap loadBitmap(String path) {
        try {
            return ImageLoader.getInstance().loadImageSync(path);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBGSelected(int position, String path, boolean fromServer) {
        // A null bitmap leaves the frame view without an image.
        frameImageView.setImageBitmap(loadBitmap(path));
        afterPick(fromServer);
    }

    @Override
    public void onPhotoBorderSelected(int position, String path, boolean fromServer) {
        borderImageView.setImageBitmap(loadBitmap(path));
        afterPick(fromServer);
    }

    @Override
    public void onOverlaySelected(int position, String path, boolean fromServer) {
        Bitmap bitmap = loadBitmap(path);
        // A failed load adds no sticker.
        if (bitmap != null)
            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
        afterPick(fromServer);
    }

    @Override
    public void onPaintSelected(int position, ArrayList<Bitmap> bitmaps, boolean fromServer) {
        paintView.setBitmap(bitmaps);
        paintChosen = true;
        afterPick(fromServer);
        // Set after afterPick because its showList resets the tool to FALSE; in the other order a
        // server pick would leave painting off.
        paintView.tool = PaintView.Tool.PAINT;
    }

    @Override
    public void onShapeConfirmed() {
        // Confirming redraws with the shape and closes the fragment; onShapeCleared below only
        // redraws and leaves it open.
        showPhoto();
        removeFragment();
    }

    @Override
    public void onShapeCleared() {
        showPhoto();
    }

    @Override
    public void onEffectChanged() {
        // Redraws from BitmapHolder.primaryBitmap and the shape state, then closes the fragment.
        showPhoto();
        removeFragment();
    }

    @Override
    public void onTextEdited(BackAwareEditText editText) {
        TextSticker textSticker = new TextSticker(getApplicationContext());
        // The transparent drawable gives the sticker a drawable that shows nothing behind the
        // text; refresh then applies the text, typeface and colour set below.
        textSticker.setDrawable(new ColorDrawable(Color.TRANSPARENT));
        textSticker.setText(editText.getText().toString());
        textSticker.setTypeface(editText.getTypeface());
        textSticker.setTextColor(editText.getCurrentTextColor());
        textSticker.refresh();
        stickerView.addSticker(textSticker);
        removeFragment();
    }

    /**
     * Draws the picture with its stickers (unselected) and hands it to PhotoSaveActivity, which
     * reads it from BitmapPreloader.editedBitmap and wants a file path. The file goes to the
     * bichooser folder that PhotoSaveActivity deletes after its own save.
     */
    private void savePicture() {
        // Clearing the handled sticker keeps its selection handles out of the drawn picture.
        stickerView.setHandlingSticker(null);
        // The output has the StickerView's on-screen size from fitPictureArea, not the photo's
        // size, e.g. 1080x540.
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(bitmap));
        // Set before the file is written, so it holds the picture even when writing fails.
        BitmapPreloader.editedBitmap = bitmap;
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/bichooser");
        File file = new File(dir, "photo_editor.png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
            // On a failed write the editor stays open and PhotoSaveActivity is not started.
            return;
        }
        startActivity(new Intent(this, PhotoSaveActivity.class).putExtra("imgFilePath", file.getAbsolutePath()));
    }

    @Override
    public void onBackPressed() {
        // Back closes the open fragment first and finishes only when none is open. A ShapeFragment
        // can stay open by returning false from handleBackPressed; any other fragment is removed
        // at once.
        if (currentFragment == null)
            finish();
        else if (!(currentFragment instanceof ShapeFragment) || ((ShapeFragment) currentFragment).handleBackPressed())
            removeFragment();
    }
}
