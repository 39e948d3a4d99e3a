/*
 * Runs the app's photo screens end to end under Robolectric, with native graphics on a 360 x 640
 * dp screen. Each test builds one activity, takes the Intent it starts from its shadow and builds
 * the next activity from that Intent. Checks use the static bitmaps in BitmapPreloader, adapter
 * counts and rendered pixels. setUp starts ContentServer before every test and tearDown stops it,
 * so the server grids and fonts the tests load are available in each test. Private helpers turn
 * taps, strokes and slider drags into MotionEvents, find views by type, step past full-screen ads
 * and write screenshots as PNG files.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jallato.landscape.memorablephotoframes.AppHost;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.FilterConfigs;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.FontFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

/**
 * The photo-frames flow as a user runs it: pick a photo, crop, cut, feather, the editor's tools,
 * effects, save, view and share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoEditFlowTest {

    @Before
    public void setUp() throws Exception {
        // AppHost is prepared before anything else, so every activity built later in a test runs
        // against it.
        AppHost.prepare();
        ContentServer.start();
        // Storage is reported as mounted and both storage permissions are granted before any
        // activity is built, so the picker and save screens find storage usable from their first
        // step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so the next test's start begins again from a
        // stopped server.
        ContentServer.stop();
    }

    /**
     * Follows the editor path: home button, picker, cropper, cut screen, feather screen, editor.
     * At each step the next activity is built from the Intent the previous one started.
     */
    @Test
    public void pickCropCutFeather() throws Exception {
        // Adds the photos the picker lists; the asserts below expect one folder holding three.
        AppHost.addPhotos(null);
        PicsSelectActivity pics = pick(R.id.btnPhotoEditor);
        RecyclerView folders = pics.findViewById(R.id.rvAlbum);
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) pics.findViewById(R.id.rvImageAlbum)).getAdapter().getItemCount());
        png(pics, "pics");

        // Tapping the first photo starts the cropper, not the cut screen directly.
        Intent crop = pickFirst(pics);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        AppHost.idle(2);
        // The first Button found in the cropper's window, searching depth first with the root
        // checked first, is the one clicked.
        find(cropper.getWindow().getDecorView(), Button.class).performClick();
        // The cropper's result code and Intent reach the picker only through its shadow, because
        // both activities were built separately. The picker answers that result by starting the
        // cut screen.
        shadowOf(pics).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent cut = shadowOf(pics).getNextStartedActivity();
        assertEquals(CutPasteActivity.class.getName(), cut.getComponent().getClassName());
        // The cropped photo, compressed: the compressor samples down only a picture twice 612 x 816 or
        // more, so the 800 x 600 crop keeps its size.
        assertEquals(800, BitmapPreloader.pickedBitmap.getWidth());

        CutPasteActivity cutPaste = Robolectric.buildActivity(CutPasteActivity.class, cut).setup().get();
        AppHost.idle(2);
        // Extract opens the drawing view. The cut view is taken as main_rel's child at index 1, so
        // reordering that layout's children breaks this lookup.
        cutPaste.findViewById(R.id.btn_extract).performClick();
        View cutView = ((ViewGroup) cutPaste.findViewById(R.id.main_rel)).getChildAt(1);
        // The circle is centred in the view with a radius of a quarter of its width. On a 360 px
        // wide view, r = 90, so the drawn circle is 180 px across.
        float cx = cutView.getWidth() / 2f, cy = cutView.getHeight() / 2f, r = cutView.getWidth() / 4f;
        // 37 points at 10 degree steps run from 0 to 360 degrees inclusive, so the last point
        // equals the first and the path closes. Their x,y pairs fill 74 floats.
        float[] round = new float[74];
        for (int i = 0; i < 37; i++) {
            round[2 * i] = cx + r * (float) Math.cos(Math.toRadians(10 * i));
            round[2 * i + 1] = cy + r * (float) Math.sin(Math.toRadians(10 * i));
        }
        // touch turns the first pair into DOWN, the last pair into UP and every pair between into
        // MOVE.
        touch(cutView, round);
        png(cutPaste, "cut");
        cutPaste.findViewById(R.id.saveBtn).performClick();
        // next closes any full-screen ad before returning the feather Intent.
        Intent feather = next(cutPaste);
        assertEquals(FeatherActivity.class.getName(), feather.getComponent().getClassName());
        Bitmap cutOut = BitmapPreloader.cutOutBitmap;
        // Both sides are checked against half the view's width, the circle's diameter, plus 4 px.
        // This shows the cut-out is cropped to the drawn circle rather than to the whole view.
        assertTrue(cutOut.getWidth() < cutView.getWidth() / 2 + 4 && cutOut.getHeight() < cutView.getWidth() / 2 + 4);
        // The corner lies outside the circle, so it must be fully clear.
        assertEquals(0, Color.alpha(cutOut.getPixel(0, 0)));

        FeatherActivity featherActivity = Robolectric.buildActivity(FeatherActivity.class, feather).setup().get();
        AppHost.idle(2);
        ((SeekBar) featherActivity.findViewById(R.id.seek_bar)).setProgress(10);
        // Idles five rounds so the feather level set just above has time to render.
        AppHost.idle(5);
        ImageView featherView = featherActivity.findViewById(R.id.main_img);
        // Feathering should leave more than five times as many partly clear edge pixels as the
        // hard cut had.
        assertTrue(soft(shown(featherView)) > 5 * soft(cutOut));
        png(featherActivity, "feather");
        featherActivity.findViewById(R.id.save_layout).performClick();
        Intent editor = next(featherActivity);
        assertEquals(ImageEditingActivity.class.getName(), editor.getComponent().getClassName());
        ImageEditingActivity editing = Robolectric.buildActivity(ImageEditingActivity.class, editor).setup().get();
        AppHost.idle(2);
        png(editing, "editor");
        // The editor's shown bitmap must be exactly as wide as the feather screen's ImageView.
        assertEquals(featherView.getWidth(), shown((ImageView) editing.findViewById(R.id.photoImageView)).getWidth());
    }

    /**
     * The mode chosen on the home screen decides which screen follows the picker and which follows
     * feathering. An empty gallery lists nothing.
     */
    @Test
    public void picksGoByModeAndEmptyGallery() throws Exception {
        // The MediaStore provider is registered before any photo is added, so the first picker
        // queries an empty store and both lists show zero items.
        Robolectric.setupContentProvider(AppHost.MediaStoreProvider.class, MediaStore.AUTHORITY);
        PicsSelectActivity empty = pick(R.id.btnPhotoEditor);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rvAlbum)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rvImageAlbum)).getAdapter().getItemCount());
        png(empty, "empty");

        AppHost.addPhotos(null);
        // buttons and next pair up by index. Blur shape and BW shape both lead to the cropper
        // first.
        int[] buttons = {R.id.btnMirror, R.id.gallery, R.id.btnPencilSketch, R.id.btnBlurShape, R.id.btnBWShape};
        Class<?>[] next = {MirrorActivity.class, MotionPhotoActivity.class, PencilSketchActivity.class, CropImageActivity.class, CropImageActivity.class};
        // Each round builds a new home screen and a new picker through pick.
        for (int i = 0; i < buttons.length; i++)
            assertEquals(next[i].getName(), pickFirst(pick(buttons[i])).getComponent().getClassName());

        // Feather goes on by the mode that the home screen set.
        BitmapPreloader.cutOutBitmap = BitmapPreloader.pickedBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // FeatherActivity is built with no Intent here, so it works only from the two static
        // bitmaps set just above. pick is called only to click the home button that sets the mode;
        // the picker it returns is not used.
        for (int button : new int[]{R.id.btnBlurShape, R.id.btnBWShape}) {
            pick(button);
            FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
            AppHost.idle(1);
            feather.findViewById(R.id.save_layout).performClick();
            // Blur mode leads to ShapeBlurActivity, BW mode to ShapeBwActivity.
            assertEquals((button == R.id.btnBlurShape ? ShapeBlurActivity.class : ShapeBwActivity.class).getName(),
                    next(feather).getComponent().getClassName());
        }
        // Turned, the screen is made again from its saved state and goes on as the first did.
        ActivityController<FeatherActivity> feather = Robolectric.buildActivity(FeatherActivity.class).setup();
        AppHost.recreate(feather);
        // get() is read after recreate so that turned is the rebuilt instance.
        FeatherActivity turned = feather.get();
        turned.findViewById(R.id.save_layout).performClick();
        assertEquals(ShapeBwActivity.class.getName(), next(turned).getComponent().getClassName());
    }

    /**
     * Works through every editor tool in turn. Each step must change the rendered picture, and the
     * last step saves.
     */
    @Test
    public void editorTools() throws Exception {
        ImageEditingActivity editor = editor();
        RecyclerView items = editor.findViewById(R.id.recyclerViewItems);
        // before holds a render of sticker_view. Each changed call compares against it and returns
        // the new render, so every following step must alter the picture again.
        Bitmap before = picture(editor);
        // A stroke with no paint chosen paints nothing.
        editor.findViewById(R.id.btnPaintTool).performClick();
        // Paint mode is entered without choosing a paint item first.
        editor.findViewById(R.id.btnPaint).performClick();
        paint(editor);
        assertTrue(picture(editor).sameAs(before));
        // Frames, borders, overlays and paints: a bundled one, then one from the server, stored and listed again.
        for (int tool : new int[]{R.id.btnFrame, R.id.btnBorder, R.id.btnOverlay, R.id.btnPaintTool}) {
            editor.findViewById(tool).performClick();
            // The count is taken before any download, so the wait below expects exactly one new
            // item.
            int listed = items.getAdapter().getItemCount();
            assertTrue(listed > 0);
            for (boolean server : new boolean[]{false, true}) {
                if (server) {
                    // More fills source_fragment with the server grid. The first grid item is
                    // tapped, and the dialog's positive button confirms the download.
                    editor.findViewById(R.id.moreView).performClick();
                    View grid = editor.findViewById(R.id.source_fragment);
                    waitFor(() -> find(grid, RecyclerView.class) != null);
                    click(find(grid, RecyclerView.class), 0);
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    // The download is stored and listed again, so the tool's list must grow by
                    // exactly one.
                    waitFor(() -> items.getAdapter().getItemCount() == listed + 1);
                } else {
                    // One idle round lets the list lay out before its first item is tapped.
                    AppHost.idle(1);
                    click(items, 0);
                }
                // A paint shows only once a stroke is drawn with it, so only this tool needs a
                // stroke after the choice.
                if (tool == R.id.btnPaintTool) paint(editor);
                before = changed(editor, before);
            }
        }
        png(editor, "tools");
        // Erase runs along the same y = 380 line that the paint strokes used, so it must change
        // what was painted there.
        editor.findViewById(R.id.btnErase).performClick();
        paint(editor);
        before = changed(editor, before);

        editor.findViewById(R.id.btnShape).performClick();
        AppHost.idle(2);
        View shape = editor.findViewById(R.id.source_fragment);
        ImageView preview = shape.findViewById(R.id.myTouchView1);
        Bitmap shown = shown(preview);
        // Choosing the first shape must change the shape screen's preview.
        click(shape.findViewById(R.id.recyclerViewShape), 0);
        assertFalse(shown(preview).sameAs(shown));
        shown = shown(preview);
        // The drag goes to the slider's parent, from its centre down to 90% of its height, and
        // must change the preview's opacity.
        View opacity = (View) shape.findViewById(R.id.adjustOpacity).getParent();
        touch(opacity, opacity.getWidth() / 2f, opacity.getHeight() / 2f, opacity.getWidth() / 2f, opacity.getHeight() * 0.9f);
        assertFalse(shown(preview).sameAs(shown));
        png(editor, "shape");
        // Done applies the shape to the editor's picture.
        shape.findViewById(R.id.imgShapeDone).performClick();
        AppHost.idle(1);
        before = changed(editor, before);
        png(editor, "shaped");

        // Flips, brightness, saturation, contrast and warmth; the others render through the GL stand-in.
        editor.findViewById(R.id.btnAdjust).performClick();
        // The adjust screen replaces source_fragment's content, so adjust, preview and slider are
        // looked up again.
        AppHost.idle(2);
        View adjust = editor.findViewById(R.id.source_fragment);
        preview = adjust.findViewById(R.id.myTouchView1);
        View slider = adjust.findViewById(R.id.relSnackBar);
        // Tries the first six adjustments. Each one is tapped in the list, and then the slider is
        // tapped.
        for (int i = 0; i < 6; i++) {
            shown = shown(preview);
            click(adjust.findViewById(R.id.recyclerViewAdjust), i);
            // DOWN and UP at the same point, one fifth down the slider, act as a lifted finger.
            touch(slider, slider.getWidth() / 2f, slider.getHeight() / 5f, slider.getWidth() / 2f, slider.getHeight() / 5f);
            AppHost.idle(3);
            assertFalse("adjustment " + i, shown(preview).sameAs(shown));
        }
        adjust.findViewById(R.id.imgAdjustDone).performClick();
        AppHost.idle(1);
        before = changed(editor, before);

        editor.findViewById(R.id.btnText).performClick();
        AppHost.idle(2);
        View text = editor.findViewById(R.id.source_fragment);
        // btn_key shows the typing panel that holds addTxtEditText.
        text.findViewById(R.id.btn_key).performClick();
        EditText editText = text.findViewById(R.id.addTxtEditText);
        editText.setText("Hello");
        // An editor action that comes with no key event.
        editText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The font tab must list fonts that change the EditText's typeface.
        text.findViewById(R.id.btn_font).performClick();
        AppHost.idle(2);
        RecyclerView fonts = text.findViewById(R.id.recyclerViewFont);
        // The typeface is compared by identity, so any new Typeface object counts as a change.
        Typeface typeface = editText.getTypeface();
        AppHost.tapItem(fonts, 1);
        assertTrue(typeface != editText.getTypeface());
        // The first font from the server (after the default entry and the four bundled fonts) applies.
        RecyclerView.Adapter<?> bundledFonts = fonts.getAdapter();
        // Loading the server fonts replaces the adapter, so the wait watches for a new adapter
        // instance rather than a count.
        text.findViewById(R.id.buttonGetData).performClick();
        waitFor(() -> fonts.getAdapter() != bundledFonts);
        assertEquals(6, fonts.getAdapter().getItemCount());
        // Position 5 is the last item, the downloaded font.
        AppHost.tapItem(fonts, 5);
        assertTrue(Typeface.DEFAULT != editText.getTypeface());
        png(editor, "text");
        text.findViewById(R.id.btn_done).performClick();
        AppHost.idle(1);
        // The text pages went with the text screen.
        for (Fragment page : editor.getSupportFragmentManager().getFragments())
            assertFalse(page instanceof FontFragment);
        // Applying the text must change the rendered picture.
        before = changed(editor, before);
        png(editor, "texted");

        // Save hands the edited picture on through a static bitmap and a file path.
        editor.findViewById(R.id.btnSave).performClick();
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoSaveActivity.class.getName(), save.getComponent().getClassName());
        // The bitmap handed on must match, pixel for pixel, what the editor shows.
        assertTrue(BitmapPreloader.editedBitmap.sameAs(picture(editor)));
        assertTrue(new File(save.getStringExtra("imgFilePath")).isFile());
    }

    /** Each adjustment starts from the picture as it was when it was chosen: none piles up on itself, none drops those before. */
    @Test
    public void adjustmentsStartFromThePicture() throws Exception {
        // Needs the blue background with the orange block in the top-left corner that editor()
        // draws.
        ImageEditingActivity editor = editor();
        editor.findViewById(R.id.btnAdjust).performClick();
        AppHost.idle(2);
        View adjust = editor.findViewById(R.id.source_fragment);
        ImageView preview = adjust.findViewById(R.id.myTouchView1);
        RecyclerView list = adjust.findViewById(R.id.recyclerViewAdjust);
        View slider = adjust.findViewById(R.id.relSnackBar);
        // (300, 400) lies outside the orange block at 0..120 x 0..200, so it samples the blue
        // 0xFF4FC3F7, whose red is 79.
        int photo = shown(preview).getPixel(300, 400);
        // Brightness up, then back to the middle (-0.025): about the photo again.
        click(list, 2);
        // Sliding to 40 and then back to 25 checks that the second slide starts from the picture,
        // not from the brightened result.
        slide(slider, 40);
        slide(slider, 25);
        // A red within 10 of 79 means the first brightening was not applied twice.
        assertTrue(Math.abs(Color.red(shown(preview).getPixel(300, 400)) - Color.red(photo)) < 10);
        // Hue and exposure (through the GL stand-in, which renders none) keep the flip.
        click(list, 0);
        // After the flip, the preview is saved as the reference for the next two adjustments.
        Bitmap flipped = shown(preview);
        // Items 7 and 6 each get slid to 30. The preview must stay pixel-equal to the flipped
        // picture, so neither adjustment drops the flip.
        for (int style : new int[]{7, 6}) {
            click(list, style);
            slide(slider, 30);
            assertTrue(shown(preview).sameAs(flipped));
        }
    }

    /** Recreated with a server grid or the shape screen open (on a rotation, or once the process was let go), the editor goes on as it first did. */
    @Test
    public void recreatedEditor() throws Exception {
        // editor() is called only to set featheredBitmap. A second editor is built through a
        // controller so it can be recreated.
        editor();
        ActivityController<ImageEditingActivity> controller = Robolectric.buildActivity(ImageEditingActivity.class).setup();
        // The grid goes, as on a fresh editor; More shows it again.
        for (int tool : new int[]{R.id.btnBorder, R.id.btnOverlay}) {
            more(controller.get(), tool);
            AppHost.recreate(controller);
            // After a recreate, source_fragment has no children left.
            assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.source_fragment)).getChildCount());
        }
        more(controller.get(), R.id.btnOverlay);
        // Saving state, then pausing, stopping and destroying, and then building a new editor with
        // setup(state) acts like a process that was let go and started again.
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        ActivityController<ImageEditingActivity> restored = Robolectric.buildActivity(ImageEditingActivity.class).setup(state);
        AppHost.idle(2);
        assertEquals(0, ((ViewGroup) restored.get().findViewById(R.id.source_fragment)).getChildCount());

        // The shape screen: its server grid goes, its shapes apply.
        SharedState.adsDetails = null; // an earlier start's house ads would come before the grid
        // On the restored editor, the shape screen opens its own server grid through
        // moreShapeView.
        restored.get().findViewById(R.id.btnShape).performClick();
        AppHost.idle(2);
        restored.get().findViewById(R.id.moreShapeView).performClick();
        // Waits until the grid's list exists, so the recreate below happens with the grid open.
        waitFor(() -> restored.get().findViewById(R.id.shapeRecyclerView) != null);
        AppHost.recreate(restored);
        View shape = restored.get().findViewById(R.id.source_fragment);
        // The recreated shape screen keeps no grid.
        assertNull(shape.findViewById(R.id.shapeRecyclerView));
        ImageView preview = shape.findViewById(R.id.myTouchView1);
        Bitmap shown = shown(preview);
        // Shape 1 must still change the preview after the rebuild.
        click(shape.findViewById(R.id.recyclerViewShape), 1);
        assertFalse(shown(preview).sameAs(shown));
    }

    /**
     * Covers the save screen's effect lists, saving into Pictures, the viewer and sharing.
     */
    @Test
    public void effectsSaveViewShare() throws Exception {
        ImageEditingActivity editor = editor();
        editor.findViewById(R.id.btnSave).performClick();
        // The save screen is built from the Intent the editor started on Save.
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        AppHost.idle(3);
        png(save, "save");
        RecyclerView effects = save.findViewById(R.id.recyclerViewEffect);
        RecyclerView subEffects = save.findViewById(R.id.recyclerViewEffectSub);
        // Category 0 is skipped. Every other category must open a six-item sub list, and choosing
        // sub items 1 to 5 must show the opacity layout.
        for (int i = 1; i < FilterConfigs.categoryNames.length; i++) {
            click(effects, i);
            assertEquals(View.VISIBLE, save.findViewById(R.id.layoutEffectSub).getVisibility());
            assertEquals(6, subEffects.getAdapter().getItemCount());
            for (int j = 1; j < 6; j++)
                click(subEffects, j);
            assertEquals(View.VISIBLE, save.findViewById(R.id.layAdjustOpacity).getVisibility());
            // Back is pressed before the next category is tapped.
            save.onBackPressed();
        }
        // Category 3, sub item 2, then a tap one third down the slider, which must move the
        // opacity SeekBar away from 125.
        click(effects, 3);
        click(subEffects, 2);
        View slider = save.findViewById(R.id.relSnackBar);
        touch(slider, slider.getWidth() / 2f, slider.getHeight() / 3f, slider.getWidth() / 2f, slider.getHeight() / 3f);
        assertTrue(((SeekBar) save.findViewById(R.id.adjustOpacity)).getProgress() != 125);
        AppHost.idle(1);
        png(save, "effect");

        // Saving leads, possibly past an ad, to the viewer. The viewer's Intent carries the saved
        // file's path.
        save.findViewById(R.id.imgSave).performClick();
        Intent view = next(save);
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        File saved = new File(view.getStringExtra("imgFilePath"));
        // The file lies one folder below the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile().getParentFile());
        // The decoded file must be as wide as the edited bitmap, so the picture was written at
        // full size.
        assertEquals(BitmapPreloader.editedBitmap.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        AppHost.idle(5);
        png(viewer, "view");
        viewer.findViewById(R.id.imgShare).performClick();
        // The started Intent carries the send Intent in EXTRA_INTENT, as a chooser Intent does.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the saved file's file Uri.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Lets the screen go on past its ads (closing a full-screen one) and returns the screen it starts. */
    private static Intent next(Activity activity) throws InterruptedException {
        // Waits up to the waitFor limit for any started screen, then takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(FullScreenAdActivity.class.getName())) return next;
        // An OK result closes the ad. Recursing then handles a further ad in the same way, until a
        // screen other than an ad comes.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        return next(activity);
    }

    /** Runs the main Looper until the condition holds, for ten seconds at most. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Idles one round at a time, up to 100 rounds. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            AppHost.idle(1);
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the home screen, clicks the entry (the motion entry for its gallery button) and opens the picker it starts. */
    private static PicsSelectActivity pick(int button) throws Exception {
        // A fresh home screen is built on every call. The gallery button is tapped only after the
        // motion entry has been tapped.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        if (button == R.id.gallery) first.findViewById(R.id.btnMotion).performClick();
        first.findViewById(button).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(PicsSelectActivity.class.getName(), next.getComponent().getClassName());
        PicsSelectActivity pics = Robolectric.buildActivity(PicsSelectActivity.class, next).setup().get();
        // Five idle rounds let the picker load its folders and photos.
        AppHost.idle(5);
        return pics;
    }

    /** Picks the first photo and returns the screen that the pick starts. */
    private static Intent pickFirst(PicsSelectActivity pics) throws Exception {
        // The first photo's item is tapped. The pick starts its screen straight away, so it can be
        // read without waiting.
        click(pics.findViewById(R.id.rvImageAlbum), 0);
        return shadowOf(pics).getNextStartedActivity();
    }

    /** The editor with the picture that FeatherActivity leaves. */
    private static ImageEditingActivity editor() throws Exception {
        // The test picture is 360 x 480, blue, with a 120 x 200 orange block in the top-left
        // corner.
        Bitmap photo = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xFF4FC3F7);
        Paint paint = new Paint();
        paint.setColor(0xFFFFB74D);
        canvas.drawRect(0, 0, 120, 200, paint);
        // Set before the editor is built, so it is in place when the editor starts.
        BitmapPreloader.featheredBitmap = photo;
        // Two idle rounds after setup let the editor lay out and show the picture.
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        AppHost.idle(2);
        return editor;
    }

    /**
     * Renders sticker_view at its laid-out size into a new bitmap, so sameAs compares pixels
     * between separate renders.
     */
    private static Bitmap picture(ImageEditingActivity editor) {
        View view = editor.findViewById(R.id.sticker_view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asserts that the editor's picture is not what it was, and returns it. */
    private static Bitmap changed(ImageEditingActivity editor, Bitmap before) {
        Bitmap after = picture(editor);
        assertFalse(after.sameAs(before));
        return after;
    }

    /** A stroke across the picture's lower part, below the stickers. */
    private static void paint(ImageEditingActivity editor) {
        // 13 points run from x = 60 to 300 along y = 380, in the lower part of the 480 px tall
        // picture.
        float[] stroke = new float[26];
        for (int i = 0; i < 13; i++) {
            stroke[2 * i] = 60 + 20 * i;
            stroke[2 * i + 1] = 380;
        }
        touch(editor.findViewById(R.id.sticker_view), stroke);
    }

    /**
     * xy holds x,y pairs. An odd count would read past the end of the array.
     */
    private static void touch(View view, float... xy) {
        // Event i is timed 5 * i ms after the down time; i steps by 2, so points are 10 ms apart.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // DOWN is tested first, so a single pair sends only DOWN and two pairs send DOWN then
            // UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 5 * i, action, xy[i], xy[i + 1], 0));
        }
    }

    /** Opens the server's grid of the editor's tool. */
    private static void more(ImageEditingActivity editor, int tool) throws InterruptedException {
        // Chooses the tool, taps More and waits until source_fragment holds a RecyclerView.
        editor.findViewById(tool).performClick();
        editor.findViewById(R.id.moreView).performClick();
        waitFor(() -> find(editor.findViewById(R.id.source_fragment), RecyclerView.class) != null);
    }

    /** Sets the adjustment slider to the progress (0..50) as a finger lifted there does. */
    private static void slide(View slider, int progress) throws InterruptedException {
        // y depends on the screen width, not on the slider's height. On a 360 px wide screen,
        // progress 25 gives 360 * 25.5 / 50 = 183.6 and progress 40 gives 291.6.
        float y = slider.getResources().getDisplayMetrics().widthPixels * (progress + 0.5f) / 50;
        touch(slider, slider.getWidth() / 2f, y, slider.getWidth() / 2f, y);
        AppHost.idle(3);
    }

    /** Clicks the list's item, or the part of it that takes the click. */
    private static void click(RecyclerView list, int position) throws InterruptedException {
        // A list item that is not bound yet is scrolled into view first, so
        // findViewHolderForAdapterPosition can return its holder.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            AppHost.idle(1);
        }
        // The click goes to the first view in the item that has a click listener, the item view
        // itself checked first.
        find(list.findViewHolderForAdapterPosition(position).itemView, View.class, true).performClick();
        AppHost.idle(1);
    }

    private static Bitmap shown(ImageView view) {
        // Only works when the ImageView holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Pixels neither clear nor opaque. */
    private static int soft(Bitmap bitmap) {
        // Reads every pixel and counts alpha values from 1 to 254.
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int alpha = Color.alpha(bitmap.getPixel(x, y));
                if (alpha > 0 && alpha < 255) count++;
            }
        return count;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, false);
    }

    /** The first view of the type (that has a click listener, if asked), the view itself first. */
    private static <T extends View> T find(View view, Class<T> type, boolean clickable) {
        // The view itself is checked, then its children in order, depth first; null means nothing
        // matched anywhere below.
        if (type.isInstance(view) && (!clickable || view.hasOnClickListeners())) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, clickable);
                if (found != null) return found;
            }
        return null;
    }

    private static void png(Activity activity, String name) throws Exception {
        // Writes a full-screen render of the activity as a PNG named after the step, replacing any
        // earlier file of that name. PNG is lossless, so the quality value 100 has no effect.
        new File("/tmp/j13").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/j13/" + name + ".png")) {
            AppHost.screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
