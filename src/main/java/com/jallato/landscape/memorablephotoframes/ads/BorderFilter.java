/*
 * Builds a layered frame effect from one bitmap. applyFrame thresholds the BitmapUtils.scaleDown
 * output at 90 and then at 30. It screens a size-picked texture onto the first layer and
 * multiplies that layer into the second. It then multiplies in a colorized detail layer and
 * returns the second layer.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class BorderFilter extends BaseFrameFilter {
    /**
     * Shadows the inherited activity field with the same object; applyFrame reads this copy.
     */
    private final Activity activity;

    public BorderFilter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Bitmap applyFrame(Bitmap bitmap) {
        Bitmap scaled = BitmapUtils.scaleDown(bitmap, 1.0d);
        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(90);
        Bitmap highThreshold = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.drawResourceCover(this.activity, highThreshold, TextureLoader.pickBySize(highThreshold, R.drawable.texture_09, R.drawable.texture_09), PorterDuff.Mode.SCREEN);
        thresholdFilter.setThreshold(30);
        Bitmap result = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendBitmaps(highThreshold, result, PorterDuff.Mode.MULTIPLY);
        // Recycled only after it has been blended into result, which the later steps keep using.
        highThreshold.recycle();
        Bitmap tempImage = TempFileLoader.loadTempImage(this.activity, TextureLoader.secondaryNames.get(2));
        // With no stored temp image, an edge layer of radius 2 is built from the original bitmap.
        // In both branches applyColorTable recycles the layer it is given, so only its returned
        // copy is recycled here.
        if (tempImage == null) {
            EdgeFilter edgeFilter = new EdgeFilter();
            edgeFilter.setRadius(2);
            Bitmap color = new ColorizeFilter().applyColorTable(edgeFilter.applyEdgeFilter(bitmap));
            BitmapUtils.blendBitmaps(color, result, PorterDuff.Mode.MULTIPLY);
            color.recycle();
            System.gc();
        } else {
            Bitmap color2 = new ColorizeFilter().applyColorTable(tempImage);
            BitmapUtils.blendBitmaps(color2, result, PorterDuff.Mode.MULTIPLY);
            color2.recycle();
            System.gc();
        }
        return result;
    }
}
