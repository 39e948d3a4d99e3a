/*
 * Drives the mirror editor through its bottom tabs under Robolectric, with native graphics, a
 * 360x640 dp screen and the content server running from setUp to tearDown. setUp draws an 800x600
 * photo in four coloured quarters, hands its folder to AppHost and opens MirrorActivity with the
 * photo's path as imgList; tests then click list items, tabs, dialogs and touches, take a snapshot
 * of the picture layout after each step and assert it changed, or stayed the same, against the one
 * before. Server lists are awaited with until, which runs the looper up to 100 rounds.
 * saveAndShare also registers ImageStore as the MediaStore provider and checks the saved file, the
 * share intents, and the failing and unmounted save paths.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.AppHost;
import com.jallato.landscape.memorablephotoframes.adsconfig.AdManager;
import com.jallato.landscape.memorablephotoframes.ads.SharedState;
import com.jallato.landscape.memorablephotoframes.ads.AssetLists;
import com.jallato.landscape.memorablephotoframes.database.tables.BgBorderDao;
import com.jallato.landscape.memorablephotoframes.database.tables.StickerDao;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.FontPickerFragment;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.Sticker;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.StickerView;
import com.jallato.landscape.memorablephotoframes.pv1.sticker.TextSticker;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MirrorTest {
    /**
     * Set in setUp; recreatedWithServerGrids and tallPhotoFitsTheEffectScreen replace it with the
     * screens they build.
     */
    private MirrorActivity mirror;
    /**
     * Bound in setUp to the first screen's capture layout; it is not rebound when a test builds
     * another screen.
     */
    private View picture;
    private StickerView stickerView;

    /** A photo with four coloured quarters, so that every flip shows; the mirror screen opened as PicsSelectActivity opens it. */
    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // The save flow writes to external storage while it is mounted; saveAndShare unmounts it
        // late on to reach the fallback folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server feeds the sticker, border and font lists; tearDown stops it after each test.
        ContentServer.start();
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Mirror");
        folder.mkdirs();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        int[] quarters = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        // i % 2 * 400 picks the column (0 or 400) and i / 2 * 300 the row (0 or 300): red top
        // left, blue top right, green bottom left, yellow bottom right, so any flip moves a
        // colour.
        for (int i = 0; i < 4; i++) {
            paint.setColor(quarters[i]);
            new Canvas(photo).drawRect(i % 2 * 400, i / 2 * 300, i % 2 * 400 + 400, i / 2 * 300 + 300, paint);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "quarters.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        AppHost.addPhotos(folder.getPath());
        // The screen is given the path the photo is expected to have after addPhotos: DCIM, the
        // folder's name and the file name under external storage.
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/Mirror/quarters.jpg").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MirrorActivity.class).putExtra("imgList", path);
        mirror = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        // Three idle rounds let the photo load and the layout settle before the views are looked
        // up.
        AppHost.idle(3);
        picture = mirror.findViewById(R.id.captureLayout);
        stickerView = mirror.findViewById(R.id.sticker_view);
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void mirrorsAnd3DMirrorsAndEffects() throws Exception {
        // Each step's snapshot is compared to the one before, starting from the unchanged picture.
        Bitmap previous = shot(picture);
        RecyclerView mirrors = mirror.findViewById(R.id.recyclerViewMirror);
        // Seventeen mirror items; the loop picks items 1 to 16, and each must change the picture.
        assertEquals(17, mirrors.getAdapter().getItemCount());
        Bitmap first = null;
        for (int i = 1; i < 17; i++) {
            click(mirrors, i, R.id.border);
            Bitmap shown = shot(picture);
            assertFalse("mirror " + i, shown.sameAs(previous));
            previous = shown;
            // Item 1 must mirror left to right and item 3 top to bottom, checked by sampling
            // pixels on both sides of the middle.
            if (i == 1) assertMirrored(first = shown, true);
            if (i == 3) assertMirrored(shown, false);
        }
        png("mirrors");
        // The mirrors that flip the photo on the way leave it as it was for the next pick.
        click(mirrors, 1, R.id.border);
        // Picking item 1 again must give the identical image as at first, proving the earlier
        // flips left no trace.
        assertTrue(shot(picture).sameAs(first));
        // Item 16, the last of the loop, is picked again so the effect applies to it.
        click(mirrors, 16, R.id.border);

        // An effect (the GL renderer's stand-in renders none) becomes the picture of the mirror.
        Bitmap result = effect();
        // Done removes the effect fragment from source_fragment and puts the returned bitmap, the
        // same object, into imageView3.
        mirror.findViewById(R.id.imgEffectDone).performClick();
        AppHost.idle(2);
        assertEquals(0, ((ViewGroup) mirror.findViewById(R.id.source_fragment)).getChildCount());
        assertSame(result, ((BitmapDrawable) ((ImageView) mirror.findViewById(R.id.imageView3)).getDrawable()).getBitmap());
        // Kept to compare with the mirror tab when the test returns to it.
        Bitmap withEffect = shot(picture);
        png("effect");

        tab(1);
        RecyclerView mirrors3d = mirror.findViewById(R.id.recyclerViewMirror3D);
        // Sixty-five 3D mirrors; every one from 0 must change the picture, the first one being
        // compared to the last mirror's snapshot taken before the effect.
        assertEquals(65, mirrors3d.getAdapter().getItemCount());
        for (int i = 0; i < 65; i++) {
            click(mirrors3d, i, R.id.border);
            Bitmap shown = shot(picture);
            assertFalse("3D mirror " + i, shown.sameAs(previous));
            previous = shown;
        }
        png("mirrors3d");

        // Back on the mirror tab, the four-picture mirror shows again.
        tab(0);
        // Returning to tab 0 must show exactly the picture with the effect from before the 3D tab.
        assertTrue(shot(picture).sameAs(withEffect));
    }

    /** A tall photo on the effect tab: fitted to the screen less 120 px of bars, kept tall. */
    @Test
    public void tallPhotoFitsTheEffectScreen() throws Exception {
        // A 200x400 photo, twice as tall as wide, passed by its cache path straight to the screen
        // without MediaStore.
        File tall = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tall.jpg");
        try (FileOutputStream out = new FileOutputStream(tall)) {
            Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MirrorActivity.class).putExtra("imgList", tall.getPath());
        // This replaces setUp's screen; the test uses only mirror afterwards.
        mirror = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        AppHost.idle(3);
        Bitmap fitted = effect();
        // The fitted height is the screen's height in pixels less 120; the width keeps the 1:2
        // ratio, e.g. 1000 px high gives 500 px wide, with 1 px of rounding allowed.
        int height = mirror.getResources().getDisplayMetrics().heightPixels - 120;
        assertEquals(height, fitted.getHeight());
        assertEquals(height / 2, fitted.getWidth(), 1);
    }

    @Test
    public void stickersBordersAndText() throws Exception {
        Bitmap previous = shot(picture);
        tab(3);
        RecyclerView stickers = mirror.findViewById(R.id.recyclerViewSticker);
        // The sticker tab starts with four of the app's stickers; picking the first adds it to the
        // StickerView as its handling sticker.
        assertEquals(4, stickers.getAdapter().getItemCount());
        click(stickers, 0, R.id.imageView);
        assertNotNull(stickerView.getHandlingSticker());
        previous = changed(previous);

        // Stickers from the server: the pick is stored and listed with the app's own next time.
        tab(3);
        mirror.findViewById(R.id.moreStickerView).performClick();
        RecyclerView grid = grid();
        // The server's list holds two stickers; the second one is picked and confirmed.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        confirm();
        // The download is stored through StickerDao as the first row with id 2 and the server's
        // address as its original.
        assertEquals(2, new StickerDao().getStickers(mirror).get(0).getId());
        assertEquals("http://assets.frames.example/stickers/sticker2.png", new StickerDao().getStickers(mirror).get(0).getOriginal());
        previous = changed(previous);
        tab(3);
        // Four own stickers plus the stored one make five items.
        assertEquals(5, stickers.getAdapter().getItemCount());

        // Editing on the StickerView: move, colour and opacity.
        Sticker sticker = stickerView.getHandlingSticker();
        // The sticker's centre in StickerView coordinates; the drag moves it by 60 across and 40
        // down.
        float[] centre = point(sticker, 0.5f, 0.5f);
        touch(MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(MotionEvent.ACTION_MOVE, centre[0] + 60, centre[1] + 40);
        touch(MotionEvent.ACTION_UP, centre[0] + 60, centre[1] + 40);
        previous = changed(previous);
        // A tap on the box's lower-left corner opens the seek bars for colour and opacity.
        tap(point(sticker, 0, 1));
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.layoutSeekBars).getVisibility());
        ((SeekBar) mirror.findViewById(R.id.sticker_seekBar1)).setProgress(60);
        ((SeekBar) mirror.findViewById(R.id.sticker_seekBar2)).setProgress(120);
        // The second seek bar's progress, 120, becomes the sticker's opacity.
        assertEquals(120, sticker.getOpacity());
        previous = changed(previous);
        // A tap on the centre brings the bottom bar back.
        tap(point(sticker, 0.5f, 0.5f));
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.bottomLt).getVisibility());
        png("stickers");

        // Borders: the app's own and backgrounds from the server, stored and listed after the app's.
        tab(5);
        RecyclerView borders = mirror.findViewById(R.id.recyclerViewFrame);
        // Three border items; the first must change the picture and No frame must restore the
        // previous snapshot exactly.
        assertEquals(3, borders.getAdapter().getItemCount());
        click(borders, 0, R.id.imageView);
        Bitmap bordered = changed(previous);
        mirror.findViewById(R.id.noFrameView).performClick();
        AppHost.idle(1);
        assertTrue(shot(picture).sameAs(previous));
        mirror.findViewById(R.id.moreFrameView).performClick();
        grid = grid();
        // The server's background grid holds two entries; the first is picked and confirmed.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm();
        // BgBorderDao stores the background with the server's address as its original.
        assertEquals("http://images.example/borders/bg_border1.png", new BgBorderDao().getBgBorders(mirror).get(0).getOriginal());
        assertFalse(shot(picture).sameAs(bordered));
        previous = changed(previous);
        // The stored background is listed after the app's three, making four.
        assertEquals(4, borders.getAdapter().getItemCount());
        png("borders");

        // Text with a font of the app's assets and a colour.
        tab(4);
        EditText text = mirror.findViewById(R.id.addTxtEditText);
        text.setText("Mirror");
        RecyclerView fonts = mirror.findViewById(R.id.recyclerViewFont);
        // Five fonts; tapping the third sets the edit text's typeface, which must differ from the
        // default one.
        assertEquals(5, fonts.getAdapter().getItemCount());
        AppHost.tapItem(fonts, 2);
        Typeface assetFont = text.getTypeface();
        assertNotSame(Typeface.DEFAULT, assetFont);
        // Text page 2 holds the colour gallery; selection 7 picks the palette's eighth colour.
        textPage(2);
        ((Gallery) mirror.findViewById(R.id.recyclerViewTxtColor)).setSelection(7);
        AppHost.idle(2);
        png("text");
        // The Add button is found by its visible text within the text layout.
        find(mirror.findViewById(R.id.textFullLayout), "Add").performClick();
        AppHost.idle(1);
        TextSticker textSticker = (TextSticker) stickerView.getHandlingSticker();
        assertEquals("Mirror", textSticker.getText());
        assertSame(assetFont, textSticker.getTypeface());
        // The sticker's colour must be entry 7 of AssetLists' palette, matching the gallery
        // selection.
        assertEquals((int) AssetLists.getPaletteColors().get(7), textSticker.getTextColor());
        previous = changed(previous);

        // A double tap opens it again; a font downloaded from the server replaces the asset font.
        tap(point(textSticker, 0.5f, 0.5f));
        // The second tap on the same point makes a double tap, which reopens the text editor with
        // the sticker's text.
        tap(point(textSticker, 0.5f, 0.5f));
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.textFullLayout).getVisibility());
        assertEquals("Mirror", text.getText().toString());
        RecyclerView.Adapter<?> assetFonts = fonts.getAdapter();
        // The server fetch replaces the font adapter when it ends, so the test waits for a
        // different adapter object rather than a count.
        mirror.findViewById(R.id.buttonGetData).performClick();
        // The list counts the font folder's files as they arrive; the fetch ends with a new adapter.
        until(() -> fonts.getAdapter() != assetFonts);
        // Five asset fonts plus the downloaded one make six; tapping item 5 picks the download.
        assertEquals(6, fonts.getAdapter().getItemCount());
        AppHost.tapItem(fonts, 5);
        Typeface downloaded = text.getTypeface();
        assertNotSame(Typeface.DEFAULT, downloaded);
        assertNotSame(assetFont, downloaded);
        find(mirror.findViewById(R.id.textFullLayout), "Add").performClick();
        AppHost.idle(1);
        // Add updates the same TextSticker in place, so it now holds the downloaded typeface.
        assertSame(downloaded, textSticker.getTypeface());
        changed(previous);
        png("textEdited");
    }

    /** Recreated with a server grid open (on a rotation, or once the process was let go), the screen goes on without it, as it first did. */
    @Test
    public void recreatedWithServerGrids() throws Exception {
        // A second screen for the same intent; setUp's screen stays alive but is no longer used.
        ActivityController<MirrorActivity> controller = Robolectric.buildActivity(MirrorActivity.class, mirror.getIntent()).setup();
        mirror = controller.get();
        AppHost.idle(3);
        // Borders and stickers: the grid goes, as on a fresh screen; More shows it again.
        for (int[] more : new int[][]{{5, R.id.moreFrameView}, {3, R.id.moreStickerView}}) {
            tab(more[0]);
            mirror.findViewById(more[1]).performClick();
            grid();
            // The screen is recreated as on a rotation; both server grids use the
            // stickerRecyclerView id, so its absence shows the grid is gone.
            AppHost.recreate(controller);
            mirror = controller.get();
            assertNull(mirror.findViewById(R.id.stickerRecyclerView));
        }
        tab(3);
        mirror.findViewById(R.id.moreStickerView).performClick();
        grid();
        // Saved state is kept, the screen destroyed, and a new one built from that bundle, as
        // after the process was let go.
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        mirror = Robolectric.buildActivity(MirrorActivity.class, mirror.getIntent()).setup(state).get();
        AppHost.idle(3);
        assertNull(mirror.findViewById(R.id.stickerRecyclerView));
    }

    @Test
    public void saveAndShare() throws Exception {
        click(mirror.findViewById(R.id.recyclerViewMirror), 1, R.id.border);
        // Done saves the mirrored picture and starts MirrorSaveActivity with the file's path as
        // imgFilePath.
        mirror.findViewById(R.id.menu_done).performClick();
        AppHost.idle(2);
        Intent next = shadowOf(mirror).getNextStartedActivity();
        assertEquals(MirrorSaveActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra("imgFilePath"));
        assertTrue(file.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved image has the capture layout's width and keeps the left-right mirror.
        assertEquals(picture.getWidth(), saved.getWidth());
        assertMirrored(saved, true);
        boolean scanned = false;
        // OR-ing over every broadcast passes if any one is a scan request for the saved file's
        // URI.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction()) && Uri.fromFile(file).equals(broadcast.getData());
        assertTrue(scanned);

        // ImageStore takes MediaStore's authority, so the save screen's inserts and reads go to
        // it.
        Robolectric.setupContentProvider(ImageStore.class, MediaStore.AUTHORITY);
        MirrorSaveActivity save = Robolectric.buildActivity(MirrorSaveActivity.class, next).setup().get();
        AppHost.idle(2);
        png(save, "save");
        // With checks on, starting an intent that no activity resolves fails, so the share buttons
        // see apps as missing unless install registered them.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Registers a share activity for the package; the button must then send the picture to
        // that package.
        install("com.facebook.katana");
        save.findViewById(R.id.btnFacebook).performClick();
        Intent share = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is read back through ImageStore and must still show the mirror.
        assertMirrored(BitmapFactory.decodeStream(save.getContentResolver().openInputStream(stream)), true);
        save.findViewById(R.id.btnWhatsApp).performClick();
        // With no matching activity registered, each app's button only shows a toast with the
        // exact text.
        assertEquals("Whatsapp App is not installed.", toast());
        save.findViewById(R.id.btnInstagram).performClick();
        assertEquals("Instagram App is not installed", toast());
        install("com.instagram.android");
        save.findViewById(R.id.btnInstagram).performClick();
        // Once installed, this button starts an activity inside that package.
        assertEquals("com.instagram.android", shadowOf(save).getNextStartedActivity().getComponent().getPackageName());

        // After the house ad that the save shows at its turn, the save goes on.
        AdManager.adIndex1 = 5;
        // The empty ad list lives only for this click and is set back to null at once.
        SharedState.adsDetails = new ArrayList<>();
        mirror.findViewById(R.id.menu_done).performClick();
        SharedState.adsDetails = null;
        // The activity Done started first is answered with RESULT_OK; only then must the save
        // screen start.
        shadowOf(mirror).receiveResult(shadowOf(mirror).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(MirrorSaveActivity.class.getName(), shadowOf(mirror).getNextStartedActivity().getComponent().getClassName());
        // A write that fails, on a full disk or an unwritable folder, says so and goes nowhere; with no external storage the app's own folder takes the picture.
        File folder = file.getParentFile();
        // Five names, one for each second from now to now + 4 s, in the save flow's pattern
        // (save_image_name_1, 14 digits of time, .png), each a link to /dev/full where writes fail
        // for lack of space, so a save started within those seconds fails.
        for (long second = 0, now = System.currentTimeMillis(); second < 5; second++) {
            File full = new File(folder, mirror.getString(R.string.save_image_name_1) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(now + second * 1000)) + ".png");
            full.delete();
            Files.createSymbolicLink(full.toPath(), Paths.get("/dev/full"));
        }
        mirror.findViewById(R.id.menu_done).performClick();
        // A failed write shows save_error and starts nothing.
        assertEquals(mirror.getString(R.string.save_error), toast());
        assertEquals(null, shadowOf(mirror).getNextStartedActivity());
        // The folder is moved aside and a plain file takes its path, so the save cannot write
        // there either.
        assertTrue(folder.renameTo(new File(folder.getPath() + ".old")) && folder.createNewFile());
        mirror.findViewById(R.id.menu_done).performClick();
        assertEquals(mirror.getString(R.string.save_error), toast());
        assertEquals(null, shadowOf(mirror).getNextStartedActivity());
        // Unmounted storage and the ad index reset to 0 send the next save straight to the app's
        // files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AdManager.adIndex1 = 0;
        mirror.findViewById(R.id.menu_done).performClick();
        file = new File(shadowOf(mirror).getNextStartedActivity().getStringExtra("imgFilePath"));
        assertTrue(file.getPath().startsWith(mirror.getFilesDir().getPath()));
        assertMirrored(BitmapFactory.decodeFile(file.getPath()), true);
    }

    /** The device's MediaStore as apps add images to it: each image a file that the app writes. */
    public static class ImageStore extends ContentProvider {
        /**
         * The list index is the row id the URI carries; rows are never removed.
         */
        private final ArrayList<File> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first insert gives image0.jpg and id 0, the next image1.jpg and id 1.
            images.add(new File(getContext().getCacheDir(), "image" + images.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, images.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id from the URI indexes the list; an id never inserted throws
            // IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(images.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row changed without storing the values.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** The picture mirrored across its middle: left and right (across) or top and bottom. */
    private static void assertMirrored(Bitmap shown, boolean across) {
        // Nine sample points: across, x runs over 5 % to 45 % of the width at rows from 10 % to 90
        // %, and each is compared with (w - 1 - x, y); for w = 800 and i = 1, x = 40 meets x =
        // 759. Otherwise the roles swap for top and bottom.
        int w = shown.getWidth(), h = shown.getHeight();
        for (int i = 1; i < 10; i++) {
            int x = across ? w * i / 20 : w * i / 10, y = across ? h * i / 10 : h * i / 20;
            int a = shown.getPixel(x, y), b = across ? shown.getPixel(w - 1 - x, y) : shown.getPixel(x, h - 1 - y);
            // The summed red, green and blue differences must stay under 30, leaving room for JPEG
            // loss.
            assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 30);
        }
    }

    private void install(String app) {
        // A share activity is registered for the package as package name + ".Share".
        ComponentName share = new ComponentName(app, app + ".Share");
        shadowOf(mirror.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(mirror.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    private static String toast() {
        // The toast uses its own layout; the text is read from its txtMsg view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMsg)).getText().toString();
    }

    /**
     * One idle round, then a snapshot that must differ from the one given; it becomes the next
     * previous.
     */
    private Bitmap changed(Bitmap previous) throws Exception {
        AppHost.idle(1);
        Bitmap shown = shot(picture);
        assertFalse(shown.sameAs(previous));
        return shown;
    }

    /** The server's list, once it shows. */
    private RecyclerView grid() throws Exception {
        // The sticker and background grids share the stickerRecyclerView id; the wait ends once it
        // exists and shows a child.
        until(() -> mirror.findViewById(R.id.stickerRecyclerView) != null
                && ((RecyclerView) mirror.findViewById(R.id.stickerRecyclerView)).getChildCount() > 0);
        return mirror.findViewById(R.id.stickerRecyclerView);
    }

    /** Yes in the dialog that asks whether to keep the download; the download then comes in. */
    private void confirm() throws Exception {
        AppHost.idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid closing marks the download as handled.
        until(() -> mirror.findViewById(R.id.stickerRecyclerView) == null);
    }

    /** Lets the server's answers and the images come in until the condition holds. */
    private static void until(java.util.function.BooleanSupplier condition) throws Exception {
        // At most 100 idle rounds; the final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            AppHost.idle(1);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Positions used: 0 mirrors, 1 3D mirrors, 2 effects, 3 stickers, 4 text, 5 borders.
     */
    private void tab(int position) throws Exception {
        ((SmartTabLayout) mirror.findViewById(R.id.viewPagerBottomTab)).getTabAt(position).performClick();
        AppHost.idle(2);
    }

    /** The effect tab's first effect, as it shows before Done. */
    private Bitmap effect() throws Exception {
        tab(2);
        RecyclerView effects = mirror.findViewById(R.id.recyclerViewEffect);
        // Waits until the effect list binds position 1, then clicks its child with id 1; the
        // sub-effect list is handled the same way.
        until(() -> effects.findViewHolderForAdapterPosition(1) != null);
        effects.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        RecyclerView subEffects = mirror.findViewById(R.id.recyclerViewEffectSub);
        until(() -> subEffects.findViewHolderForAdapterPosition(1) != null);
        subEffects.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        AppHost.idle(2);
        // The effect's result is read from myTouchView1's drawable before Done.
        return ((BitmapDrawable) ((ImageView) mirror.findViewById(R.id.myTouchView1)).getDrawable()).getBitmap();
    }

    private void textPage(int position) throws Exception {
        ((SmartTabLayout) mirror.findViewById(R.id.view_pager_text_sticker)).getTabAt(position).performClick();
        AppHost.idle(2);
    }

    private static void click(RecyclerView list, int position, int id) throws Exception {
        // RecyclerView binds only positions near the screen, so the list scrolls first and idles
        // before the holder is looked up.
        list.scrollToPosition(position);
        AppHost.idle(1);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        AppHost.idle(1);
    }

    /** A point of the sticker's box (0..1 across and down) on the StickerView. */
    private static float[] point(Sticker sticker, float across, float down) {
        // Box coordinates scaled by the sticker's size, e.g. 0.5 and 0.5 of 200x100 gives (100,
        // 50), then mapped by its matrix onto the StickerView.
        float[] point = {sticker.getWidth() * across, sticker.getHeight() * down};
        sticker.getMatrix().mapPoints(point);
        return point;
    }

    private void tap(float[] point) throws Exception {
        touch(MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(MotionEvent.ACTION_UP, point[0], point[1]);
        AppHost.idle(1);
    }

    private void touch(int action, float x, float y) {
        dispatch(stickerView, action, x, y);
    }

    private static void dispatch(View view, int action, float x, float y) {
        // Down and event time are both now, with no modifier keys; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // The first view whose text matches; none matching throws IndexOutOfBoundsException.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    private static Bitmap shot(View view) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void png(String name) throws Exception {
        png(mirror, name);
    }

    private static void png(android.app.Activity activity, String name) throws Exception {
        // Screens go to a fixed folder under /tmp, one PNG per name, each replacing any file of
        // the same name.
        new File("/tmp/j16").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/j16/" + name + ".png")) {
            AppHost.screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
