/*
 * Builds an outline image from a bitmap. applyEdgeFilter turns the pixels into inverted gray, then
 * folds each pixel's neighbourhood through BlendUtils.blendColors into a second array, which
 * becomes a new ARGB_8888 bitmap; the input bitmap is only read. The radius set through setRadius
 * decides how many columns to the left the neighbourhood reaches.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;
import android.graphics.Color;

public class EdgeFilter {
    private int radius = 2;

    public final Bitmap applyEdgeFilter(Bitmap bitmap) {
        long time = System.currentTimeMillis();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Inverted grayscale
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pos = y * width + x;
                // The weights 77, 151 and 28 add up to 256, so shifting right by 8 gives a
                // weighted average in 0..255; for example (100, 150, 200) gives 35950 >> 8 = 140,
                // inverted to 115.
                int gray = (Color.red(pixels[pos]) * 77 + Color.green(pixels[pos]) * 151 + Color.blue(pixels[pos]) * 28) >> 8;
                gray = 255 - gray;
                pixels[pos] = Color.rgb(gray, gray, gray);
            }
        }

        // Initialize new pixels array
        int[] newPixels = new int[width * height];

        int radius = this.radius;

        time = System.currentTimeMillis();

        int currentPixel = 0;

        // Combine each pixel with its neighbours: one row up and down, up to radius columns to the left
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // -1 is the all-ones int and is the first value passed to blendColors; a pixel
                // whose window is empty, as with a negative radius, keeps it.
                int max = -1;

                for (int boxY = -1; boxY <= 1; boxY++){
                    int yStart = y + boxY;
                    if (yStart >= 0 && yStart < height) {
                        // yStart becomes the row offset into the flat array, so xStart + yStart
                        // indexes pixel (xStart, row). With radius 2 the window holds up to 3 rows
                        // by 3 columns, fewer at the image edges.
                        yStart *= width;

                        for (int boxX = -radius; boxX <= 0; boxX++){
                            int xStart = x + boxX;
                            if (xStart >= 0 && xStart < width) {
                                max = BlendUtils.blendColors(max, pixels[xStart + yStart]);
                            }
                        }
                    }
                }

                newPixels[currentPixel] = max;
                currentPixel++;
            }
        }


        // Get the original pixels again and turn them gray
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        toGrayscale(pixels, width, height);

        // Blend the two images
        BlendUtils.blendArrays(pixels, newPixels, width, height);


        // Create new bitmap and set pixels
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBitmap.setPixels(newPixels, 0, width, 0, 0, width, height);

        System.gc();
        return newBitmap;
    }

    private static void toGrayscale(int[] pixels, int width, int height) {
        for (int y = 0; y < height; y++){
            for (int x = 0; x < width; x++){
                int pos = y * width + x;
                int gray = (Color.red(pixels[pos]) * 77 + Color.green(pixels[pos]) * 151 + Color.blue(pixels[pos]) * 28) >> 8;
                // Create grayscale pixel
                pixels[pos] = Color.rgb(gray, gray, gray);
            }
        }
    }


    public final void setRadius (int radius){
        this.radius = radius;
    }

}
