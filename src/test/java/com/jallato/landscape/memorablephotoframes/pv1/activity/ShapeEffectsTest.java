/*
 * Blur 3D and black-and-white shapes (ShapeBlurActivity, ShapeBwActivity), reached as FeatherActivity
 * leaves them: the mode chosen on the home screen and the feathered picture in BitmapPreloader.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallato.landscape.memorablephotoframes.AppHost;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;
import com.jallato.landscape.memorablephotoframes.pv1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShapeEffectsTest {

    /**
     * The check picture drawn by the last open call; assertSharp compares pixels against it, so
     * each open replaces what the earlier asserts used.
     */
    private Bitmap photo;
    /**
     * The screen built by the last open call; recreatedScreensWorkAsTheFirst recreates this
     * controller and reads the new activity from it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        ContentServer.start();
        // the app's own shapes are listed from its assets in the background at its start
        AppHost.idle(3);
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that already stopped the server themselves.
        ContentServer.stop();
    }

    @Test
    public void blur3dShapes() throws Exception {
        Activity activity = open(ShapeBlurActivity.class, FirstActivity.EditMode.BLUR_3D);
        RecyclerView list = activity.findViewById(R.id.recyclerViewShape);
        // The three shapes from the app's assets, before anything is downloaded.
        assertEquals(3, list.getAdapter().getItemCount());
        Bitmap heart = shown(activity);
        // Inside the shape the photo stays sharp, while the corner at (20, 20) lies outside it and
        // shows the blurred background.
        assertSharp(heart, 180, 240);
        assertBlurred(heart.getPixel(20, 20));

        // Item views are looked up by an id equal to their adapter position, as
        // assertPickOfflineKeepsShape also does.
        list.findViewById(1).performClick();
        AppHost.idle(6);
        Bitmap circle = shown(activity);
        assertFalse(circle.sameAs(heart));
        assertSharp(circle, 180, 240);
        // Here (180, 400) lies below the shape and shows blurred background.
        assertBlurred(circle.getPixel(180, 400));

        // one finger moves the shape down, two fingers make it smaller
        View shape = ((ViewGroup) activity.findViewById(R.id.viewMotion)).getChildAt(0);
        // touches that a parent takes over (cancelled) leave no finger counted for the next one
        for (int i = 0; i < 2; i++) {
            // Two down-and-cancel pairs in a row; if a cancelled finger stayed counted, the drag
            // below would be treated as a second finger.
            touch(shape, MotionEvent.ACTION_DOWN, 180, 240);
            touch(shape, MotionEvent.ACTION_CANCEL, 180, 240);
        }
        touch(shape, MotionEvent.ACTION_DOWN, 180, 240);
        // A one-finger drag of 100 px down, after which the sharp region reaches y 400, which was
        // blurred a few lines above.
        touch(shape, MotionEvent.ACTION_MOVE, 180, 340);
        touch(shape, MotionEvent.ACTION_UP, 180, 340);
        assertSharp(shown(activity), 180, 400);
        touch(shape, MotionEvent.ACTION_DOWN, 140, 340);
        // The second finger goes down at pointer index 1. The fingers start 80 px apart and end 20
        // px apart at 170 and 190, which is the pinch that shrinks the shape.
        touch(shape, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 340, 220, 340);
        touch(shape, MotionEvent.ACTION_MOVE, 170, 340, 190, 340);
        touch(shape, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 170, 340, 190, 340);
        touch(shape, MotionEvent.ACTION_UP, 170, 340);
        Bitmap small = shown(activity);
        assertSharp(small, 180, 340);
        // The smaller shape no longer covers y 400, while its centre at 340 stays sharp.
        assertBlurred(small.getPixel(180, 400));

        // "more": the server's shapes, stored when saved, listed at once, not offered again
        assertEquals(2, download(activity, 0));
        assertEquals(4, list.getAdapter().getItemCount());
        assertSharp(shown(activity), 180, 240);
        assertEquals(1, download(activity, 0));
        assertEquals(5, list.getAdapter().getItemCount());
        activity.findViewById(R.id.moreShapeView).performClick();
        // With every server shape saved, "more" shows the no-data message instead of a grid.
        assertEquals("Shapes " + activity.getString(R.string.no_data_msg), message(activity));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Position 4 is the last shape saved, the fifth of five.
        assertPickOfflineKeepsShape(activity, 4);

        activity = open(ShapeBlurActivity.class, FirstActivity.EditMode.BLUR_3D);
        // A new screen still lists 5, so downloaded shapes outlive the activity that saved them.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerViewShape)).getAdapter().getItemCount());
        Bitmap saved = save(activity);
        assertSharp(saved, 180, 240);
        assertBlurred(saved.getPixel(20, 20));
    }

    @Test
    public void blackAndWhiteShapes() throws Exception {
        // The black-and-white screen is reached in BLUR_SHAPE mode, and the background outside the
        // shape is grey.
        Activity activity = open(ShapeBwActivity.class, FirstActivity.EditMode.BLUR_SHAPE);
        RecyclerView list = activity.findViewById(R.id.recyclerViewShape);
        assertEquals(3, list.getAdapter().getItemCount());
        Bitmap heart = shown(activity);
        assertSharp(heart, 180, 240);
        assertGrey(heart.getPixel(20, 20));
        list.findViewById(2).performClick();
        AppHost.idle(6);
        assertFalse(shown(activity).sameAs(heart));

        // The shape at index 1 of the offered two is saved. It becomes position 3 of 4, which is
        // the position picked offline below.
        assertEquals(2, download(activity, 1));
        assertEquals(4, list.getAdapter().getItemCount());
        Bitmap circle = shown(activity);
        assertSharp(circle, 180, 240);
        assertGrey(circle.getPixel(180, 400));
        assertPickOfflineKeepsShape(activity, 3);

        activity = open(ShapeBwActivity.class, FirstActivity.EditMode.BLUR_SHAPE);
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerViewShape)).getAdapter().getItemCount());
        // After the reopen, only the shape skipped at index 0 is still offered.
        assertEquals(1, download(activity, 0));
        Bitmap saved = save(activity);
        assertSharp(saved, 180, 240);
        assertGrey(saved.getPixel(20, 20));
    }

    @Test
    public void serverDownGivesMessageAndLocalShapesStillWork() throws Exception {
        // The server is down before either screen opens, so "more" can only answer with the
        // message.
        ContentServer.stop();
        for (Class<? extends Activity> cls : new Class[]{ShapeBlurActivity.class, ShapeBwActivity.class}) {
            Activity activity = open(cls, cls == ShapeBwActivity.class
                    ? FirstActivity.EditMode.BLUR_SHAPE : FirstActivity.EditMode.BLUR_3D);
            activity.findViewById(R.id.moreShapeView).performClick();
            assertEquals("Shapes " + activity.getString(R.string.no_data_msg), message(activity));
            answer(DialogInterface.BUTTON_POSITIVE);
            Bitmap heart = shown(activity);
            ((RecyclerView) activity.findViewById(R.id.recyclerViewShape)).findViewById(2).performClick();
            AppHost.idle(6);
            Bitmap star = shown(activity);
            assertFalse(star.sameAs(heart));
            assertSharp(star, 180, 240);
        }
    }

    @Test
    public void recreatedScreensWorkAsTheFirst() throws Exception {
        for (Class<? extends Activity> cls : new Class[]{ShapeBlurActivity.class, ShapeBwActivity.class}) {
            open(cls, cls == ShapeBwActivity.class ? FirstActivity.EditMode.BLUR_SHAPE : FirstActivity.EditMode.BLUR_3D);
            // turned: the state saved, the screen made again from it
            AppHost.recreate(controller);
            AppHost.idle(6);
            Activity activity = controller.get();
            assertSharp(shown(activity), 180, 240);
            // The recreated screen still saves a picture whose shape centre is sharp.
            assertSharp(save(activity), 180, 240);
        }
    }

    /** A shape saved from the server, picked with the server gone: the shape shown stays. */
    private static void assertPickOfflineKeepsShape(Activity activity, int position) throws Exception {
        // The server stays down only for this pick and is started again at the end, so later
        // downloads in the same test can reach it.
        ContentServer.stop();
        Bitmap before = shown(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerViewShape);
        // Only laid-out item views can be found by id, so the list scrolls to the position first.
        list.scrollToPosition(position);
        AppHost.idle(1);
        list.findViewById(position).performClick();
        AppHost.idle(6);
        assertTrue(shown(activity).sameAs(before));
        ContentServer.start();
    }

    /** Opens the screen as FeatherActivity does after its save, with the mode and picture it leaves. */
    private Activity open(Class<? extends Activity> cls, FirstActivity.EditMode mode) throws Exception {
        // The screen reads this static mode while it is being built, so it must be set before
        // buildActivity.
        FirstActivity.launchMode = mode;
        // the feathered picture view drawn into a bitmap: here a sharp red and blue check
        photo = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int y = 0; y < 480; y += 16) {
            for (int x = 0; x < 360; x += 16) {
                paint.setColor((x + y) % 32 == 0 ? Color.RED : Color.BLUE);
                canvas.drawRect(x, y, x + 16, y + 16, paint);
            }
        }
        // The screen takes its picture from this static field, as it does after FeatherActivity.
        BitmapPreloader.featheredBitmap = photo;
        controller = Robolectric.buildActivity(cls).setup();
        AppHost.idle(8);
        return controller.get();
    }

    /** "More", then the offered shape at the index saved for offline use; gives the number offered. */
    private static int download(Activity activity, int index) throws Exception {
        activity.findViewById(R.id.moreShapeView).performClick();
        // Waits until the grid has more than index children, so getChildAt(index) below exists.
        until(() -> {
            RecyclerView shown = activity.findViewById(R.id.shapeRecyclerView);
            return shown != null && shown.getChildCount() > index;
        });
        RecyclerView grid = activity.findViewById(R.id.shapeRecyclerView);
        // The offered count is read before the click that saves one of them.
        int offered = grid.getAdapter().getItemCount();
        grid.getChildAt(index).performClick();
        // Confirms the save dialog that the tap on the offered shape opens.
        answer(DialogInterface.BUTTON_POSITIVE);
        AppHost.idle(8);
        return offered;
    }

    /** Save: the picture written, then (after the media scan) the viewer opened on it. */
    private static Bitmap save(Activity activity) throws Exception {
        activity.findViewById(R.id.imgSave).performClick();
        // A one-slot array, because the lambda can only assign into an effectively final variable.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ImageViewActivity.class.getName(), next[0].getComponent().getClassName());
        // The written file is read back from the path the viewer was started with.
        return BitmapFactory.decodeFile(next[0].getStringExtra("imgFilePath"));
    }

    private static String message(Activity activity) throws Exception {
        // Polls until the latest dialog is a showing AlertDialog before reading its message text.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        // The condition is checked once, then at most 100 more times with one idle round each. The
        // test fails if it is still unmet.
        for (int i = 0; i < 100 && !met; i++) {
            AppHost.idle(1);
            met = condition.call();
        }
        assertTrue(met);
    }

    /** The shape view as shown: the photo's size. */
    private static Bitmap shown(Activity activity) {
        View shape = ((ViewGroup) activity.findViewById(R.id.viewMotion)).getChildAt(0);
        // The bitmap is sized from the shape view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
        shape.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float... xy) {
        // The varargs are x, y pairs, one pair per finger, and the current uptime serves as the
        // event time.
        view.dispatchTouchEvent(AppHost.fingers(SystemClock.uptimeMillis(), action, xy));
    }

    /** The photo as it is around (x, y): its red and blue checks, in colour (the saved JPEG near). */
    private void assertSharp(Bitmap bitmap, int x, int y) {
        for (int dx = 0; dx < 32; dx += 16) {
            // Checks two neighbouring squares at their centres. For x = 180 and y = 240, 180 % 16
            // = 4, which gives checkX 184 and 200 with checkY 248. Those are one red and one blue
            // square.
            int checkX = x - x % 16 + 8 + dx, checkY = y - y % 16 + 8;
            int expected = photo.getPixel(checkX, checkY), actual = bitmap.getPixel(checkX, checkY);
            for (int shift = 0; shift < 24; shift += 8) {
                // Shifts 0, 8 and 16 compare blue, green and red, and alpha is skipped. A
                // tolerance of 40 per channel lets the saved JPEG pass.
                assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 40);
            }
        }
    }

    /** Red and blue mixed. */
    private static void assertBlurred(int pixel) {
        // A pure red or blue square has 0 in the other channel, so both channels above 60 means
        // the two colours mixed.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 60 && Color.blue(pixel) > 60);
    }

    private static void assertGrey(int pixel) {
        // The channels lie within 12 of each other, and red above 20 rules out black.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.blue(pixel)) < 12
                && Math.abs(Color.red(pixel) - Color.green(pixel)) < 12 && Color.red(pixel) > 20);
    }
}
