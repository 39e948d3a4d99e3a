/*
 * The host's WallpaperManager as a device keeps it: the bitmap set is the wallpaper. Robolectric's own
 * shadow names android.app.wallpaper.WallpaperDescription, which SDK 35's android-all lacks, so the
 * class could not load at all. Here setBitmap keeps the bitmap; no launcher here asks for a size.
 */
package com.jallato.landscape.memorablephotoframes;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperShadow {
    public Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
    }
}
