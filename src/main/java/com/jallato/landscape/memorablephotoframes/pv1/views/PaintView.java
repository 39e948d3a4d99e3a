/*
 * Touch-driven drawing surface over an off-screen ARGB bitmap that onDraw copies to the screen.
 * With the PAINT tool, touches stamp bursts of randomly sized and rotated images taken from the
 * list given to setBitmap. With ERASE, a round stroke using CLEAR mode wipes pixels along the
 * finger path and shows a cursor circle. With FALSE, touches go to the default View handling.
 * Erase width and the paint-start callback come from static members of ImageEditingActivity. The
 * backing bitmap is created by the first burst or by clear().
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallato.landscape.memorablephotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.memorablephotoframes.ads.BitmapPreloader;

import java.util.ArrayList;
import java.util.Random;

public class PaintView extends View {

    public Tool tool = Tool.FALSE;

    /**
     * Last touch point; it positions the erase cursor and is the reference for the PAINT move
     * threshold.
     */
    private float lastX;
    private float lastY;

    private Canvas canvas = new Canvas();
    private Bitmap bitmap;
    private Paint bitmapPaint = new Paint();

    private Paint erasePaint = new Paint();
    private Path erasePath;
    private boolean showCursor;
    private Paint cursorPaint;

    private int penBrushSize = 13;
    /**
     * Raw list of Bitmap stamps, cast on use; it must hold at least one entry before painting.
     */
    private ArrayList bitmaps = new ArrayList();
    /**
     * Erase width in dp, refreshed from the seek bar at the start of each erase stroke.
     */
    private int eraseSize = 25;

    /**
     * Stamp spacing in px, recomputed by every burst as view width divided by penBrushSize.
     */
    private int step;
    /**
     * Upper bound for a stamp's side, overwritten with step by every burst.
     */
    private double maxSize = 50;
    private Random random = new Random();

    public PaintView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        erasePath = new Path();

        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setAntiAlias(true);

        // CLEAR mode makes covered pixels transparent whatever the color, so the alpha and color
        // here have no visible effect.
        erasePaint.setAlpha(0);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeWidth(BitmapPreloader.dpToPx(getContext(), this.eraseSize));

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.BLUE);
        cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth((float) BitmapPreloader.dpToPx(getContext(), 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            if (showCursor) {
                // Integer halving of the dp size: 25 gives a 12 dp radius.
                canvas.drawCircle(lastX, lastY, (float) BitmapPreloader.dpToPx(getContext(), this.eraseSize / 2), this.cursorPaint);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // No tool selected: the event is left to plain View handling and nothing is drawn.
        if (tool == Tool.FALSE) {
            return super.onTouchEvent(motionEvent);
        }

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                this.lastX = x;
                this.lastY = y;

                if (tool == Tool.PAINT) {

                    ImageEditingActivity.paintListener.onPaintStarted();
                    drawBurst(x, y);
                    break;
                } else if (tool == Tool.ERASE) {

                    this.eraseSize = ImageEditingActivity.eraseSizeSeekBar.getProgress();
                    this.erasePaint.setStrokeWidth(BitmapPreloader.dpToPx(getContext(), this.eraseSize));

                    erasePath = new Path();
                    // A 1 px segment with round caps makes a tap with no movement still erase a
                    // dot.
                    erasePath.moveTo(x, y);
                    erasePath.lineTo(x + 1, y + 1);
                    drawPath(erasePath, erasePaint);
                    showCursor = true;
                    break;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // The reference point moves only when a burst is drawn, so short moves add up
                // until one axis reaches 2*step. Example: width 1080 and brush 13 give a step of
                // 83, so a new burst needs 166 px.
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);

                if (tool == Tool.PAINT) {
                    if (dx >= 2 * step || dy >= 2 * step) {
                        lastX = x;
                        lastY = y;
                        drawBurst(x, y);
                        break;
                    } else {
                        return true;
                    }
                } else if (tool == Tool.ERASE) {
                    lastX = x;
                    lastY = y;
                    showCursor = true;
                    // The whole stroke path is redrawn on each move; redrawing already cleared
                    // pixels changes nothing.
                    erasePath.lineTo(x, y);
                    drawPath(erasePath, erasePaint);
                    break;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx2 = Math.abs(x - lastX);
                float dy2 = Math.abs(y - lastY);
                if (tool == Tool.PAINT) {
                    if (dx2 >= 2 * step || dy2 >= 2 * step) {
                        lastX = x;
                        lastY = y;
                        drawBurst(x, y);
                        break;
                    } else {
                        return true;
                    }
                } else if (tool == Tool.ERASE) {
                    lastX = x;
                    lastY = y;
                    showCursor = false;
                    erasePath.lineTo(x, y);
                    drawPath(erasePath, erasePaint);
                    // Empties the path once the stroke ends.
                    erasePath.reset();
                    break;
                }

                break;
        }

        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    /**
     * Draws onto the backing bitmap, then schedules onDraw to show it.
     */
    private void drawPath(Path p, Paint paint) {

        canvas.drawPath(p, paint);
        postInvalidate();
    }

    // Draws one bitmap at the touch point, an inner ring of 3 and an outer ring of 6 around it.
    private void drawBurst(float x, float y) {
        int l = getHeight();
        int m = getWidth();
        // A larger brush size gives a smaller step, and a brush size of zero makes this division
        // throw ArithmeticException.
        step = m / penBrushSize;
        maxSize = (step);
        // The bitmap takes the view size at this moment and is not resized later.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(m, l, Bitmap.Config.ARGB_8888);
        }
        canvas.setBitmap(bitmap);

        // nextFloat is in [0,1), so each stamp side ranges from 0 to step-1 px.
        int tempSize = (int) (maxSize * random.nextFloat());
        drawBitmapAt(tempSize, tempSize, (int) x - tempSize / 2, (int) y - tempSize / 2, canvas);
        final int numPoints = 3;
        int numPoints2 = 6;
        // The inner ring has 3 stamps 120 degrees apart at radius step/2, and the outer ring has 6
        // stamps 60 degrees apart at radius step.
        final int angleIncrement = (360 / numPoints);
        int angleIncrement2 = (360 / numPoints2);
        Random randomAngleStart = new Random();
        // Each ring gets its own random starting angle, so bursts do not line up.
        int angleIncrementStart = randomAngleStart.nextInt(360);
        for (int i = 0; i < numPoints; i++) {
            tempSize = (int) (maxSize * random.nextFloat());
            drawBitmapAt(tempSize, tempSize, (int) (x + (step / 2) * (float) Math.cos(Math.toRadians(angleIncrementStart))) - tempSize / 2, (int) (y + (step / 2) * (float) Math.sin(Math.toRadians(angleIncrementStart))) - tempSize / 2, canvas);
            angleIncrementStart += angleIncrement;
        }

        angleIncrementStart = randomAngleStart.nextInt(360);
        for (int i = 0; i < numPoints2; i++) {
            tempSize = (int) (maxSize * random.nextFloat());
            drawBitmapAt(tempSize, tempSize, (int) (x + (step) * (float) Math.cos(Math.toRadians(angleIncrementStart))) - tempSize / 2, (int) (y + (step) * (float) Math.sin(Math.toRadians(angleIncrementStart))) - tempSize / 2, canvas);
            angleIncrementStart += angleIncrement2;
        }

        postInvalidate();
    }

    /**
     * The box is scaled to keep the image's aspect ratio (CENTER fit), moved to left/top, then
     * rotated by a random angle about its center. With an empty list, nextInt(0) throws.
     */
    private void drawBitmapAt(int height, int width, int left, int top, Canvas target) {
        Bitmap bmp = null;
        if (bitmaps.size() == 1) {
            bmp = (Bitmap) bitmaps.get(0);
        } else {
            Random r = new Random();
            int i = r.nextInt(bitmaps.size());
            bmp = (Bitmap) bitmaps.get(i);
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRectToRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        matrix.postTranslate(left, top);
        matrix.postRotate(new Random().nextInt(360), width / 2 + left, height / 2 + top);
        target.drawBitmap(bmp, matrix, bitmapPaint);
    }

    /**
     * Keeps the caller's list itself, so later changes to it affect new bursts.
     */
    public void setBitmap(ArrayList arrayList) {
        bitmaps = arrayList;
    }

    /**
     * Takes effect at the next burst, when step is recomputed.
     */
    public void setPenBrushSize(int i) {
        penBrushSize = i;
    }

    /**
     * Swaps in a blank transparent bitmap of the current size. createBitmap throws if the view has
     * not been laid out yet, because its width or height is zero.
     */
    public void clear() {
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        postInvalidate();
    }

    /**
     * FALSE means no drawing tool is active.
     */
    public enum Tool {
        PAINT, ERASE, FALSE
    }

}
