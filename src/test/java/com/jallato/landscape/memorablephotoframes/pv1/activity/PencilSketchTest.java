/*
 * Tests the pencil-sketch screens under Robolectric on a generated photo. setUp writes an 800x600
 * JPEG, a black-to-orange gradient with a light blue circle in the middle, and hands its folder to
 * AppHost.addPhotos. open() passes a photo URI through the static FileHelper.photoUri and waits
 * for the crop view to load. apply() taps apply, answers any activity it starts with RESULT_OK and
 * waits for the drawing hand's layout. Tests then check crop ratios, the styles' pixels, saving,
 * sharing, home and the quit dialog.
 */
package com.jallato.landscape.memorablephotoframes.pv1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jallato.landscape.memorablephotoframes.AppHost;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PencilSketchTest {

    /**
     * Holds java.vm.name as read before each test, so that tearDown can put that value back.
     */
    private String vm;

    @Before
    public void setUp() throws Exception {
        vm = System.getProperty("java.vm.name");
        AppHost.prepare();
        // A photo with dark and light parts, so that the styles' thresholds and textures show.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Sketch");
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Clamped from black at x=0 to orange at x=800, so brightness rises with x alone.
        paint.setShader(new LinearGradient(0, 0, 800, 0, Color.BLACK, Color.rgb(255, 183, 77), Shader.TileMode.CLAMP));
        canvas.drawPaint(paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(79, 195, 247));
        // The circle covers x 200 to 600 and y 100 to 500, so the centre is blue and the top rows
        // show only the gradient.
        canvas.drawCircle(400, 300, 200, paint);
        try (OutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            // Quality 90 is lossy, so the pixels read back differ slightly from those drawn.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppHost.addPhotos(dir.getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.setProperty("java.vm.name", vm);
    }

    // Opens the sketch screen as PicsSelectActivity does for a photo picked in pencil-sketch mode.
    private static PencilSketchActivity open() throws Exception {
        // The tests expect the photo at DCIM/Sketch/photo.jpg in external storage after setUp.
        return open(Uri.parse("file://" + new File(Environment.getExternalStorageDirectory(), "DCIM/Sketch/photo.jpg")));
    }

    private static PencilSketchActivity open(Uri photo) throws Exception {
        // The screen receives the photo only through this static field; the intent carries no URI.
        FileHelper.photoUri = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PencilSketchActivity.class);
        intent.putExtra("isFromMain", true);
        intent.putExtra("tool_title", new String[]{"CROP"});
        PencilSketchActivity activity = Robolectric.buildActivity(PencilSketchActivity.class, intent).setup().get();
        CropImageView crop = activity.findViewById(R.id.pic_CropImageView);
        // Waits up to 100 idle steps for the crop image and returns whether or not it arrived.
        for (int wait = 0; wait < 100 && crop.getDrawable() == null; wait++) {
            AppHost.idle(1);
        }
        return activity;
    }

    // Apply: the crop (after the house ad, when one is shown) becomes the sketch the hand draws.
    private static ViewGroup apply(PencilSketchActivity activity) throws Exception {
        activity.findViewById(R.id.pic_apply_layout).performClick();
        AppHost.idle(1);
        // Any activity started here is answered with RESULT_OK so that the flow goes on; when none
        // started, nothing is done.
        Intent ad = shadowOf(activity).getNextStartedActivity();
        if (ad != null) {
            shadowOf(activity).receiveResult(ad, Activity.RESULT_OK, null);
        }
        ViewGroup container = activity.findViewById(R.id.viewContainer);
        // Waits for a laid-out first child, because callers size a bitmap from its width and
        // height and a zero size cannot make a bitmap.
        for (int wait = 0; wait < 100 && (container.getChildCount() == 0 || container.getChildAt(0).getWidth() == 0); wait++) {
            AppHost.idle(1);
        }
        return container;
    }

    private static Bitmap shown(Activity activity) {
        // Tests compare the returned Bitmap by reference to notice when the screen sets a new
        // image.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_image_maker)).getDrawable()).getBitmap();
    }

    @Test
    public void cameraNamedPhotoAndNoPhoto() throws Exception {
        // A camera's file name, extension in capitals: the photo shows for the crop.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Sketch/photo.jpg");
        // Capitals in the extension check that a camera-style name still loads.
        File camera = new File(photo.getParent(), "IMG_0001.JPG");
        assertTrue(photo.renameTo(camera));
        assertNotNull(shown(open(Uri.fromFile(camera))));
        // No photo handed over (the app's process made anew): the screen still ends its loading.
        FileHelper.photoUri = null;
        Robolectric.buildActivity(PencilSketchActivity.class, new Intent().putExtra("tool_title", new String[]{"CROP"})).setup();
        AppHost.idle(5);
        // Five idle steps must be enough for the loading dialog to close.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cropRatiosAndSketchStyles() throws Exception {
        PencilSketchActivity activity = open();
        CropImageView crop = activity.findViewById(R.id.pic_CropImageView);
        assertEquals(View.VISIBLE, crop.getVisibility());
        // The full loaded photo sets the expected ratio for position 0, the custom entry.
        Bitmap photo = crop.getCroppedImage();

        // Every ratio of the list gives a crop window of that ratio ("custom": the whole photo).
        RecyclerView ratios = activity.findViewById(R.id.recyclerViewCrop);
        for (int i = 0; i < ratios.getAdapter().getItemCount(); i++) {
            // Scrolling binds position i, since findViewHolderForAdapterPosition returns null for
            // an unbound position.
            ratios.scrollToPosition(i);
            AppHost.idle(1);
            Button button = ratios.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_crop);
            button.performClick();
            // A label such as 16:9 gives 16/9 = 1.778, and an 800x600 photo gives 1.333 for
            // custom.
            String[] label = button.getText().toString().split(":");
            Bitmap cropped = crop.getCroppedImage();
            float ratio = i == 0 ? (float) photo.getWidth() / photo.getHeight() : Float.parseFloat(label[0]) / Float.parseFloat(label[1]);
            assertEquals(button.getText().toString(), ratio, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
        }

        // The last ratio, 16:9, is applied; the hand draws the sketch until it is whole.
        ViewGroup container = apply(activity);
        View hand = container.getChildAt(0);
        // Each frame draws the hand off-screen and advances the main looper 20 ms, so 1000 frames
        // allow 20 s of animation before the container must hide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(hand.getWidth(), hand.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 1000 && container.getVisibility() == View.VISIBLE; frame++) {
            hand.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(View.INVISIBLE, container.getVisibility());

        // The four styles and the border: each a sketch of the cropped photo, in its own way.
        ViewGroup effects = activity.findViewById(R.id.effect_gallery);
        List<Bitmap> sketches = new ArrayList<>();
        // The first five children of effect_gallery are the four styles and the border, each
        // clicked through its own first child.
        for (int i = 0; i < 5; i++) {
            Bitmap before = shown(activity);
            ((ViewGroup) effects.getChildAt(i)).getChildAt(0).performClick();
            // Waits up to 200 idle steps for a different Bitmap object than the one shown before
            // the click.
            for (int wait = 0; wait < 200 && shown(activity) == before; wait++) {
                AppHost.idle(1);
            }
            Bitmap sketch = shown(activity);
            assertEquals(16f / 9, (float) sketch.getWidth() / sketch.getHeight(), 0.02f);
            // Dark on the photo's dark side, white on its light side and in the light circle.
            int h = sketch.getHeight();
            // x=1 is the black end of the gradient.
            assertTrue(Color.red(sketch.getPixel(1, h / 2)) < 100);
            // OR-ing 0x030303 raises each colour channel from 252 up to 255: 253 (0xFD) becomes
            // 0xFF, but 251 (0xFB) stays and fails the match. Alpha must already be 255.
            assertEquals(Color.WHITE, sketch.getPixel(sketch.getWidth() - 1, h / 2) | 0x030303);
            assertEquals(Color.WHITE, sketch.getPixel(sketch.getWidth() / 2, h / 2) | 0x030303);
            // Along the top, the orange is light by its luminance from 70% on (80% for the pencil).
            assertEquals(Color.WHITE, sketch.getPixel(sketch.getWidth() * (i == 3 ? 8 : 7) / 10, 2) | 0x030303);
            // The pencil's line is faint where the circle's blue meets an orange nearly as light.
            for (int x = sketch.getWidth() * 3 / 4 - 8; i == 3 && x <= sketch.getWidth() * 3 / 4 + 8; x++) {
                assertTrue(x + ": " + Color.red(sketch.getPixel(x, h / 2)), Color.red(sketch.getPixel(x, h / 2)) > 220);
            }
            sketches.add(sketch);
        }
        // "paint 1" and "paint 3" (FrameStyleTwo and FrameStyleOne) are the same code.
        assertTrue(sketches.get(0).sameAs(sketches.get(2)));
        // Every pair of the others must differ; index 2 is left out because it equals index 0.
        int[][] differ = {{0, 1}, {0, 3}, {0, 4}, {1, 3}, {1, 4}, {3, 4}};
        for (int[] pair : differ) {
            assertFalse(sketches.get(pair[0]).sameAs(sketches.get(pair[1])));
        }
    }

    @Test
    public void saveSharesGoesHomeAndQuitAsks() throws Exception {
        PencilSketchActivity activity = open();
        // Taken before apply; the saved sketch must keep this width.
        Bitmap photo = shown(activity);
        apply(activity);

        // Done: the sketch is written, scanned, and shown on the next screen.
        activity.findViewById(R.id.pic_done_layout).performClick();
        AppHost.idle(1);
        Intent scan = null;
        // Keeps the last media-scanner broadcast; the path of its data URI is where the sketch was
        // written.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) scan = broadcast;
        }
        assertNotNull(scan);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavePencilSketchActivity.class.getName(), next.getComponent().getClassName());
        SavePencilSketchActivity save = Robolectric.buildActivity(SavePencilSketchActivity.class, next).setup().get();
        Bitmap sketch = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.final_img)).getDrawable()).getBitmap();
        assertEquals(photo.getWidth(), sketch.getWidth());
        assertFalse(sketch.sameAs(photo));
        // The written file must match the shown sketch in size, and in red within 8 at one eighth
        // of the width on the middle row.
        Bitmap written = BitmapFactory.decodeFile(scan.getData().getPath());
        assertEquals(sketch.getWidth(), written.getWidth());
        assertEquals(sketch.getHeight(), written.getHeight());
        int x = sketch.getWidth() / 2, y = sketch.getHeight() / 2;
        assertEquals(Color.red(sketch.getPixel(x / 4, y)), Color.red(written.getPixel(x / 4, y)), 8);

        // Share sends the written file; home opens the home screen.
        save.findViewById(R.id.imgShare).performClick();
        // Share starts a chooser wrapping an ACTION_SEND whose stream must be the scanned file's
        // URI.
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(scan.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        save.findViewById(R.id.home).performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        assertTrue(save.isFinishing());

        // Quitting the sketch screen asks first.
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1);
        assertTrue(activity.isFinishing());
    }
}
