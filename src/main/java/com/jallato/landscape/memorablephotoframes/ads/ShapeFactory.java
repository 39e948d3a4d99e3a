/*
 * Turns a shape code and a Rect into a Path sized to fit that rect, for use as a clip outline.
 * createShape picks one private builder per code, and each builder makes a fresh Path, so callers
 * own the result. The codes are private constants, so callers pass the raw values 1 to 6.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class ShapeFactory {
    private final static int SHAPE_HEART = 1;
    private final static int SHAPE_CIRCLE = 2;
    private final static int SHAPE_DIAMOND = 3;
    private final static int SHAPE_OVAL = 4;
    private final static int SHAPE_TRIANGLE = 5;
    private final static int SHAPE_RECT = 6;

    /* The heart is laid out on a 130x120 grid and scaled to the area */

    public static Path createShape(int shape, Rect area) {
        // Codes outside 1..6 fall to default and return null, so callers must check for null
        // before using the path.
        switch (shape) {
            case SHAPE_HEART:
                return createHeartPath(area);
            case SHAPE_DIAMOND:
                return createDiamondPath(area);
            case SHAPE_CIRCLE:
                return createCirclePath(area);
            case SHAPE_OVAL:
                return createOvalPath(area);
            case SHAPE_TRIANGLE:
                return createTrianglePath(area);
            case SHAPE_RECT:
                return createRectPath(area);
            default:
                return null;
        }
    }

    private static Path createHeartPath(Rect area) {
        float STANDARD_HEIGHT = 120f;
        float STANDARD_WIDTH = 130f;
        // The two ratios map the 130x120 grid onto the area independently, so an area of another
        // aspect stretches the heart; for a 260x240 area both are 2 and the top middle pin lands
        // at (left + 130, top + 40).
        float heightRatio = area.height() / STANDARD_HEIGHT;
        float widthRatio = area.width() / STANDARD_WIDTH;
        float originalPinForWidth = 65f;

        // Top middle
        float pinPointX = area.left + originalPinForWidth * widthRatio;
        float pinPointY = area.top + 20f * heightRatio;

        Path path = new Path();
        path.moveTo(pinPointX, pinPointY);

        // Top left
        float cp1x = area.left + originalPinForWidth * widthRatio;
        float cp1y = area.top + 17f * heightRatio;
        float cp2x = area.left + 60f * widthRatio;
        float cp2y = area.top + 5f * heightRatio;
        pinPointX = area.left + 45f * widthRatio;
        pinPointY = area.top + 5f * heightRatio;

        // Each cubicTo takes two control points and then the end point; the curves go from the top
        // dip to the upper left lobe, down the left side, to the bottom tip at grid (65, 120), up
        // the right side, over the right lobe, and back to the start.
        path.cubicTo(cp1x, cp1y, cp2x, cp2y, pinPointX, pinPointY);


        // Left middle
        cp1x = area.left + 0 * widthRatio;
        cp1y = area.top + 5f * heightRatio;
        cp2x = area.left + 0 * widthRatio;
        cp2y = area.top + 42.5f * heightRatio;
        pinPointX = area.left + 0 * widthRatio;
        pinPointY = area.top + 42.5f * heightRatio;

        path.cubicTo(cp1x, cp1y, cp2x, cp2y, pinPointX, pinPointY);


        // Bottom middle
        cp1x = area.left + 0 * widthRatio;
        cp1y = area.top + 80f * heightRatio;
        cp2x = area.left + 20f * widthRatio;
        cp2y = area.top + 102f * heightRatio;
        pinPointX = area.left + originalPinForWidth * widthRatio;
        pinPointY = area.top + 120f * heightRatio;

        path.cubicTo(cp1x, cp1y, cp2x, cp2y, pinPointX, pinPointY);


        // Right middle
        cp1x = area.left + 110f * widthRatio;
        cp1y = area.top + 102f * heightRatio;
        cp2x = area.left + 130f * widthRatio;
        cp2y = area.top + 80f * heightRatio;
        pinPointX = area.left + 130f * widthRatio;
        pinPointY = area.top + 42.5f * heightRatio;

        path.cubicTo(cp1x, cp1y, cp2x, cp2y, pinPointX, pinPointY);


        // Top right
        cp1x = area.left + 130f * widthRatio;
        cp1y = area.top + 42.5f * heightRatio;
        cp2x = area.left + 130f * widthRatio;
        cp2y = area.top + 5f * heightRatio;
        pinPointX = area.left + 90f * widthRatio;
        pinPointY = area.top + 5f * heightRatio;

        path.cubicTo(cp1x, cp1y, cp2x, cp2y, pinPointX, pinPointY);


        // Back to top middle
        cp1x = area.left + 75f * widthRatio;
        cp1y = area.top + 5f * heightRatio;
        cp2x = area.left + originalPinForWidth * widthRatio;
        cp2y = area.top + 17f * heightRatio;
        pinPointX = area.left + originalPinForWidth * widthRatio;
        pinPointY = area.top + 20f * heightRatio;

        path.cubicTo(cp1x, cp1y, cp2x, cp2y, pinPointX, pinPointY);

        path.close();

        return path;
    }

    private static Path createDiamondPath(Rect area) {
        Path path = new Path();
        // The four vertices are the midpoints of the rect's edges, so the diamond touches each
        // side once.
        path.moveTo(area.left, area.centerY());
        path.lineTo(area.centerX(), area.top);
        path.lineTo(area.right, area.centerY());
        path.lineTo(area.centerX(), area.bottom);
        path.lineTo(area.left, area.centerY());

        path.close();

        return path;
    }

    private static Path createCirclePath(Rect area) {
        // The radius is half the shorter side, so the circle fits inside the area and stays
        // centred; a 200x100 area gives radius 50.
        int radius = area.width() < area.height() ? area.width() / 2 : area.height() / 2;

        Path path = new Path();
        path.moveTo(area.centerX(), area.centerY());
        path.addCircle(area.centerX(), area.centerY(), radius, Path.Direction.CW);

        path.close();

        return path;
    }

    private static Path createOvalPath(Rect area) {
        Path path = new Path();
        // The oval fills the whole rect, so a square area gives a circle and a wide one a
        // flattened ellipse.
        path.addOval(new RectF(area), Path.Direction.CW);
        path.close();
        return path;
    }

    private static Path createTrianglePath(Rect area) {
        Path path = new Path();
        // The apex sits at the centre of the top edge and the base runs along the bottom edge from
        // the right corner to the left.
        path.moveTo(area.centerX(), area.top);
        path.lineTo(area.right, area.bottom);
        path.lineTo(area.left, area.bottom);
        path.lineTo(area.centerX(), area.top);
        path.close();
        return path;
    }

    private static Path createRectPath(Rect area) {
        Path path = new Path();
        // The path covers the whole area, converted to float coordinates.
        path.addRect(new RectF(area), Path.Direction.CW);
        path.close();

        return path;
    }
}
