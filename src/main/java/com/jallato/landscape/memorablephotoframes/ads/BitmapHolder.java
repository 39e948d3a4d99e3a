/*
 * Two static bitmap slots that any class can read or replace; nothing here recycles them.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;

public class BitmapHolder {
    public static Bitmap primaryBitmap;
    public static Bitmap secondaryBitmap;
}
