// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage. The library renders with
// OpenGL ES, which does not run here: getBitmapWithFilterApplied applies the set filter to the
// bitmap on the CPU (GPUImageFilter).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    // Renders the view again after a filter change: there is no view here, and
    // getBitmapWithFilterApplied renders when asked.
    public void requestRender() {
    }

    // Returns a new bitmap: the given one through the filter.
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.filter(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
