package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class FrameStyleFour extends BaseFrameFilter {
    private final Activity activity;

    public FrameStyleFour(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public Bitmap applyFrame(Bitmap bitmap) {
        Bitmap pencilBitmap = BitmapUtils.scaleDown(bitmap, 1.0);
        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(70);

        // Apply threshold to image
        Bitmap darkLayer = thresholdFilter.applyThreshold(pencilBitmap);



        // Apply textures to dark layer
        int darkTexture = TextureLoader.pickBySize(darkLayer, R.drawable.texture_03, R.drawable.texture_03);
        BitmapUtils.drawResourceCover(activity,darkLayer, darkTexture, PorterDuff.Mode.SCREEN);


        // Create a medium light version
        thresholdFilter.setThreshold(140);
        Bitmap mediumLayer = thresholdFilter.applyThreshold(pencilBitmap);

        // Draw medium texture on black layer
        int mediumTexture = TextureLoader.pickBySize(mediumLayer, R.drawable.texture_05, R.drawable.texture_05);
        BitmapUtils.drawResourceCover(activity,mediumLayer, mediumTexture, PorterDuff.Mode.SCREEN);

        // Draw white layer atop the black layer
        BitmapUtils.blendBitmaps(darkLayer, mediumLayer, PorterDuff.Mode.DARKEN);

        darkLayer.recycle();

        Bitmap lineBitmap = TempFileLoader.loadTempImage(activity,TextureLoader.primaryNames.get(6));
        if (lineBitmap == null) {
            // Draw lines
            OutlineFilter edgeFilter = new OutlineFilter();
            edgeFilter.setStrength(6);

            lineBitmap = edgeFilter.applySketch(bitmap);

            // Colorize outline
            ColorizeFilter colorizeFilter = new ColorizeFilter();
            lineBitmap = colorizeFilter.applyColorTable(lineBitmap);

            // Apply lines to pencil image
            BitmapUtils.blendBitmaps(lineBitmap, mediumLayer, PorterDuff.Mode.MULTIPLY);
            lineBitmap.recycle();   // Release resources
            System.gc();
        } else {
            // Colorize the line bitmap
            ColorizeFilter colorizeFilter = new ColorizeFilter();
            lineBitmap = colorizeFilter.applyColorTable(lineBitmap);


            // Apply the line image to pencil image
            BitmapUtils.blendBitmaps(lineBitmap, mediumLayer, PorterDuff.Mode.MULTIPLY);


            // Release resources
            lineBitmap.recycle();
            System.gc();
        }

        // Return the mask for the pencil frame
        return mediumLayer;
    }
}
