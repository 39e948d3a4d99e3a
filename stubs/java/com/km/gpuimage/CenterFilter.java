// Stand-in for com.km.gpuimage.CenterFilter, an OpenGL ES filter drawn around a centre point:
// here it keeps the centre, not rendered.
package com.km.gpuimage;

import android.graphics.PointF;

public class CenterFilter extends ImageFilter {

    private final PointF center = new PointF(0.5f, 0.5f);

    public void setCenter(PointF center) {
        this.center.set(center);
    }
}
