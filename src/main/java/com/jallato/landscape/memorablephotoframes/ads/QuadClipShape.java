/*
 * Keeps four movable corner points, builds a Path through them, and draws a bitmap clipped to that
 * path and scaled into its bounds. setPoints must run before findTouchedPoint, updatePath or
 * drawClipped, since the corners and bounds start null. A caller can move a PointF returned by
 * findTouchedPoint and then call updatePath, because the shape stores the caller's PointF objects
 * themselves.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

public class QuadClipShape {
    public PointF topLeft, topRight, bottomRight, bottomLeft;
    private RectF bounds;
    private final Path path;
    public float tolerance = 20f;

    public QuadClipShape() {
        path = new Path();
    }

    public Path getPath() {
        return path;
    }

    /**
     * A corner is hit when the touch lies in a square of side 2 * tolerance around it; corners are
     * tested top left, top right, bottom left, bottom right, and the first hit wins. With
     * tolerance 20 and topLeft at (100, 100), a touch at (115, 85) returns topLeft.
     */
    public PointF findTouchedPoint (MotionEvent event){
        if (event.getX() >= topLeft.x - tolerance && event.getX() <= topLeft.x + tolerance){
            if (event.getY() >= topLeft.y - tolerance && event.getY() <= topLeft.y + tolerance){
                return topLeft;
            }
        }

        if (event.getX() >= topRight.x - tolerance && event.getX() <= topRight.x + tolerance){
            if (event.getY() >= topRight.y - tolerance && event.getY() <= topRight.y + tolerance){
                return topRight;
            }
        }

        if (event.getX() >= bottomLeft.x - tolerance && event.getX() <= bottomLeft.x + tolerance){
            if (event.getY() >= bottomLeft.y - tolerance && event.getY() <= bottomLeft.y + tolerance){
                return bottomLeft;
            }
        }

        if (event.getX() >= bottomRight.x - tolerance && event.getX() <= bottomRight.x + tolerance){
            if (event.getY() >= bottomRight.y - tolerance && event.getY() <= bottomRight.y + tolerance){
                return bottomRight;
            }
        }


        return null;        // A point was not touched
    }

    public void setTolerance(float tolerance){
        this.tolerance = tolerance;
    }

    public void drawClipped(Canvas canvas, Bitmap bitmap){
        canvas.save();
        canvas.clipPath(path);


        canvas.drawBitmap(bitmap, null, bounds, null);

        canvas.restore();
    }

    public void setPoints (PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight){

        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;

        path.reset();

        // The path runs top left, top right, bottom left, bottom right, then back to top left;
        // updatePath repeats this same order.
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(topLeft.x, topLeft.y);


        bounds = new RectF();
        path.computeBounds(bounds, true);
    }

    public RectF getBounds() {
        return bounds;
    }

    public void updatePath() {
        path.reset();

        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(topLeft.x, topLeft.y);

        bounds = new RectF();

        path.computeBounds(bounds, true);
    }
}
