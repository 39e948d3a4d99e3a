// Stand-in for com.km.gpuimage.GPUImage, the renderer behind NineGPUImageView: here it takes the
// camera's preview frames (NV21), turns them as the display is turned, and shows them on the view.
package com.km.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

public class GPUImage {

    private final NineGPUImageView view;

    GPUImage(NineGPUImageView view) {
        this.view = view;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.setPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            Bitmap frame = Bitmap.createBitmap(toArgb(data, size.width, size.height), size.width, size.height, Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            view.setImageBitmap(Bitmap.createBitmap(frame, 0, 0, size.width, size.height, matrix, false));
        });
        camera.startPreview();
    }

    // NV21: a full-size luma plane, then interleaved V and U for each 2 x 2 block.
    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000
                        | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8
                        | clamp(luma + 1.772f * u);
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
