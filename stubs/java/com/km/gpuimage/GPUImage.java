// Stand-in for com.km.gpuimage.GPUImage, the renderer behind NineGPUImageView: here it takes the
// camera's preview frames (NV21), turns them as the display is turned, and shows them on the view.
package com.km.gpuimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

public class GPUImage {

    private final NineGPUImageView view;

    GPUImage(NineGPUImageView view) {
        this.view = view;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.setPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                    .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            view.setImageBitmap(Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false));
        });
        camera.startPreview();
    }
}
