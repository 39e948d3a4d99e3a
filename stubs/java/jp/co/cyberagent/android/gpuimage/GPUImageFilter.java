// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageFilter, the base of the
// filters. The library's filters are OpenGL ES shaders; these work on the bitmap's pixels on the
// CPU. As itself it leaves the picture as it is; a filter extending it gives a colour matrix, or
// works on the pixels itself (the blur).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    // The filter's colour matrix, or null for none.
    ColorMatrix getColorMatrix() {
        return null;
    }

    // Filters the ARGB pixels (width x height) in place; alpha stays.
    void filter(int[] pixels, int width, int height) {
        ColorMatrix colorMatrix = getColorMatrix();
        if (colorMatrix == null) {
            return;
        }
        float[] m = colorMatrix.getArray();
        for (int n = 0; n < pixels.length; n++) {
            int c = pixels[n];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            pixels[n] = (c & 0xff000000)
                    | clamp(m[0] * r + m[1] * g + m[2] * b + m[4]) << 16
                    | clamp(m[5] * r + m[6] * g + m[7] * b + m[9]) << 8
                    | clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
