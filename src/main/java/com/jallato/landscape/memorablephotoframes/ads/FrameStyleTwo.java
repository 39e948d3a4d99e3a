package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class FrameStyleTwo extends BaseFrameFilter {
    private final Activity activity;

    public FrameStyleTwo(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public Bitmap applyFrame(Bitmap bitmap) {
        Bitmap recessBitmap = BitmapUtils.scale(bitmap, 1.0);

        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(80);

        // Apply threshold to image
        Bitmap darkLayer = thresholdFilter.applyThreshold(recessBitmap);

        // Apply textures to dark layer
        Bitmap darkTexture = TextureLoader.loadTexture(darkLayer, R.drawable.texture_07, R.drawable.texture_07);
        BitmapUtils.blendTexture(activity,darkLayer, darkTexture, PorterDuff.Mode.SCREEN);

        // Create a medium-dark version
        thresholdFilter.setThreshold(120);

        Bitmap mediumLayer = thresholdFilter.applyThreshold(recessBitmap);

        // Draw medium texture on black layer
        Bitmap mediumTexture = TextureLoader.loadTexture(mediumLayer, R.drawable.texture_08, R.drawable.texture_08);
        BitmapUtils.blendTexture(activity,mediumLayer, mediumTexture, PorterDuff.Mode.SCREEN);

        // Draw white layer atop the black layer
        BitmapUtils.blend(darkLayer, mediumLayer, PorterDuff.Mode.DARKEN);

        // Release resources
        if (!darkLayer.isRecycled()) {
            darkLayer.recycle();
            System.gc();
        }

        thresholdFilter.setThreshold(40);

        // Create mask
        Bitmap mainMask = thresholdFilter.applyThreshold(recessBitmap);

        // Put texture on main mask
        Bitmap vintageTexture = TextureLoader.loadTexture(mainMask, R.drawable.texture_01, R.drawable.texture_01);
        BitmapUtils.blendTexture(activity,mainMask, vintageTexture, PorterDuff.Mode.SCREEN);

        // Boost brightness
        BitmapUtils.adjustBrightness(mainMask, 50f);

        BitmapUtils.blend(mediumLayer, mainMask, PorterDuff.Mode.MULTIPLY);

        // Release resources
        if (!mediumLayer.isRecycled()){
            mediumLayer.recycle();
            System.gc();
        }
        // No result when the line image was already created
        Bitmap lineBitmap = TempFileLoader.loadTempImage(activity,TextureLoader.frameLineNames.get(2));
        if (lineBitmap != null) {
            return null;
        }

        EdgeFilter edgeFilter = new EdgeFilter();
        lineBitmap = edgeFilter.applyEdgeFilter(bitmap);  // Create outline

        ColorizeFilter colorizeFilter = new ColorizeFilter();
        lineBitmap = colorizeFilter.colorize(lineBitmap); // Colorize outline

        // Apply lines to image
        BitmapUtils.blend(lineBitmap, mainMask, PorterDuff.Mode.MULTIPLY);

        // Add symmetry
        recessBitmap = BitmapUtils.applySymmetry(recessBitmap, 90);

        // Draw main mask above recess frame
        BitmapUtils.blend(mainMask, recessBitmap, PorterDuff.Mode.SCREEN);

        // Release resources
        if (!mainMask.isRecycled()){
            mainMask.recycle();
            System.gc();
        }

        System.gc();

        return recessBitmap;

    }
}
