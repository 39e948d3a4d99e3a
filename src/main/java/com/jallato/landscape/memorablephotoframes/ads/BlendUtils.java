/*
 * Blends colours held as packed ARGB ints. blendColors darkens two colours channel by channel and
 * composites them by source alpha, while blendArrays brightens each channel of dst using src and
 * writes opaque results back into dst.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Color;

@SuppressWarnings("unused")
public class BlendUtils {

    public static int blendColors(int src, int dst) {
        // extract components of src dst color
        int as = (src >> 24) & 0xff;
        final int rs = (src >> 16) & 0xff;
        final int gs = (src >> 8) & 0xff;
        final int bs = src & 0xff;

        final int ad = (dst >> 24) & 0xff;
        final int rd = (dst >> 16) & 0xff;
        final int gd = (dst >> 8) & 0xff;
        final int bd = dst & 0xff;

        // Each channel starts as the smaller of the two values, so a fully opaque source gives a
        // darken result.
        int r = rs > rd ? rd : rs, g = gs > gd ? gd : gs, b = bs > bd ? bd : bs;

        // compute compositing alpha values
        if (as != 255) {
            // s_div_255 equals as; for example, as=128 and ad=255 give oms 127, composite alpha
            // 255 and r=(min*128+127*rd)/255.
            final int s_div_255 = as * 0xFF / 0xff;    // s/255
            final int oms_mul_d_div_255 = (255 - s_div_255) * ad / 255;    // *(1-s/255)*d/255
            as = clampChannel(s_div_255 + oms_mul_d_div_255);
            // compute composite

            r = clampChannel(((r * s_div_255) + (oms_mul_d_div_255 * rd)) / 0xFF);
            g = clampChannel(((g * s_div_255) + (oms_mul_d_div_255 * gd)) / 0xFF);
            b = clampChannel(((b * s_div_255) + (oms_mul_d_div_255 * bd)) / 0xFF);
        }

        return (r << 16) | (as << 24) | (g << 8) | (b);
    }

    public static void blendArrays(int[] src, int[] dst, int w, int h) {
        // Walks a row-major buffer of w*h pixels column by column; both arrays must hold at least
        // w*h entries.
        for (int idx = 0; idx < w; idx++)
            for (int idy = 0; idy < h; idy++) {
                int pos = (idy * w) + idx;
                int s = src[pos], d = dst[pos];
                dst[pos] = Color.argb(255, blendChannel(Color.red(s), Color.red(d)), blendChannel(Color.green(s), Color.green(d)), blendChannel(Color.blue(s), Color.blue(d)));
            }
    }

    /**
     * Returns s+s*d/(256-d) capped at 255, and d≤255 keeps the divisor at 1 or more; for example,
     * s=100 and d=128 give 200.
     */
    private static int blendChannel(int s, int d) {
        int div255 = ((s * d) / (256 - d)) + s;

        if (div255 > 255) div255 = 255;
        return div255;
    }

    private static int clampChannel(int v) {
        if (v < 0x00) v = 0x00;
        else if (v > 0xFF) v = 0xFF;
        return v;
    }

}
