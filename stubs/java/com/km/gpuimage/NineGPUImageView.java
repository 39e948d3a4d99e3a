// Stand-in for com.km.gpuimage.NineGPUImageView, the motion camera's OpenGL ES preview: here a
// plain ImageView that shows the camera's frames as they come (GPUImage.setUpCamera). The
// filter and the ratio are kept, not rendered; capture() returns the view's current picture.
package com.km.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NineGPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage(this);
    private ImageFilter filter;
    private float ratio;

    public NineGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public Bitmap capture() throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
