/*
 * The shape effect: the background picture (drawn with its paint, e.g. black and white, or a
 * blurred copy) fills the view, the photo shows through the shape's alpha mask, and the shape's
 * frame is drawn over it. A new shape starts centred at two thirds of the photo's smaller side;
 * one finger moves it, two fingers scale and turn it (TouchMatrixHandler). getResultBitmap draws
 * the same layers at the photo's size.
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.jallato.landscape.memorablephotoframes.ads.TouchMatrixHandler;

public class ShapeView extends View implements TouchMatrixHandler.OnMatrixChangeListener {
    private Bitmap image, mask, frame, background;
    private Paint backgroundPaint;
    private final Matrix matrix = new Matrix();
    private final TouchMatrixHandler touchHandler = new TouchMatrixHandler(matrix, this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ShapeView(Context context) {
        super(context);
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setShapeLayers(Bitmap image, Bitmap mask, Bitmap frame, Bitmap background, Paint backgroundPaint) {
        this.image = image;
        this.background = background;
        this.backgroundPaint = backgroundPaint;
        setShape(mask, frame);
        requestLayout();
    }

    public void setShape(Bitmap mask, Bitmap frame) {
        this.mask = mask;
        this.frame = frame;
        if (image != null) {
            float scale = Math.min(image.getWidth(), image.getHeight()) * 2f / 3 / Math.max(mask.getWidth(), mask.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((image.getWidth() - mask.getWidth() * scale) / 2, (image.getHeight() - mask.getHeight() * scale) / 2);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (image != null)
            setMeasuredDimension(image.getWidth(), image.getHeight());
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLayers(canvas);
    }

    private void drawLayers(Canvas canvas) {
        if (image == null || mask == null)
            return;
        if (background != null)
            canvas.drawBitmap(background, 0, 0, backgroundPaint);
        int layer = canvas.saveLayer(0, 0, image.getWidth(), image.getHeight(), null);
        canvas.drawBitmap(mask, matrix, paint);
        canvas.drawBitmap(image, 0, 0, photoPaint);
        canvas.restoreToCount(layer);
        if (frame != null) {
            Matrix frameMatrix = new Matrix(matrix);
            frameMatrix.preScale(mask.getWidth() / (float) frame.getWidth(), mask.getHeight() / (float) frame.getHeight());
            canvas.drawBitmap(frame, frameMatrix, paint);
        }
    }

    public Bitmap getResultBitmap() {
        if (image == null)
            return null;
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        drawLayers(new Canvas(result));
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHandler.onTouchEvent(event);
        return true;
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        invalidate();
    }
}
