// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImageView: an ImageView
// that shows the picture fitted in the view with a crop window over it. Dragging inside the window
// moves it, dragging a corner resizes it (keeping the aspect ratio when it is fixed); the
// guidelines (thirds) show always (ON) or while touched (ON_TOUCH). getCroppedImage returns the
// picture's part under the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Extends ImageView here, while the library's class is a FrameLayout around its own image view.
 */
public class CropImageView extends ImageView {

    /**
     * Lacks the library's OFF value, which hides the guidelines even while touched.
     */
    public enum Guidelines {
        ON_TOUCH,
        ON
    }

    // The window, in the picture's (drawable's) coordinates.
    private final RectF window = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint();
    private final float touchRadius;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean touching;
    private boolean moving;
    private boolean dragLeft;
    private boolean dragTop;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixedAspectRatio = true;
        resetWindow();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetWindow();
    }

    public Bitmap getCroppedImage() {
        // With no picture set this throws, where the library returns null.
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        float scaleX = (float) bitmap.getWidth() / getDrawable().getIntrinsicWidth();
        float scaleY = (float) bitmap.getHeight() / getDrawable().getIntrinsicHeight();
        Rect rect = new Rect(Math.round(window.left * scaleX), Math.round(window.top * scaleY),
                Math.round(window.right * scaleX), Math.round(window.bottom * scaleY));
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, Math.max(rect.width(), 1), Math.max(rect.height(), 1));
    }

    // The whole picture, or its largest centred part of the fixed aspect ratio.
    private void resetWindow() {
        if (getDrawable() == null) {
            return;
        }
        float width = getDrawable().getIntrinsicWidth();
        float height = getDrawable().getIntrinsicHeight();
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float w = Math.min(width, height * ratio);
            float h = w / ratio;
            window.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        } else {
            // The window starts on the whole picture here; the library's default leaves a tenth of
            // padding on each side.
            window.set(0, 0, width, height);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF shown = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        RectF frame = new RectF(window);
        getImageMatrix().mapRect(shown);
        getImageMatrix().mapRect(frame);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(shown.left, shown.top, shown.right, frame.top, shadePaint);
        canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, shadePaint);
        // Only a plain outline here; the library also draws thicker corner marks.
        canvas.drawRect(frame, linePaint);
        if (guidelines == Guidelines.ON || touching) {
            for (int n = 1; n < 3; n++) {
                float x = frame.left + frame.width() * n / 3;
                float y = frame.top + frame.height() * n / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, linePaint);
                canvas.drawLine(frame.left, y, frame.right, y, linePaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The touch in the picture's coordinates.
        Matrix toPicture = new Matrix();
        getImageMatrix().invert(toPicture);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toPicture.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float radius = toPicture.mapRadius(touchRadius);
                dragLeft = Math.abs(x - window.left) < Math.abs(x - window.right);
                dragTop = Math.abs(y - window.top) < Math.abs(y - window.bottom);
                float cornerX = dragLeft ? window.left : window.right;
                float cornerY = dragTop ? window.top : window.bottom;
                moving = Math.abs(x - cornerX) > radius || Math.abs(y - cornerY) > radius;
                if (moving && !window.contains(x, y)) {
                    return false;
                }
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    float width = getDrawable().getIntrinsicWidth();
                    float height = getDrawable().getIntrinsicHeight();
                    float dx = Math.max(-window.left, Math.min(width - window.right, x - lastX));
                    float dy = Math.max(-window.top, Math.min(height - window.bottom, y - lastY));
                    window.offset(dx, dy);
                } else {
                    resize(x, y, toPicture.mapRadius(touchRadius));
                }
                break;
            default:
                touching = false;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    // Moves the dragged corner to (x, y); the opposite corner stays, the window stays on the
    // picture and, where the picture leaves room, at least minSide wide and high.
    private void resize(float x, float y, float minSide) {
        float anchorX = dragLeft ? window.right : window.left;
        float anchorY = dragTop ? window.bottom : window.top;
        float maxW = dragLeft ? anchorX : getDrawable().getIntrinsicWidth() - anchorX;
        float maxH = dragTop ? anchorY : getDrawable().getIntrinsicHeight() - anchorY;
        // The least side is the touch radius here, not the library's separate minimum crop window
        // size.
        float w = Math.min(maxW, Math.max(minSide, Math.abs(x - anchorX)));
        float h = Math.min(maxH, Math.max(minSide, Math.abs(y - anchorY)));
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        window.set(dragLeft ? anchorX - w : anchorX, dragTop ? anchorY - h : anchorY,
                dragLeft ? anchorX : anchorX + w, dragTop ? anchorY : anchorY + h);
    }
}
