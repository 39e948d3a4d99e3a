// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter, which
// FilterIntensity sets over -4..4. No code makes one, so it keeps the sharpness and leaves the
// picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness = 0.0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
