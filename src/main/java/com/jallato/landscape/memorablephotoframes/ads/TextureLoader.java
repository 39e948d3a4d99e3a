/*
 * Holds two shared file-name maps and chooses between a small and a high value by bitmap size.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;

import java.util.HashMap;

class TextureLoader
{
  static final HashMap<Integer, String> primaryNames = new LineFileNames();

  static final HashMap<Integer, String> secondaryNames = new Line2FileNames();

    static int pickBySize( Bitmap bitmap, int small, int high )
    {
        // Compares the shorter side: a 640x480 bitmap returns small, since 480 is not above 480,
        // while 800x600 returns high.
        return Math.min( bitmap.getWidth(), bitmap.getHeight() ) > 480 ? high : small;
    }
}
