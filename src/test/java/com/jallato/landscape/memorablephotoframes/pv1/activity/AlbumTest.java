/*
 * Drives the album screen and its picture viewer through taps, menus and dialogs under
 * Robolectric, with native graphics and a 360x640 dp screen. setUp prepares the host, fills
 * MediaStore through AppHost and grants storage permissions; each test then writes its own JPEGs
 * into a kind's folder and registers them in MediaStore with saved, opens the album from the home
 * screen's button or from a given intent, and checks lists, files, the wallpaper and started
 * intents. Between steps AppHost.idle runs the looper so loads and layouts finish. page finds a
 * tab's fragment by the pager's fragment tag, list waits for its RecyclerView to fill, and
 * wallpaper reads the bitmap kept by WallpaperShadow.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jallato.landscape.memorablephotoframes.AppHost;
import com.jallato.landscape.memorablephotoframes.WallpaperShadow;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.views.ExtendedViewPager;
import com.jallato.landscape.memorablephotoframes.pv1.views.PhotoImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AlbumTest {
    /**
     * Shared by the helpers for strings, the content resolver, the wallpaper manager and the home
     * screen's context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AppHost.prepare must run before any activity is built; addPhotos is given no folder
        // here.
        AppHost.prepare();
        AppHost.addPhotos(null);
        // Both storage permissions are granted before any screen starts, since the tests read,
        // share and delete files in shared storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Album by kind, a picture opened in the viewer: pager, zoom, share, wallpaper, delete. */
    @Test
    public void viewShareDelete() throws Exception {
        // Both photo_editor pictures go to the first tab; the age of 60000 ms puts first's
        // DATE_TAKEN one minute before second's, which makes it the older one.
        File first = saved(R.string.photo_editor, "20240101_100000.jpg", Color.RED, 60000);
        File second = saved(R.string.photo_editor, "20240102_100000.jpg", Color.BLUE, 0);
        File mirror = saved(R.string.txt_mirror, "mirror.jpg", Color.GREEN, 0);
        // A null intent makes openAlbum go through the home screen's album button, as a user
        // would.
        ActivityController<ViewAlbumActivity> albumController = openAlbum(null);
        ViewAlbumActivity album = albumController.get();
        // Tab 0 holds the two photo_editor pictures and tab 4 the mirror one; tab 1's kind has
        // none, so its empty view shows.
        assertEquals(2, list(album, 0).getAdapter().getItemCount());
        assertEquals(1, list(album, 4).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(album, 1).findViewById(R.id.relNoImage).getVisibility());

        // the older picture, second in the list
        assertEquals(2, list(album, 0).getChildCount());
        // The child at index 1 is the older picture, first; its click area starts the viewer for a
        // result.
        list(album, 0).getChildAt(1).findViewById(R.id.viewClick).performClick();
        Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
        // The album is paused and stopped as it would be under the viewer, and brought back at the
        // end of the test.
        albumController.pause().stop();
        // The viewer is built from the very intent the album started.
        ActivityController<ImageViewActivity> viewerController = Robolectric.buildActivity(ImageViewActivity.class, open).setup();
        ImageViewActivity viewer = viewerController.get();
        AppHost.idle(10);
        ExtendedViewPager pager = viewer.findViewById(R.id.view_pager_album);
        // The pager holds the kind's two pictures and opens on index 1, the tapped one.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // two fingers spread: the picture zooms and then takes sideways drags before the pager
        PhotoImageView picture = shownPicture(pager);
        // For a matrix of uniform scale s plus translation, mapRadius(1) returns s, so this is the
        // picture's fitted scale.
        float fitted = picture.getImageMatrix().mapRadius(1);
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at (180, 250).
        pager.dispatchTouchEvent(AppHost.fingers(t, MotionEvent.ACTION_DOWN, 180, 250));
        // The second finger joins at (180, 350); OR-ing 1 shifted by ACTION_POINTER_INDEX_SHIFT
        // marks pointer index 1, so the fingers start 100 px apart.
        pager.dispatchTouchEvent(AppHost.fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 180, 250, 180, 350));
        // Both fingers move apart to 150 and 450, now 300 px apart: a spread of 300 / 100 = 3.
        pager.dispatchTouchEvent(AppHost.fingers(t, MotionEvent.ACTION_MOVE, 180, 150, 180, 450));
        // The second finger lifts, then the first, ending the gesture.
        pager.dispatchTouchEvent(AppHost.fingers(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 180, 150, 180, 450));
        pager.dispatchTouchEvent(AppHost.fingers(t, MotionEvent.ACTION_UP, 180, 150));
        AppHost.idle(2);
        // The scale must now be three times the fitted one, within 1 %, matching the 100 to 300 px
        // spread.
        assertEquals(3 * fitted, picture.getImageMatrix().mapRadius(1), 0.01 * fitted);
        // Zoomed in, the picture can scroll both left and right, so sideways drags reach it before
        // the pager turns the page.
        assertTrue(picture.canScrollHorizontally(1) && picture.canScrollHorizontally(-1));

        // Share starts a chooser; the send intent travels inside it as EXTRA_INTENT.
        viewer.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the file URI of the shown picture, first.
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // back from sharing, the same picture is shown
        viewerController.pause().stop().restart().resume();
        AppHost.idle(3);
        assertEquals(1, pager.getCurrentItem());

        // the bar's menu sets the shown picture as the wallpaper
        assertTrue(viewer.getSupportActionBar().isShowing());
        ((Toolbar) viewer.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_set_wallpaper, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the wallpaper dialog; one idle round lets the bitmap be
        // set.
        AppHost.idle(1);
        // sameAs demands the wallpaper equal the decoded file pixel for pixel.
        assertTrue(wallpaper().sameAs(BitmapFactory.decodeFile(first.getPath())));

        // Delete goes through the activity's menu item and again needs the dialog's confirmation.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(3);
        assertFalse(first.exists());
        // The pager now holds only the remaining picture of the kind.
        assertEquals(1, pager.getAdapter().getCount());
        // Back must finish the viewer; it is then destroyed so the album can resume.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        viewerController.pause().stop().destroy();

        // The album returns to the front; its list reloads and shows one picture, while the other
        // kind's file stays.
        albumController.restart().resume();
        AppHost.idle(5);
        assertEquals(1, list(album, 0).getAdapter().getItemCount());
        assertTrue(second.exists() && mirror.exists());
    }

    /** The album's own share, wallpaper and delete; the empty album's tap picks a photo again in its kind. */
    @Test
    public void shareDeleteEditAgain() throws Exception {
        // Only one picture, of the mirror kind, so tab 4 shows one item and becomes empty once it
        // is deleted.
        File mirror = saved(R.string.txt_mirror, "mirror.jpg", Color.GREEN, 0);
        ViewAlbumActivity album = openAlbum(null).get();
        // The first item's own toolbar carries the share, wallpaper and delete actions.
        Toolbar menu = list(album, 4).getChildAt(0).findViewById(R.id.list_item_video_toolbar);

        menu.getMenu().performIdentifierAction(R.id.action_share, 0);
        // As in the viewer, the send intent is wrapped in a chooser's EXTRA_INTENT.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(mirror), send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu.getMenu().performIdentifierAction(R.id.action_set_wallpaper, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(1);
        assertTrue(wallpaper().sameAs(BitmapFactory.decodeFile(mirror.getPath())));
        // A toast with set_wall_msg confirms the wallpaper.
        assertEquals(app.getString(R.string.set_wall_msg), ShadowToast.getTextOfLatestToast());

        menu.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Five idle rounds let the delete finish and the page reload into its empty view.
        AppHost.idle(5);
        assertFalse(mirror.exists());
        View empty = page(album, 4).findViewById(R.id.relNoImage);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Tapping the empty view of the mirror tab sets FirstActivity's static launchMode to
        // MIRROR_EFFECTS, starts PicsSelectActivity and finishes the album.
        empty.performClick();
        assertEquals(FirstActivity.EditMode.MIRROR_EFFECTS, FirstActivity.launchMode);
        assertEquals(PicsSelectActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertTrue(album.isFinishing());

        // opened over the editor (on the photo FeatherActivity leaves): picking again closes the editor
        BitmapPreloader.featheredBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        // The fromFrames extra marks the album as opened over the editor.
        album = openAlbum(new Intent(app, ViewAlbumActivity.class).putExtra("fromFrames", true)).get();
        // The empty view of tab 1 picks again in its kind, BLUR_3D, and must finish the editor
        // that is still open.
        page(album, 1).findViewById(R.id.relNoImage).performClick();
        assertEquals(FirstActivity.EditMode.BLUR_3D, FirstActivity.launchMode);
        assertTrue(editor.isFinishing());
    }

    /**
     * The bitmap last passed to WallpaperManager.setBitmap, or null if none was.
     */
    private Bitmap wallpaper() {
        return ((WallpaperShadow) Shadow.extract(WallpaperManager.getInstance(app))).bitmap;
    }

    /** From the home screen's album entry, or by the given intent. */
    private ActivityController<ViewAlbumActivity> openAlbum(Intent intent) throws Exception {
        // With no intent, the album is opened through the home screen's button and the intent it
        // started.
        if (intent == null) {
            FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
            home.findViewById(R.id.btnMyAlbum).performClick();
            intent = shadowOf(home).getNextStartedActivity();
        }
        // Ten idle rounds after setup let the album's pages and lists load.
        ActivityController<ViewAlbumActivity> controller = Robolectric.buildActivity(ViewAlbumActivity.class, intent).setup();
        AppHost.idle(10);
        return controller;
    }

    /** Taps the kind's tab and gives its page. */
    private static View page(ViewAlbumActivity album, int position) throws Exception {
        ((TabLayout) album.findViewById(R.id.tab_modules)).getTabAt(position).select();
        // Selecting the tab moves the view pager; three idle rounds let the page's fragment be
        // created.
        AppHost.idle(3);
        // FragmentPagerAdapter tags each fragment "android:switcher:" + pager id + ":" + position,
        // so this finds the page for the selected tab, e.g. ":4" for the mirror kind.
        Fragment fragment = album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_modules + ":" + position);
        return fragment.getView();
    }

    private static RecyclerView list(ViewAlbumActivity album, int position) throws Exception {
        // Waits at most 30 idle rounds for the list to show a first child; a list that stays empty
        // still reaches the visibility check.
        RecyclerView list = page(album, position).findViewById(R.id.image_recyclerview);
        for (int i = 0; i < 30 && list.getChildCount() == 0; i++)
            AppHost.idle(1);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    /**
     * The page on screen is the one whose left edge equals the pager's scroll offset; its first
     * child is taken as the picture view.
     */
    private static PhotoImageView shownPicture(ExtendedViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX())
                return (PhotoImageView) ((ViewGroup) page).getChildAt(0);
        }
        // Reached when no child's left edge matches the scroll offset, such as mid-scroll.
        throw new AssertionError("no page shown");
    }

    /** A picture as a save flow leaves it: a JPEG in its kind's folder, listed by the media scanner. */
    private File saved(int kind, String name, int color, long age) throws Exception {
        // The folder comes from FileHelper for the kind's name with the app's prefix; the file
        // name is used as given.
        File file = new File(FileHelper.getStorageFile(app, FileHelper.prefixWithAppName(app.getString(kind))), name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A plain 400x300 fill in the given colour, written as JPEG at quality 90.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.TITLE, name);
        // DATE_TAKEN is now minus age in milliseconds, so a larger age makes an older picture.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() - age);
        // Registering the row lets the album list the file the way a media scan would.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }
}
