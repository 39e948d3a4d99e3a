// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter:
// AdjustmentFragment's "contrast"; FilterIntensity sets it over 0.7..2. Spreads each colour
// channel away from mid-grey by the contrast (1 = unchanged), on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast = 1.2f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float t = 127.5f * (1 - contrast);
        return new ColorMatrix(new float[]{
                contrast, 0, 0, 0, t,
                0, contrast, 0, 0, t,
                0, 0, contrast, 0, t,
                0, 0, 0, 1, 0});
    }
}
