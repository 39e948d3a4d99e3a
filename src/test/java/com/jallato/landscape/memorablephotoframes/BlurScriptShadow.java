/*
 * The host's RenderScript blur as a device runs it: Robolectric's RenderScript takes the calls and
 * computes nothing, so ScriptIntrinsicBlur left its output empty. Here forEach blurs the input
 * allocation's bitmap into the output's on the CPU (a box blur, three passes, near a Gaussian).
 */
package com.jallato.landscape.memorablephotoframes;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class BlurScriptShadow {
    @RealObject
    private ScriptIntrinsicBlur real;
    private float radius = 5;

    @Implementation
    protected void setRadius(float radius) {
        this.radius = radius;
    }

    @Implementation
    protected void forEach(Allocation out) {
        Bitmap in = ReflectionHelpers.getField(ReflectionHelpers.getField(real, "mInput"), "mBitmap");
        Bitmap dest = ReflectionHelpers.getField(out, "mBitmap");
        int w = in.getWidth(), h = in.getHeight(), r = Math.round(radius / 2);
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, w, h, r, 1, w);
            pixels = boxBlur(pixels, w, h, r, w, 1);
        }
        dest.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel's channels over 2r+1 neighbours a step apart, along lines a stride apart. */
    private static int[] boxBlur(int[] src, int w, int h, int r, int step, int stride) {
        int[] dest = new int[src.length];
        int lines = step == 1 ? h : w, length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int[] sum = new int[4];
                for (int k = i - r; k <= i + r; k++) {
                    int p = src[line * stride + Math.min(length - 1, Math.max(0, k)) * step];
                    for (int c = 0; c < 4; c++) sum[c] += (p >>> (c * 8)) & 0xff;
                }
                int value = 0;
                for (int c = 0; c < 4; c++) value |= (sum[c] / (2 * r + 1)) << (c * 8);
                dest[line * stride + i * step] = value;
            }
        }
        return dest;
    }
}
