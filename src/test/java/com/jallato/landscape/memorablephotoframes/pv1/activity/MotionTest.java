/*
 * Exercises the motion screens under Robolectric. motionCamera grants the camera permission, feeds
 * a synthetic preview frame, steps through the modes and the timer, then saves a still JPEG and a
 * recorded GIF. motionPhoto animates a MediaStore photo into a GIF. Each saved file reaches
 * MotionSaveActivity through the gifPath extra of the intent that started() polls for. frames()
 * walks a GIF's block layout so that tests can count and compare its image blocks.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.jallato.landscape.memorablephotoframes.AppHost;
import com.jallato.landscape.memorablephotoframes.pv1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The motion camera and the motion photo to their GIF or JPEG, then the save screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MotionTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // motionPhoto reads the first image row of MediaStore, so that row must exist after this
        // call.
        AppHost.addPhotos(null);
        // The device has a back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void motionCamera() throws Exception {
        ActivityController<MotionCameraActivity> controller = Robolectric.buildActivity(MotionCameraActivity.class).setup();
        MotionCameraActivity camera = controller.get();
        // No camera permission yet: the screen asks for it, and the user grants it in the
        // system's dialog, which pauses the screen until the answer is back.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // The grant then arrives while the screen is paused, so the camera it opens must survive
        // the resume below.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow never answers the request by itself, so request code 2 and result 0
        // (PERMISSION_GRANTED) are delivered by hand.
        camera.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // Kept so that after resume the test can prove the same Camera is still held and was not
        // released.
        Camera opened = ReflectionHelpers.getField(camera, "camera");
        controller.resume();
        assertTrue(opened == ReflectionHelpers.getField(camera, "camera") && !shadowOf(opened).isReleased());
        // The device's camera (Robolectric's, as the screen opened it) delivers a reddish NV21 preview frame.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // A 640x480 NV21 frame. The first 640*480 bytes are luma, a horizontal ramp where column
        // 300 gets 100. The rest interleaves V=200 and U=90, which gives a red cast.
        for (int i = 0; i < nv21.length; i++) nv21[i] = (byte) (i < 640 * 480 ? i % 640 / 3 : i % 2 == 0 ? 200 : 90);
        shadowOf((Camera) ReflectionHelpers.getField(camera, "camera")).invokePreviewCallback(nv21);
        AppHost.idle(3);
        assertNotNull(((ImageView) camera.findViewById(R.id.gpu)).getDrawable());

        TextView name = camera.findViewById(R.id.animName);
        assertEquals("Square Animation", name.getText().toString());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            camera.findViewById(i < 2 ? R.id.next : R.id.back).performClick();
            AppHost.idle(1);
            shown[i] = name.getText().toString();
        }
        // Two taps on next and one on back, so back returns to the previous mode's name.
        assertArrayEquals(new String[]{"Spiral Animation", "Square", "Spiral Animation"}, shown);
        TextView sec = camera.findViewById(R.id.sec);
        // Each tap advances the countdown one choice, and after 10s it wraps back to 0s.
        for (String choice : new String[]{"3s", "5s", "10s", "0s"}) {
            camera.findViewById(R.id.timer_lay).performClick();
            assertEquals(choice, sec.getText().toString());
        }

        // A still mode saves a JPEG of the preview; the first tap asks for the storage permission.
        camera.findViewById(R.id.next).performClick();
        // Next from Spiral Animation lands on Square, a still mode; Capture is found by its text
        // and reused for later taps.
        View capture = byText(camera, "Capture");
        // Clearing here and again after the first tap, which only asks for storage, leaves
        // started() with just the save's intent.
        shadowOf(camera).clearNextStartedActivities();
        capture.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(camera).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        capture.performClick();
        Intent saved = started(camera);
        String jpg = saved.getStringExtra("gifPath");
        Bitmap photo = BitmapFactory.decodeFile(jpg);
        assertTrue(jpg, jpg.endsWith(".jpg") && Color.red(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)) > 150);
        MotionSaveActivity save = Robolectric.buildActivity(MotionSaveActivity.class, saved).setup().get();
        AppHost.idle(3);
        assertTrue(((ImageView) save.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);

        // A moving mode, after a 3 s countdown, records frames into an animated GIF.
        camera.findViewById(R.id.back).performClick();
        camera.findViewById(R.id.timer).performClick();
        capture.performClick();
        // The countdown is still running after 15 steps, so the name label shows 1s to 3s and
        // nothing has started yet.
        AppHost.idle(15);
        assertTrue(name.getText().toString().matches("[1-3]s"));
        assertNull(shadowOf(camera).getNextStartedActivity());
        String gif = started(camera).getStringExtra("gifPath");
        // The recording must yield exactly 10 image blocks.
        assertTrue(gif, gif.endsWith(".gif") && frames(new File(gif)).size() == 10);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void permissionsAskedAgainAfterADenial() throws Exception {
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        MotionCameraActivity camera = Robolectric.buildActivity(MotionCameraActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        byText(camera, "Capture").performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void motionPhoto() throws Exception {
        String photo;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null)) {
            cursor.moveToFirst();
            photo = cursor.getString(0);
        }
        // As PicsSelectActivity starts it in the motion mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotionPhotoActivity.class).putExtra("imgUrl", photo);
        MotionPhotoActivity activity = Robolectric.buildActivity(MotionPhotoActivity.class, intent).setup().get();
        AppHost.idle(3);
        // An id of 0 picks the Reset button by its text instead of by id; one idle step follows
        // each tap.
        for (int id : new int[]{R.id.circle, R.id.oval, R.id.img_triangle, R.id.bricks, R.id.img_rect, 0, R.id.heart}) {
            (id != 0 ? activity.findViewById(id) : byText(activity, "Reset")).performClick();
            AppHost.idle(1);
        }
        activity.findViewById(R.id.save).performClick();
        Intent saved = started(activity);
        String gif = saved.getStringExtra("gifPath");
        List<ByteBuffer> frames = frames(new File(gif));
        // ByteBuffer equality compares contents, so the set keeps only distinct frames; more than
        // 5 of them shows that the frames really change.
        assertTrue(gif + " " + frames.size(), new HashSet<>(frames).size() > 5);

        MotionSaveActivity save = Robolectric.buildActivity(MotionSaveActivity.class, saved).setup().get();
        AppHost.idle(3);
        // The frame count the GifDrawable decodes must match the image blocks counted by frames().
        assertEquals(frames.size(), ((GifDrawable) ((ImageView) save.findViewById(R.id.img)).getDrawable()).getFrameCount());
        save.findViewById(R.id.share).performClick();
        // The chooser's wrapped intent must carry the GIF's file URI.
        Intent share = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(gif)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        save.findViewById(R.id.home).performClick();
        Intent home = shadowOf(save).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(save.isFinishing());
    }

    private static View byText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches text or content description across the whole window and returns the first view;
        // with no match, views.get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.get(0);
    }

    /**
     * Polls up to 100 times, idling one step between tries, and returns null when no activity
     * starts.
     */
    private static Intent started(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            AppHost.idle(1);
        }
        return null;
    }

    /** The image blocks of a GIF (descriptor, colour table, data), read by its block structure. */
    private static List<ByteBuffer> frames(File gif) throws Exception {
        byte[] b = Files.readAllBytes(gif.toPath());
        List<ByteBuffer> frames = new ArrayList<>();
        // Skips the 6-byte header and the 7-byte screen descriptor. When bit 0x80 of byte 10 is
        // set, it also skips a global colour table of 3 << (n+1) bytes for its low bits n; n=7
        // gives 768.
        int i = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0);
        while (b[i] != 0x3b) {
            int start = i;
            // 0x2c opens an image descriptor: 10 bytes plus the LZW code-size byte make 11, then
            // an optional local colour table sized like the global one.
            if (b[i] == 0x2c) {
                i += 11 + ((b[i + 9] & 0x80) != 0 ? 3 << ((b[i + 9] & 7) + 1) : 0);
            } else {
                // Any other block is skipped as an extension: introducer and label, then its
                // sub-blocks.
                i += 2;
            }
            while (b[i] != 0) i += (b[i] & 0xff) + 1;
            // ++i takes in the terminator, so each frame spans from descriptor to terminator;
            // extensions are dropped.
            if (b[start] == 0x2c) frames.add(ByteBuffer.wrap(b, start, ++i - start).slice());
            else i++;
        }
        return frames;
    }
}
