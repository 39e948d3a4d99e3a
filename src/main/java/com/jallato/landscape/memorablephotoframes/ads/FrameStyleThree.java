package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class FrameStyleThree extends BaseFrameFilter {

    private final Activity activity;

    public FrameStyleThree(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public Bitmap applyFrame(Bitmap bitmap) {
        Bitmap recessBitmap = BitmapUtils.scaleDown(bitmap, 1.0);

        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(80);

        // Apply threshold to image
        Bitmap darkLayer = thresholdFilter.applyThreshold(recessBitmap);

        // Apply textures to dark layer
        int darkTexture = TextureLoader.pickBySize(darkLayer, R.drawable.texture_06, R.drawable.texture_06);
        BitmapUtils.drawResourceCover(activity, darkLayer, darkTexture, PorterDuff.Mode.SCREEN);

        // Create a medium-dark version
        thresholdFilter.setThreshold(120);

        Bitmap mediumLayer = thresholdFilter.applyThreshold(recessBitmap);

        // Draw medium texture on black layer
        int mediumTexture = TextureLoader.pickBySize(mediumLayer, R.drawable.texture_05, R.drawable.texture_05);
        BitmapUtils.drawResourceCover(activity, mediumLayer, mediumTexture, PorterDuff.Mode.SCREEN);

        // Draw white layer atop the black layer
        BitmapUtils.blendBitmaps(darkLayer, mediumLayer, PorterDuff.Mode.DARKEN);

        // Release resources
        if (!darkLayer.isRecycled()) {
            darkLayer.recycle();
            System.gc();
        }

        thresholdFilter.setThreshold(40);


        // Create mask
        Bitmap mainMask = thresholdFilter.applyThreshold(recessBitmap);

        // Put texture on main mask
        int vintageTexture = TextureLoader.pickBySize(mainMask, R.drawable.texture_01, R.drawable.texture_01);
        BitmapUtils.drawResourceCover(activity, mainMask, vintageTexture, PorterDuff.Mode.SCREEN);

        // Boost brightness
        BitmapUtils.fillWithAlpha(mainMask, 50f);

        // Apply main mask above the dark layer
        BitmapUtils.blendBitmaps(mediumLayer, mainMask, PorterDuff.Mode.MULTIPLY);

        mediumLayer.recycle();      // Release resources

        // Use the cached line image if there is one, else create the lines
        Bitmap lineBitmap = TempFileLoader.loadTempImage(activity,TextureLoader.secondaryNames.get(2));
        if (lineBitmap == null){
            Bitmap colorizedMainMask;

            // Colorize above main mask
            ColorizeFilter colorizeFilter = new ColorizeFilter();

            EdgeFilter outlineFilter = new EdgeFilter();
            outlineFilter.setRadius(2);

            colorizedMainMask = colorizeFilter.applyColorTable(outlineFilter.applyEdgeFilter(bitmap));


            BitmapUtils.blendBitmaps(colorizedMainMask, mainMask, PorterDuff.Mode.MULTIPLY);


            colorizedMainMask.recycle();    // Release resources
            System.gc();
        } else {
            // Colorize the line bitmap
            ColorizeFilter colorizeFilter = new ColorizeFilter();

            lineBitmap = colorizeFilter.applyColorTable(lineBitmap);


            // Apply the line image to recess image
            BitmapUtils.blendBitmaps(lineBitmap, mainMask, PorterDuff.Mode.MULTIPLY);
            // Release resources
            lineBitmap.recycle();
            System.gc();
        }


        // Return the mask for the recess frame
        return mainMask;
    }
}
