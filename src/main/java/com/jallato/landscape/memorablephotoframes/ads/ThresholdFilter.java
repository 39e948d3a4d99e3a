/*
 * Converts a bitmap to pure black and white by comparing each pixel's weighted gray against a
 * threshold, writing the result into a new ARGB_8888 bitmap and leaving the input unchanged.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;
import android.graphics.Color;

class ThresholdFilter {
    private int threshold = 104;      // Value from 0 to 255

    final void setThreshold(int threshold){
        this.threshold = threshold;
    }

    final Bitmap applyThreshold(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                int position = y * width + x;

                int colorVal = Color.red(pixels[position]) * 77 + Color.green(pixels[position]) * 151 + Color.blue(pixels[position]) * 28;
                colorVal = colorVal >> 8;

                // Only gray strictly above the threshold turns white; pure red (255, 0, 0) gives
                // 19635 >> 8 = 76, so it is black at the default 104 but white at 70.
                if (colorVal > threshold){
                    colorVal = 255;
                } else {
                    colorVal = 0;
                }

                // Create black or white pixel
                pixels[position] = Color.rgb(colorVal, colorVal, colorVal);
            }
        }

        /* Save the pixel info to a bitmap, colored black or white.*/

        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ret.setPixels(pixels, 0, width, 0, 0, width, height);

        System.gc();

        return ret;
    }
}
