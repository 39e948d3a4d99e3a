// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter:
// AdjustmentFragment's "blur"; FilterIntensity sets its blur size over 0..6. The library samples
// 4 steps of blur size pixels each side; here a box blur of that reach, on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1.0f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    void filter(int[] pixels, int width, int height) {
        int radius = Math.round(blurSize * 4);
        if (radius < 1) {
            return;
        }
        int[] turned = new int[pixels.length];
        blurRows(pixels, turned, width, height, radius);
        blurRows(turned, pixels, height, width, radius);
    }

    // Averages each row of src over 2 * radius + 1 pixels (edge pixels repeat) and writes it as a
    // column of dst, so that a second pass blurs the other way and turns the picture back.
    private static void blurRows(int[] src, int[] dst, int width, int height, int radius) {
        int size = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int x = -radius; x <= radius; x++) {
                int c = src[row + Math.min(Math.max(x, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                int in = src[row + Math.min(x + radius + 1, width - 1)];
                int out = src[row + Math.max(x - radius, 0)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
