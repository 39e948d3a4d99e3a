/*
 * Copies a bitmap into a new ARGB_8888 bitmap, remapping each color channel through a per-channel
 * table when one is set, and recycles the input once the copy exists.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;

public class ColorizeFilter {
    private int[][] colorTable;

    public final Bitmap applyColorTable(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        System.currentTimeMillis();
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[index];
                if (this.colorTable != null) {
                    // Map red, green and blue through their own lookup table, keeping alpha
                    int blue = this.colorTable[2][pixel & 0xff];
                    // For 0x80FF4020, alpha 0x80 is kept while 0xFF, 0x40 and 0x20 index the red,
                    // green and blue tables; table values must fit in one byte.
                    int alphaRed = ~0xffffff & pixel | this.colorTable[0][pixel >> 16 & 0xff] << 16;
                    pixel = this.colorTable[1][pixel >> 8 & 0xff] << 8 | alphaRed | blue;
                }
                pixels[index] = pixel;
                index++;
            }
        }
        // Cleared after each run, so a later call copies pixels unchanged unless the table is
        // assigned again.
        this.colorTable = null;
        Bitmap colored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // If allocation yields null, the input comes back unmapped and not recycled; otherwise
        // callers must not touch the input after this call.
        if (colored == null) {
            return bitmap;
        }
        colored.setPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        System.gc();
        return colored;
    }
}
