// Stand-in for the GPUImage filter under the short name jp.co.cyberagent.android.gpuimage.k,
// which FilterIntensity sets over -4..4 (the library's sharpness range). No code makes one, so
// it keeps the value and leaves the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class k extends GPUImageFilter {

    private float sharpness = 0.0f;

    public void a(float sharpness) {
        this.sharpness = sharpness;
    }
}
