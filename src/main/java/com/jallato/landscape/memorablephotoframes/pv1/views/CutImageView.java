/*
 * The cut-out editor's picture. It works on a copy of the given bitmap, shown fitted in the view,
 * and the tools act at the finger moved by the offset (negative is above the finger, so the finger
 * does not hide the spot). Modes: 0 no drawing (the container zooms); 1 erase along the finger
 * with a round or square brush of the given radius; 2 target area: clears the touched region of
 * colours within the threshold of the touched one; 3 extract: the finger draws a path, and on
 * release the picture is cut to it, keeping the inside or the outside as chosen; 4 restore: the
 * brush brings back the original, shown faintly underneath. Every change can be undone and redone
 * (the last ten). getFinalBitmap returns the result cropped to its visible pixels.
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class CutImageView extends ImageView {
    private static final int MAX_UNDO = 10;

    private Bitmap original, result;
    private Canvas resultCanvas;
    private int mode, radius = 20, offset, threshold = 30;
    private boolean drawingEnabled, brushCircle = true, cutInside = true, touching;
    private float lastX, lastY;
    private final Path lasso = new Path();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fadedPaint = new Paint();
    private final ArrayList<Bitmap> undoList = new ArrayList<>(), redoList = new ArrayList<>();

    public CutImageView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3);
        fadedPaint.setAlpha(70);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        undoList.clear();
        redoList.clear();
        show(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    private void show(Bitmap bitmap) {
        result = bitmap;
        resultCanvas = new Canvas(result);
        super.setImageBitmap(result);
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isBrushCircle() {
        return brushCircle;
    }

    public void setBrushCircle(boolean brushCircle) {
        this.brushCircle = brushCircle;
    }

    public void setCutInside(boolean cutInside) {
        this.cutInside = cutInside;
    }

    public void undo() {
        step(undoList, redoList);
    }

    public void redo() {
        step(redoList, undoList);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty())
            return;
        to.add(result);
        show(from.remove(from.size() - 1));
    }

    /**
     * Keeps the picture as it is before a change.
     */
    private void saveStep() {
        undoList.add(result.copy(Bitmap.Config.ARGB_8888, true));
        if (undoList.size() > MAX_UNDO)
            undoList.remove(0);
        redoList.clear();
    }

    public Bitmap getFinalBitmap() {
        int w = result.getWidth(), h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        return right < 0 ? result : Bitmap.createBitmap(result, left, top, right - left + 1, bottom - top + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled || result == null || mode == 0)
            return false;
        // The finger on the view, moved by the offset, then into the picture's pixels.
        float[] point = {event.getX(), event.getY() + offset};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (mode == 3) {
                    lasso.reset();
                    lasso.moveTo(x, y);
                    break;
                }
                saveStep();
                if (mode == 2)
                    clearRegion((int) x, (int) y);
                else
                    brush(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 3)
                    lasso.lineTo(x, y);
                else if (mode != 2)
                    brush(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (mode == 3 && !lasso.isEmpty()) {
                    saveStep();
                    lasso.close();
                    lasso.setFillType(cutInside ? Path.FillType.INVERSE_WINDING : Path.FillType.WINDING);
                    Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
                    clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    resultCanvas.drawPath(lasso, clear);
                    lasso.reset();
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Erases (mode 1) or restores the original (mode 4) along one stroke.
     */
    private void brush(float x0, float y0, float x1, float y1) {
        brushPaint.setStrokeWidth(2 * radius);
        brushPaint.setStrokeCap(brushCircle ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
        brushPaint.setStrokeJoin(brushCircle ? Paint.Join.ROUND : Paint.Join.MITER);
        brushPaint.setXfermode(new PorterDuffXfermode(mode == 4 ? PorterDuff.Mode.SRC : PorterDuff.Mode.CLEAR));
        brushPaint.setShader(mode == 4 ? new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
        Path stroke = new Path();
        stroke.moveTo(x0, y0);
        stroke.lineTo(x1, y1);
        resultCanvas.drawPath(stroke, brushPaint);
    }

    /**
     * Clears the pixels joined to (x, y) whose red, green and blue each differ from its colour by
     * no more than the threshold.
     */
    private void clearRegion(int x, int y) {
        int w = result.getWidth(), h = result.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h)
            return;
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int target = pixels[y * w + x];
        if (Color.alpha(target) == 0)
            return;
        int[] stack = new int[w * h];
        int count = 0;
        stack[count++] = y * w + x;
        pixels[y * w + x] = 0;
        while (count > 0) {
            int i = stack[--count];
            int[] next = {i % w > 0 ? i - 1 : -1, i % w < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int j : next)
                if (j >= 0 && j < pixels.length && Color.alpha(pixels[j]) != 0
                        && Math.abs(Color.red(pixels[j]) - Color.red(target)) <= threshold
                        && Math.abs(Color.green(pixels[j]) - Color.green(target)) <= threshold
                        && Math.abs(Color.blue(pixels[j]) - Color.blue(target)) <= threshold) {
                    pixels[j] = 0;
                    stack[count++] = j;
                }
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 4 && original != null) {
            canvas.save();
            canvas.concat(getImageMatrix());
            canvas.drawBitmap(original, 0, 0, fadedPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
        if (!touching)
            return;
        canvas.save();
        canvas.concat(getImageMatrix());
        if (mode == 3)
            canvas.drawPath(lasso, linePaint);
        else if (brushCircle)
            canvas.drawCircle(lastX, lastY, radius, linePaint);
        else
            canvas.drawRect(lastX - radius, lastY - radius, lastX + radius, lastY + radius, linePaint);
        canvas.restore();
    }
}
