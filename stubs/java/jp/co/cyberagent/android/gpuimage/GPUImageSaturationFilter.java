// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter:
// AdjustmentFragment's "sat"; FilterIntensity sets it over 0..3 (0 = grey, 1 = unchanged), on
// the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation = 1.0f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    ColorMatrix getColorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        return colorMatrix;
    }
}
