/*
 * Builds a pencil-sketch version of a bitmap. Every pixel becomes an opaque gray, and an inverted
 * copy of that gray image is blurred by BoxBlur with radius strength. BlendUtils.blendArrays then
 * combines the two. The returned bitmap is made from the cloned array, so the output is whatever
 * the blend leaves there.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;
import android.graphics.Color;

class OutlineFilter
{
    /**
     * Blur radius handed to BoxBlur; a value of 0 or below leaves the inverted copy unblurred.
     */
    private int strength = 6;

    OutlineFilter()
    {
    }

    final void setStrength( int strength )
    {
        this.strength = strength;
    }

    final Bitmap applySketch( Bitmap src)
    {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        int[] cloned = new int[pixels.length];

        src.getPixels( pixels, 0, width, 0, 0, width, height );

        for ( int y = 0; y < height; y++ )
        {
            for ( int x = 0; x < width; x++ )
            {
                int index = y * width + x;
                // Integer luminance: the weights 77, 151 and 28 sum to 256, so the shift by 8
                // divides by 256 and white stays 255. Pure red gives 255*77 >> 8 = 76.
                int gray = ( Color.red( pixels[ index ] ) * 77 
                           + Color.green( pixels[ index ] ) * 151 + Color
                                .blue( pixels[ index ] ) * 28 ) >> 8;

                pixels[ index ] = Color.rgb( gray, gray, gray );

                gray = 255 - gray;

                cloned[ index ] = Color.rgb( gray, gray, gray );
            }
        }

        BoxBlur boxBlur = new BoxBlur();
        boxBlur.radius = strength;
        boxBlur.blur( cloned, width, height );

        // Blending of filtered and original images
        BlendUtils.blendArrays( pixels, cloned, width, height );

        Bitmap res = Bitmap.createBitmap( width, height,
                Bitmap.Config.ARGB_8888 );
        res.setPixels( cloned, 0, width, 0, 0, width, height );
        
        System.gc();
        
        return res;
    }
}
