/*
 * Clips drawing to an arbitrary Path and stretches a bitmap into that path's bounding box. setPath
 * or updateBounds must run before drawClipped, since bounds stays null until one of them computes
 * it.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public class ClipShape {
    private Path path;
    private RectF bounds;

    public float tolerance = 20f;

    public ClipShape() {
        path = new Path();
    }

    public Path getPath() {
        return path;
    }


    public void setTolerance (float tolerance){
        this.tolerance = tolerance;
    }

    /**
     * save and restore bracket the clip so it does not carry over into later drawing on the same
     * canvas.
     */
    public void drawClipped(Canvas canvas, Bitmap bitmap){
        canvas.save();
        canvas.clipPath(path);

        canvas.drawBitmap(bitmap, null, bounds, null);
        canvas.restore();
    }

    public void setPath (Path path){
        this.path = path;

        bounds = new RectF();

        this.path.computeBounds(bounds, true);
    }

    public RectF getBounds() {
        return bounds;
    }

    public void updateBounds() {
        bounds = new RectF();

        this.path.computeBounds(bounds, true);
    }
}
