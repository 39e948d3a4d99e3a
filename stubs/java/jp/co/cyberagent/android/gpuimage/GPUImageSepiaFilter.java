// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter:
// AdjustmentFragment's "warmth"; FilterIntensity sets its intensity over 0..2. Mixes the sepia
// tone into the picture by the intensity (0 = unchanged, 1 = full sepia), on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSepiaFilter extends GPUImageFilter {

    private static final float[] SEPIA = {
            0.3588f, 0.7044f, 0.1368f,
            0.2990f, 0.5870f, 0.1140f,
            0.2392f, 0.4696f, 0.0912f};

    private float intensity = 1.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row * 5 + col] = intensity * SEPIA[row * 3 + col] + (row == col ? 1 - intensity : 0);
            }
        }
        m[18] = 1;
        return new ColorMatrix(m);
    }
}
