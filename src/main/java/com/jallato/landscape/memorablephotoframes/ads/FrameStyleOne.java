package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class FrameStyleOne extends BaseFrameFilter {

    private final Activity activity;

    public FrameStyleOne(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public Bitmap applyFrame(Bitmap bitmap) {
        Bitmap symmetryBitmap = BitmapUtils.scaleDown(bitmap, 1.0);

        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(80);

        // Apply threshold to image
        Bitmap darkLayer = thresholdFilter.applyThreshold(symmetryBitmap);

        // Apply textures to dark layer
        int darkTexture = TextureLoader.pickBySize(darkLayer, R.drawable.texture_07, R.drawable.texture_07);
        BitmapUtils.drawResourceCover(activity,darkLayer, darkTexture, PorterDuff.Mode.SCREEN);

        // Create a medium-dark version
        thresholdFilter.setThreshold(120);

        Bitmap mediumLayer = thresholdFilter.applyThreshold(symmetryBitmap);

        // Draw medium texture on black layer
        int mediumTexture = TextureLoader.pickBySize(mediumLayer, R.drawable.texture_08, R.drawable.texture_08);
        BitmapUtils.drawResourceCover(activity,mediumLayer, mediumTexture, PorterDuff.Mode.SCREEN);

        // Draw white layer atop the black layer
        BitmapUtils.blendBitmaps(darkLayer, mediumLayer, PorterDuff.Mode.DARKEN);

        // Release resources
        if (!darkLayer.isRecycled()) {
            darkLayer.recycle();
            System.gc();
        }

        thresholdFilter.setThreshold(40);

        // Create mask
        Bitmap mainMask = thresholdFilter.applyThreshold(symmetryBitmap);

        // Put texture on main mask
        int vintageTexture = TextureLoader.pickBySize(mainMask, R.drawable.texture_01, R.drawable.texture_01);
        BitmapUtils.drawResourceCover(activity,mainMask, vintageTexture, PorterDuff.Mode.SCREEN);

        // Boost brightness
        BitmapUtils.fillWithAlpha(mainMask, 50f);

        BitmapUtils.blendBitmaps(mediumLayer, mainMask, PorterDuff.Mode.MULTIPLY);

        // Release resources
        if (!mediumLayer.isRecycled()){
            mediumLayer.recycle();
            System.gc();
        }

        // Use the cached line image if there is one, else create the outline
        Bitmap lineBitmap = TempFileLoader.loadTempImage(activity,TextureLoader.secondaryNames.get(2));
        if (lineBitmap == null) {
            EdgeFilter edgeFilter = new EdgeFilter();
            lineBitmap = edgeFilter.applyEdgeFilter(bitmap);  // Create outline
        }

        ColorizeFilter colorizeFilter = new ColorizeFilter();
        lineBitmap = colorizeFilter.applyColorTable(lineBitmap); // Colorize outline

        // Apply lines to image
        BitmapUtils.blendBitmaps(lineBitmap, mainMask, PorterDuff.Mode.MULTIPLY);

        // Add symmetry
        symmetryBitmap = BitmapUtils.adjustSaturation(symmetryBitmap, 90);

        // Draw main mask above symmetry frame
        BitmapUtils.blendBitmaps(mainMask, symmetryBitmap, PorterDuff.Mode.SCREEN);

        // Release resources
        if (!mainMask.isRecycled()){
            mainMask.recycle();
            System.gc();
        }

        System.gc();

        return symmetryBitmap;
    }
}
