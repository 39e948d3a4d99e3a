// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter:
// AdjustmentFragment's "bright"; FilterIntensity sets it over -0.7..2. Adds the brightness
// (1 = full white) to each colour channel, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness = 0.0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float t = brightness * 255;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, t,
                0, 1, 0, 0, t,
                0, 0, 1, 0, t,
                0, 0, 0, 1, 0});
    }
}
