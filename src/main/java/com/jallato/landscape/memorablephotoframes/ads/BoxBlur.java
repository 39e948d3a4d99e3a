/*
 * Blurs packed ARGB pixels in place with a sliding window of triangular weights, first along each
 * row and then down each column. The horizontal pass unpacks red, green and blue into three short
 * arrays and stores its results there. The vertical pass reads those arrays and writes the final
 * pixels back into the caller's array. Alpha is discarded. Both passes keep a ring buffer of the
 * pixels in the window plus running sums, so each step updates the sums instead of re-adding the
 * whole window.
 */
package com.jallato.landscape.memorablephotoframes.ads;

class BoxBlur 
{
        /**
         * Half-width of the window in pixels; OutlineFilter overwrites it with its strength before
         * calling blur.
         */
        int radius = 3;
        
        final void blur( int[] pixels, int width, int height )
        {
            long start = System.currentTimeMillis();
            int r = radius;
            start = System.currentTimeMillis();
            
            // A radius of zero or below leaves the pixels untouched.
            if ( r <= 0 ) return;
            
            int w = width;
            int h = height;
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // div is the window length, 2r+1. A neighbour at offset i gets weight r+1-|i|. For r=3
            // the weights are 1,2,3,4,3,2,1, which sum to 16; that equals divsum, since ((7+1)>>1)
            // = 4 and 4 squared is 16.
            int div = (radius + radius) + 1;

            short red[] = new short[wh];
            short green[] = new short[wh];
            short blue[] = new short[wh];
            int[] vmin = new int[Math.max(w, h)];

            int divsum = (div + 1) >> 1;
            divsum *= divsum;
            // Lookup table that divides a weighted sum by divsum: dv[i] = i / divsum. A channel
            // sum is at most 255 * divsum, so 256 * divsum entries cover every index. With r=3, a
            // sum of 16*200 maps to 200.
            final short dv[] = new short[256 * divsum];
            for (int i = 0; i < dv.length; i++) 
            {
                dv[i] = (short) (i / divsum);
            }

            // Ring buffer of the div pixels currently in the window, one RGB triple each;
            // stackpointer marks the centre entry.
            final int[][] sir = new int[div][3];
            int radiusPlusOne = r + 1;

            int xIndex = 0, yIndex = 0;
            for (int y = 0; y < h; y++)
            {
                int redOutSum = 0;
                int greenOutSum = 0;
                int blueOutSum = 0;
                int redInSum = 0;
                int greenInSum = 0;
                int blueInSum = 0;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                
                // Seeds the window for x=0. Offsets left of the image clamp to column 0, and
                // offsets past the right edge clamp to column w-1. The centre and left half go
                // into the out sums, and the right half goes into the in sums.
                for (int i = -r; i <= r; i++)
                {
                    // clamp pixel index to image bounds
                    int pixel = pixels[ yIndex + Math.min(wm, Math.max(i, 0)) ];
                    int[] sir1 = sir[i + r];
                    sir1[0] = (pixel & 0xff0000) >> 16;
                    sir1[1] = (pixel & 0x00ff00) >> 8;
                    sir1[2] = (pixel & 0x0000ff);

                    int rbs = radiusPlusOne - Math.abs(i);
                    redSum += sir1[0] * rbs;
                    greenSum += sir1[1] * rbs;
                    blueSum += sir1[2] * rbs;
                    if (i > 0) 
                    {
                        redInSum += sir1[0];
                        greenInSum += sir1[1];
                        blueInSum += sir1[2];
                    } else 
                    {
                        redOutSum += sir1[0];
                        greenOutSum += sir1[1];
                        blueOutSum += sir1[2];
                    }
                }

                int stackpointer = r;
                for (int x = 0; x < w; x++) 
                {
                    // The horizontal result goes into the channel arrays rather than pixels. The
                    // window still reads unblurred pixels further along the same row, and the
                    // vertical pass needs the complete horizontal result.
                    red[ xIndex ] = dv[ redSum ];
                    green[ xIndex ] = dv[ greenSum ];
                    blue[ xIndex ] = dv[ blueSum ];
                    // This slot holds the oldest pixel, at the trailing edge of the window. It is
                    // removed from the out sums and then overwritten with the incoming pixel.
                    int[] sir1 = sir[(stackpointer - radius + div) % div];
                    // To slide the window, subtracting the out sums lowers the weight of every
                    // trailing pixel by one. Adding the in sums after the new pixel joins them
                    // raises every leading weight by one. Moving the new centre entry from the in
                    // sums to the out sums then keeps both halves correct for the next step.
                    redSum -= redOutSum;
                    greenSum -= greenOutSum;
                    blueSum -= blueOutSum;
                    redOutSum -= sir1[0];
                    greenOutSum -= sir1[1];
                    blueOutSum -= sir1[2];

                    if (y == 0) 
                    {
                        // Index of the pixel entering the window, clamped to the last column. It
                        // depends only on x, so it is computed during the first row and reused for
                        // all the others.
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }

                    int pixel = pixels[yIndex + vmin[x]];

                    sir1[0] = (pixel & 0xff0000) >> 16;
                    sir1[1] = (pixel & 0x00ff00) >> 8;
                    sir1[2] = (pixel & 0x0000ff);

                    redSum += (redInSum += sir1[0]);
                    greenSum += (greenInSum += sir1[1]);
                    blueSum += (blueInSum += sir1[2]);
                    stackpointer = (stackpointer + 1) % div;
                    sir1 = sir[stackpointer];

                    redOutSum += sir1[0];
                    greenOutSum += sir1[1];
                    blueOutSum += sir1[2];
                    redInSum -= sir1[0];
                    greenInSum -= sir1[1];
                    blueInSum -= sir1[2];
                    xIndex++;
                }
                yIndex += w;
            }

            //
            // vertical pass
            //

            for (int x = 0; x < w; x++) 
            {
                int redOutSum = 0;
                int greenOutSum = 0;
                int blueOutSum = 0;
                int redInSum = 0;
                int greenInSum = 0;
                int blueInSum = 0;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                // Starts r rows above the top. Math.max(0, yp) below clamps those rows to row 0,
                // and yp advances one row per step only while i is less than h-1.
                int yp = -r * w;

                for (int i = -r; i <= r; i++) 
                {
                    int yi = Math.max(0, yp) + x;
                    int[] sir1 = sir[i + r];
                    sir1[0] = red[yi];
                    sir1[1] = green[yi];
                    sir1[2] = blue[yi];

                    int rbs = radiusPlusOne - Math.abs(i);
                    redSum += red[yi] * rbs;
                    greenSum += green[yi] * rbs;
                    blueSum += blue[yi] * rbs;
                    if (i > 0) 
                    {
                        redInSum += sir1[0];
                        greenInSum += sir1[1];
                        blueInSum += sir1[2];
                    } else 
                    {
                        redOutSum += sir1[0];
                        greenOutSum += sir1[1];
                        blueOutSum += sir1[2];
                    }
                    if (i < hm) 
                    {
                        yp += w;
                    }
                }
                // yIndex is reused to walk down column x, moving one row (w entries) per step.
                yIndex = x;
                int stackpointer = r;
                for (int y = 0; y < h; y++) 
                {
                    // Output pixels are always fully opaque
                    pixels[yIndex] = 
                    	( 0xff000000 | ( dv[redSum] << 16 ) | ( dv[greenSum] << 8 ) | dv[blueSum] );
                    
                    redSum -= redOutSum;
                    greenSum -= greenOutSum;
                    blueSum -= blueOutSum;

                    int[] sir1 = sir[(stackpointer - radius + div) % div];

                    redOutSum -= sir1[0];
                    greenOutSum -= sir1[1];
                    blueOutSum -= sir1[2];

                    if (x == 0) 
                    {
                        // Row offset of the pixel entering the vertical window, clamped to the
                        // last row and already multiplied by w. It is filled in for column 0 and
                        // reused for all columns, replacing the horizontal pass's vmin values,
                        // which are no longer read.
                        vmin[y] = Math.min(y + radiusPlusOne, hm) * w;
                    }
                    int p = x + vmin[y];

                    sir1[0] = red[p];
                    sir1[1] = green[p];
                    sir1[2] = blue[p];
                    redSum += (redInSum += sir1[0]);
                    greenSum += (greenInSum += sir1[1]);
                    blueSum += (blueInSum += sir1[2]);
                    stackpointer = (stackpointer + 1) % div;
                    sir1 = sir[stackpointer];
                    redOutSum += sir1[0];
                    greenOutSum += sir1[1];
                    blueOutSum += sir1[2];
                    redInSum -= sir1[0];
                    greenInSum -= sir1[1];
                    blueInSum -= sir1[2];
                    yIndex += w;
                }
            }
            
            System.gc();
        }
}
