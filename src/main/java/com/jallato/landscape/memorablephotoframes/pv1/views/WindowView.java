/*
 * Fits a bitmap in the view under a chain of nested window shapes, lets the user move or resize
 * the outermost one, and plays or exports a zoom-through-the-window animation. setShape builds
 * ShapeFactory outlines, while setBitmap, refresh or a size change build four-corner quads; each
 * shape is half the previous one, and only one list exists at a time. Touch edits only the first,
 * active shape, and the sync methods then place the inner ones at the same relative spot. While
 * the static animating flag is set, onDraw draws a ladder of zoom factors and reschedules itself;
 * exportGif renders one ladder cycle offscreen into a GIF.
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.activity.MotionPhotoActivity;
import com.jallato.landscape.memorablephotoframes.ads.ClipShape;
import com.jallato.landscape.memorablephotoframes.ads.QuadClipShape;
import com.jallato.landscape.memorablephotoframes.ads.ShapeFactory;
import com.jallato.landscape.memorablephotoframes.ads.FileHelper;
import com.jallato.landscape.memorablephotoframes.ads.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WindowView extends View {

    /**
     * Both are set on ACTION_DOWN: dragging when the touch lands in the central half of the active
     * shape, resizing (rect mode only) when it lands on the bottom-right handle. During a move,
     * dragging wins if both are set.
     */
    private boolean dragging, resizing;
    /**
     * Position of the previous event; each move applies only the delta since then. It is updated
     * even when a move is rejected, so the rejected distance is dropped.
     */
    float lastX, lastY;
    /**
     * Corner picked on ACTION_DOWN, or null. A move offsets it and then rebuilds activeQuad's
     * path, and it takes priority over dragging the whole quad.
     */
    PointF dragPoint;
    private Bitmap bitmap;
    /**
     * Index 0 is the largest shape and the only one the user edits; each later entry starts at
     * half the size of the one before. It is null in quad mode, as quadShapes is in rect mode.
     */
    private List<ClipShape> rectShapes;
    private List<QuadClipShape> quadShapes;
    /**
     * The first shape added to its list, or null if none was built; it is the shape drawn with
     * handles and changed by touch.
     */
    private ClipShape activeRect;
    private QuadClipShape activeQuad;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * The bitmap's aspect-fit rectangle in the view. Edits are undone if they would leave it, and
     * the sync methods measure positions as fractions of it.
     */
    private RectF bounds;


    public WindowView(Context context) {
        super(context);
        // animating is static, so constructing any instance clears the flag for every WindowView.
        animating = false;
    }

    public WindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animating = false;
    }

    public WindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animating = false;
    }


    /**
     * The bitmap must already be set, because buildRectShapes fits against it. At zero view size
     * every rect is skipped and activeRect stays null.
     */
    public void setShape(int shape) {
        quadShapes = null;
        activeQuad = null;
        rectShapes = null;
        activeRect = null;
        this.strokePaint = new Paint();
        this.strokePaint.setColor(Color.WHITE);
        // setAlpha has to come after setColor, which replaces alpha as well; 1 out of 255 leaves
        // the outline nearly invisible.
        this.strokePaint.setAlpha(1);
        this.strokePaint.setStrokeWidth(4f);
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.fillPaint = new Paint();
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Paint.Style.FILL);

        buildRectShapes(shape);
        if (!animating)
            invalidate();
        // Resets the zoom ladder, so a later animation starts from its first state.
        buildScales();
    }

    /**
     * Quad mode: discards any rect shapes, keeps the new bitmap, and builds fresh quads fitted to
     * it.
     */
    public void setBitmap(Bitmap bitmap) {
        quadShapes = null;
        activeQuad = null;
        rectShapes = null;
        activeRect = null;
        this.bitmap = bitmap;
        this.strokePaint = new Paint();
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setAlpha(1);
        this.strokePaint.setStrokeWidth(4f);
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.fillPaint = new Paint();
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Paint.Style.FILL);

        buildQuadShapes();
        if (!animating)
            invalidate();
        buildScales();
    }

    /**
     * Builds quads only when none exist. In rect mode this discards the rect shapes and switches
     * to quads, while existing quads keep their edits.
     */
    public void refresh() {
        if (quadShapes == null) {
            rectShapes = null;
            activeRect = null;
            activeQuad = null;
            buildQuadShapes();
        }
        if (!animating)
            invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null || this.bounds == null) {
            return;
        }
        if (!animating) {
            canvas.drawBitmap(bitmap, null, bounds, null);

            if (rectShapes != null) {

                // Each save stays open through this loop, so the clips stack. Shape i is drawn
                // inside the intersection of its own path and every earlier one, which keeps inner
                // windows inside outer ones.
                for (ClipShape rect : this.rectShapes) {
                    canvas.save();
                    canvas.clipPath(rect.getPath());
                    rect.drawClipped(canvas, bitmap);
                }

                for (ClipShape rect : this.rectShapes) {
                    // One restore per save above; this clears the stacked clips before the handles
                    // are drawn.
                    canvas.restore();
                }

            }

            if (quadShapes != null) {

                for (QuadClipShape quad : this.quadShapes) {
                    canvas.save();
                    canvas.clipPath(quad.getPath());
                    quad.drawClipped(canvas, bitmap);
                }

                for (QuadClipShape quad : this.quadShapes) {
                    canvas.restore();
                }

            }

            // Resize handle of radius tolerance at the bottom-right corner, the spot onRectTouch
            // tests.
            if (activeRect != null) {
                canvas.drawCircle(activeRect.getBounds().right, activeRect.getBounds().bottom, activeRect.tolerance, this.fillPaint);

            }

            // Quad mode shows the active outline and a dot of radius tolerance on each corner.
            if (activeQuad != null) {
                canvas.drawPath(activeQuad.getPath(), this.strokePaint);
                canvas.drawCircle(activeQuad.topLeft.x, activeQuad.topLeft.y, activeQuad.tolerance, this.fillPaint);
                canvas.drawCircle(activeQuad.topRight.x, activeQuad.topRight.y, activeQuad.tolerance, this.fillPaint);
                canvas.drawCircle(activeQuad.bottomLeft.x, activeQuad.bottomLeft.y, activeQuad.tolerance, this.fillPaint);
                canvas.drawCircle(activeQuad.bottomRight.x, activeQuad.bottomRight.y, activeQuad.tolerance, this.fillPaint);
            }
        } else if (rectShapes != null) {
            drawRectAnimation(canvas);
        } else if (quadShapes != null) {
            drawQuadAnimation(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Quads are rebuilt for the new size, losing their edits; rect shapes and bounds are left
        // unchanged.
        if (this.bitmap != null)
            if (rectShapes == null) {
                buildQuadShapes();
            }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (rectShapes != null)
            onRectTouch(ev);
        else if (quadShapes != null)
            onQuadTouch(ev);
        if (!animating)
            invalidate();
        // Returning true in every case keeps the MOVE and UP events of the gesture coming to this
        // view.
        return true;
    }

    /**
     * Needs activeRect to be non-null, that is, rect shapes built at a nonzero size.
     */
    private void onRectTouch(MotionEvent ev) {
        Matrix halfer;
        float scaler;
        RectF resizeHandle, area;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Square hit area of side tolerance centred on the bottom-right corner; with
                // tolerance 30 it reaches 15 pixels each way.
                resizeHandle = new RectF(
                        this.activeRect.getBounds().right - this.activeRect.tolerance / 2f,
                        this.activeRect.getBounds().bottom - this.activeRect.tolerance / 2f,
                        this.activeRect.getBounds().right + this.activeRect.tolerance / 2f,
                        this.activeRect.getBounds().bottom + this.activeRect.tolerance / 2f);
                resizing = resizeHandle.contains(ev.getX(), ev.getY());
                RectF inner = new RectF(this.activeRect.getBounds());
                halfer = new Matrix();
                // Halving the bounds about their centre gives the central region, half as wide and
                // half as high, where a drag can start.
                halfer.postScale(0.5f, 0.5f, inner.centerX(), inner.centerY());
                halfer.mapRect(inner);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = inner.contains(lastX, lastY);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The whole step is reversed rather than clamped if the new bounds leave the
                    // picture.
                    this.activeRect.getPath().offset(ev.getX() - lastX, ev.getY() - lastY);
                    this.activeRect.updateBounds();
                    if (!bounds.contains(this.activeRect.getBounds())) {
                        this.activeRect.getPath().offset(-(ev.getX() - lastX), -(ev.getY() - lastY));
                        this.activeRect.updateBounds();
                    }
                    syncRects();
                } else if (resizing) {
                    Matrix transform = new Matrix();
                    // Growth ratio per axis. Width 200 dragged 20 right gives h = 1.1, and height
                    // 100 dragged 10 up gives v = 0.9; the larger, 1.1, is applied to both axes so
                    // proportions hold.
                    float h = (this.activeRect.getBounds().width() + (ev.getX() - lastX)) / this.activeRect.getBounds().width();
                    float v = (this.activeRect.getBounds().height() + (ev.getY() - lastY)) / this.activeRect.getBounds().height();
                    scaler = h > v ? h : v;
                    area = new RectF(this.activeRect.getBounds());
                    // The pivot sits at the same relative place in the shape as the shape's centre
                    // holds in the picture. At px 0.5 the shape scales about its centre; near the
                    // right edge (px near 1) it grows leftward.
                    float px = (area.centerX() - bounds.left) / bounds.width();
                    float py = (area.centerY() - bounds.top) / bounds.height();
                    transform.postScale(scaler, scaler, area.left + area.width() * px, area.top + area.height() * py);
                    this.activeRect.getPath().transform(transform);
                    this.activeRect.updateBounds();
                    // area is the copy taken before scaling, so the inverse scale about the same
                    // pivot undoes the step exactly.
                    if (!bounds.contains(this.activeRect.getBounds())) {
                        transform.reset();
                        scaler = 1 / scaler;
                        transform.postScale(scaler, scaler, area.width() * px + area.left, area.height() * py + area.top);
                        this.activeRect.getPath().transform(transform);
                        this.activeRect.updateBounds();
                    }
                    syncRects();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }

    }

    /**
     * Needs activeQuad to be non-null. A touched corner takes priority over moving the whole quad,
     * and touches elsewhere outside the central half change nothing.
     */
    private void onQuadTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragPoint = null;
                this.dragPoint = this.activeQuad.findTouchedPoint(ev);
                RectF inner = new RectF(this.activeQuad.getBounds());
                Matrix halfer = new Matrix();
                halfer.postScale(0.5f, 0.5f, inner.centerX(), inner.centerY());
                halfer.mapRect(inner);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = inner.contains(lastX, lastY);
                break;
            case MotionEvent.ACTION_UP:
                dragPoint = null;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPoint != null) {
                    dragPoint.offset(ev.getX() - lastX, ev.getY() - lastY);
                    this.activeQuad.updatePath();
                    // Only the moved corner is tested against the picture, and only that corner is
                    // pushed back if it leaves.
                    if (!bounds.contains(dragPoint.x, dragPoint.y)) {
                        dragPoint.offset(-(ev.getX() - lastX), -(ev.getY() - lastY));
                        this.activeQuad.updatePath();
                    }
                    syncQuads();
                } else if (dragging) {
                    // All four corners shift by the same delta, and all are shifted back if the
                    // quad's bounding box leaves the picture.
                    this.activeQuad.bottomRight.offset(ev.getX() - lastX, ev.getY() - lastY);
                    this.activeQuad.bottomLeft.offset(ev.getX() - lastX, ev.getY() - lastY);
                    this.activeQuad.topRight.offset(ev.getX() - lastX, ev.getY() - lastY);
                    this.activeQuad.topLeft.offset(ev.getX() - lastX, ev.getY() - lastY);
                    this.activeQuad.updatePath();
                    if (!bounds.contains(this.activeQuad.getBounds())) {
                        this.activeQuad.bottomRight.offset(-(ev.getX() - lastX), -(ev.getY() - lastY));
                        this.activeQuad.bottomLeft.offset(-(ev.getX() - lastX), -(ev.getY() - lastY));
                        this.activeQuad.topRight.offset(-(ev.getX() - lastX), -(ev.getY() - lastY));
                        this.activeQuad.topLeft.offset(-(ev.getX() - lastX), -(ev.getY() - lastY));
                        this.activeQuad.updatePath();
                    }
                    syncQuads();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }
    }

    /**
     * s runs 50, 25, 12.5, 6.25, 3.125, 1.5625, so there are six halvings and at most six shapes,
     * the first already half the picture. For a picture 640 wide the widths are 320, 160, 80, 40,
     * 20 and 10.
     */
    private void buildRectShapes(int shape) {
        this.rectShapes = new ArrayList<>();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        rect = fitRect(rect, this.bitmap);
        this.bounds = rect;
        float s = 50;
        // Touch tolerance of 10 dp in pixels, for example 30 at density 3.
        int threshd = (int) (10 * getResources().getDisplayMetrics().density);
        while (s >= 1) {
            rect = halveRect(rect);
            // Shapes under one pixel are skipped, so a view that has not been laid out gives an
            // empty list.
            if (rect.width() >= 1 && rect.height() >= 1) {
                ClipShape q = new ClipShape();
                q.setPath(ShapeFactory.createShape(shape, new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom)));
                q.setTolerance(threshd);
                rectShapes.add(q);
                if (this.activeRect == null)
                    this.activeRect = q;
            }
            s /= 2;
        }
    }

    /**
     * Uses the same six halvings without the size check, so six quads are always added, even empty
     * ones.
     */
    private void buildQuadShapes() {
        this.activeQuad = null;
        this.quadShapes = new ArrayList<>();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        rect = fitRect(rect, this.bitmap);
        Log.e("view w h", getWidth() + " " + getHeight());
        this.bounds = rect;
        float s = 50;
        int threshd = (int) (10 * getResources().getDisplayMetrics().density);
        while (s >= 1) {
            rect = halveRect(rect);
            QuadClipShape q = new QuadClipShape();
            q.setPoints(new PointF(rect.left, rect.top), new PointF(rect.right, rect.top), new PointF(rect.right, rect.bottom), new PointF(rect.left, rect.bottom));
            q.setTolerance(threshd);
            quadShapes.add(q);
            if (this.activeQuad == null)
                this.activeQuad = q;
            s /= 2;
        }
    }

    /**
     * Each corner of the active quad is turned into a fraction of the picture. Each later quad
     * then gets corners at those fractions of the previous quad's bounding box, working inward so
     * each quad fits one already updated. For example, a corner 25% across the picture puts the
     * next quad's matching corner 25% across the outer box.
     */
    private void syncQuads() {
        float tpx = (this.activeQuad.topLeft.x - bounds.left) / bounds.width();
        float tpy = (this.activeQuad.topLeft.y - bounds.top) / bounds.height();
        float trx = (this.activeQuad.topRight.x - bounds.left) / bounds.width();
        float try_ = (this.activeQuad.topRight.y - bounds.top) / bounds.height();
        float blx = (this.activeQuad.bottomLeft.x - bounds.left) / bounds.width();
        float bly = (this.activeQuad.bottomLeft.y - bounds.top) / bounds.height();
        float brx = (this.activeQuad.bottomRight.x - bounds.left) / bounds.width();
        float bry = (this.activeQuad.bottomRight.y - bounds.top) / bounds.height();
        Log.e("scale", tpx + " " + tpy + " " + trx + " " + try_ + " " + blx + " " + bly + " " + brx + " " + bry + " ");
        QuadClipShape prev, cur;
        for (int i = 1; i < quadShapes.size(); i++) {
            prev = quadShapes.get(i - 1);
            cur = quadShapes.get(i);
            cur.setPoints(
                    new PointF(prev.getBounds().left + prev.getBounds().width() * tpx, prev.getBounds().top + prev.getBounds().height() * tpy),
                    new PointF(prev.getBounds().left + prev.getBounds().width() * trx, prev.getBounds().top + prev.getBounds().height() * try_),
                    new PointF(prev.getBounds().left + prev.getBounds().width() * blx, prev.getBounds().top + prev.getBounds().height() * bly),
                    new PointF(prev.getBounds().left + prev.getBounds().width() * brx, prev.getBounds().top + prev.getBounds().height() * bry)
            );
        }
    }

    /**
     * Returns a new rectangle half as wide and high about the same centre and leaves the argument
     * untouched: (0, 0, 640, 480) becomes (160, 120, 480, 360).
     */
    private RectF halveRect(RectF rect) {
        RectF area = new RectF(rect);
        Matrix halfer = new Matrix();
        halfer.postScale(0.5f, 0.5f, rect.centerX(), rect.centerY());
        halfer.mapRect(area);
        area.offset(rect.width() * 0, rect.height() * 0);
        return area;
    }

    /**
     * Largest rectangle with the bitmap's aspect ratio that fits, centred in rect. A 1080 by 1920
     * view with a 4000 by 3000 bitmap gives ratio 0.75, so 1080 by 810 from y 555. A 1000 by 3000
     * bitmap would need height 3240, which is too tall, so the result is 640 by 1920 from x 220.
     */
    private RectF fitRect(RectF rect, Bitmap bitmap) {
        float bh = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        float w = rect.width();
        float h = w * bh;
        if (h > rect.height()) {
            h = rect.height();
            w = h / bh;
        }
        RectF fit = new RectF(0, 0, w, h);
        fit.offsetTo(rect.centerX() - fit.centerX(), rect.centerY() - fit.centerY());
        return fit;
    }

    /**
     * Shared by all instances. When true, onDraw draws the animation, and touch handling and the
     * setters skip invalidate.
     */
    public static boolean animating = false;

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Only moves the inner shapes and never resizes them. Each one's top-left corner goes to the
     * active shape's left and top fractions of the picture, measured inside the previous shape. So
     * with the active shape's left edge 25% across the picture, the next shape's left edge sits
     * 25% across the active one.
     */
    private void syncRects() {
        float tpx = (this.activeRect.getBounds().left - bounds.left) / bounds.width();
        float tpy = (this.activeRect.getBounds().top - bounds.top) / bounds.height();
        float trx = (this.activeRect.getBounds().right - bounds.left) / bounds.width();
        float try_ = (this.activeRect.getBounds().bottom - bounds.top) / bounds.height();
        float blx = (this.activeRect.getBounds().left - bounds.left) / bounds.width();
        float bly = (this.activeRect.getBounds().bottom - bounds.top) / bounds.height();
        float brx = (this.activeRect.getBounds().right - bounds.left) / bounds.width();
        float bry = (this.activeRect.getBounds().top - bounds.top) / bounds.height();
        Log.e("scale", tpx + " " + tpy + " " + brx + " " + bry + " " + trx + " " + try_ + " " + blx + " " + bly + " ");
        ClipShape prev, cur;
        for (int i = 1; i < rectShapes.size(); i++) {
            prev = rectShapes.get(i - 1);
            cur = rectShapes.get(i);
            cur.getPath().offset(prev.getBounds().left + prev.getBounds().width() * tpx - cur.getBounds().left, prev.getBounds().height() * bry + prev.getBounds().top - cur.getBounds().top);
            cur.updateBounds();
        }
    }

    /**
     * Writes the frames to a new file in the app's motion folder, named after the current time in
     * milliseconds; the folder is created if missing. The path also goes into
     * MotionPhotoActivity.gifPath once the file is created. File errors are only printed, and the
     * path is returned either way.
     */
    public String saveGif(Activity act, List<Bitmap> bitmapList) {
        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.setRepeat(0);
        gifEncoder.setDelay(150);
        File directory = FileHelper.getStorageFile(act, FileHelper.prefixWithAppName(act.getString(R.string.txt_motion)));
        if (!directory.exists())
            directory.mkdirs();
        File file = new File(directory, System.currentTimeMillis() + ".gif");
        try {
            file.createNewFile();
            MotionPhotoActivity.gifPath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        gifEncoder.start(fileOutputStream);
        for (Bitmap bitmap : bitmapList)
            gifEncoder.addFrame(bitmap);
        gifEncoder.finish();
        broadcastNewPicture(getContext(), file);
        return file.getPath();
    }

    /**
     * Picks the frame source by mode. Both sources reset and advance the same ladder that the live
     * animation uses.
     */
    public String exportGif(Activity act) {
        if (rectShapes == null) {
            List<Bitmap> list = getBitmapList();
            return saveGif(act, list);
        } else {
            List<Bitmap> list = getFinalBitmapListShape();
            return saveGif(act, list);
        }
    }


    private class Scale {
        float factor;
    }

    /**
     * From API 24 on, the URI comes from FileProvider with authority package name plus
     * .fileprovider; below that it is a file URI. New-picture and media-scanner broadcasts then
     * announce the file.
     */
    private void broadcastNewPicture(Context context, File file) {

        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        new Intent("com.android.camera.NEW_PICTURE", uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Zoom factors, largest first; drawing goes through them in order.
     */
    private ArrayList<Scale> scales;
    /**
     * Smallest factor built, used by advanceScales to refill the ladder.
     */
    private float finalScale;

    // Zoom levels starting at 2, each 14 steps of 1.05x smaller than the previous one.
    private void buildScales() {
        // Division runs until f drops below the threshold, which takes 157 steps. Keeping every
        // 14th gives 12 levels, from 2 down to about 0.0011, each about 1.98 times smaller than
        // the one before.
        int j = 0;
        scales = new ArrayList<Scale>();
        Scale scale = new Scale();
        scale.factor = 2;
        finalScale = 2;
        scales.add(scale);
        float f = scale.factor;

        while (f >= 0.000976562f) {
            f /= 1.05f;
            j++;
            if (j == 14) {
                scale = new Scale();
                scale.factor = f;
                scales.add(scale);
                finalScale = f;
                j = 0;
            }
        }
        Log.e("size", String.valueOf(scales.size()));

    }

    // Grows every zoom level by one step; once the largest passes the limit it is
    // recycled as the smallest and true is returned.
    private boolean advanceScales() {
        for (Scale scale : scales) {
            scale.factor *= 1.05f;
        }

        // 3.9598 is about 2 × 1.05^14, which the largest level reaches after roughly fourteen
        // calls, when the second level is back at 2. Dropping it and appending finalScale restores
        // the starting ladder, so the cycle repeats.
        if (scales.get(0).factor > 3.9598f) {
            Log.e("scale last", String.valueOf(scales.get(0).factor));
            scales.remove(0);
            Scale scale = new Scale();
            scale.factor = finalScale;
            scales.add(scale);
            return true;
        } else {
            return false;
        }
    }

    int index = 0;

    /**
     * The translate puts the active shape's centre at the canvas centre, and the scale makes its
     * width fill the canvas, so a shape 540 wide on a canvas 1080 wide is shown at 2x. The picture
     * is drawn once, then once per ladder level into the shape's bounds.
     */
    private void drawRectAnimation(Canvas canvas) {
        Path mask;
        int focusX, focusY;
        float scaler;
        RectF dest;
        dest = this.activeRect.getBounds();
        scaler = canvas.getWidth() / dest.width();
        float offX = ((canvas.getWidth() / 2) - dest.centerX());
        float offY = ((canvas.getHeight() / 2) - dest.centerY());
        // The zoom centre is the centre of the last, smallest shape, so the copies close in on the
        // innermost window.
        focusX = (int) rectShapes.get(rectShapes.size() - 1).getBounds().centerX();
        focusY = (int) rectShapes.get(rectShapes.size() - 1).getBounds().centerY();
        Log.e("center", String.valueOf(focusX) + " " + focusY);
        mask = this.activeRect.getPath();
        Log.e("screenF", String.valueOf(scaler));
        canvas.save();
        canvas.translate(offX, offY);
        canvas.scale(scaler, scaler, dest.centerX(), dest.centerY());
        canvas.clipRect(dest);
        canvas.drawBitmap(bitmap, null, bounds, null);
        for (int i = 0; i < scales.size(); i++) {
            Scale scale = scales.get(i);
            float factor = scale.factor;
            canvas.save();
            canvas.scale(factor, factor, focusX, focusY);
            // The clip comes after the scale, so the window outline grows with its copy of the
            // picture; the restore keeps clips from stacking between levels.
            canvas.clipPath(mask);
            canvas.drawBitmap(bitmap, null, dest, null);
            canvas.restore();
        }

        canvas.restore();

        // Advances the ladder one step per frame and requests the next frame 90 ms later.
        advanceScales();
        postInvalidateDelayed(90);
    }

    /**
     * Quad counterpart of drawRectAnimation, using activeQuad's bounds and path and requesting the
     * next frame 40 ms later.
     */
    private void drawQuadAnimation(Canvas canvas) {
        Path mask;
        int focusX, focusY;
        float scaler;
        RectF dest;
        dest = this.activeQuad.getBounds();
        scaler = canvas.getWidth() / dest.width();
        float offX = ((canvas.getWidth() / 2) - dest.centerX());
        float offY = ((canvas.getHeight() / 2) - dest.centerY());
        focusX = (int) quadShapes.get(quadShapes.size() - 1).getBounds().centerX();
        focusY = (int) quadShapes.get(quadShapes.size() - 1).getBounds().centerY();
        mask = this.activeQuad.getPath();
        canvas.save();
        canvas.translate(offX, offY);
        canvas.scale(scaler, scaler, dest.centerX(), dest.centerY());
        canvas.clipRect(dest);
        canvas.drawBitmap(bitmap, null, bounds, null);
        for (int i = 0; i < scales.size(); i++) {
            Scale scale = scales.get(i);
            float factor = scale.factor;
            canvas.save();
            canvas.scale(factor, factor, focusX, focusY);
            canvas.clipPath(mask);
            canvas.drawBitmap(bitmap, null, dest, null);
            canvas.restore();
        }

        canvas.restore();

        advanceScales();
        postInvalidateDelayed(40);


    }


    /**
     * Renders the quad animation into one offscreen bitmap the size of the view. The ladder is
     * reset first, and frames are collected until advanceScales reports a wrap, so the list holds
     * one loop of about fourteen frames.
     */
    private List<Bitmap> getBitmapList() {
        Path mask;
        int focusX, focusY;
        float scaler;
        RectF dest;
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        List<Bitmap> bitmapList = new ArrayList<>();
        dest = this.activeQuad.getBounds();
        scaler = canvas.getWidth() / dest.width();
        float offX = ((canvas.getWidth() / 2) - dest.centerX());
        float offY = ((canvas.getHeight() / 2) - dest.centerY());

        focusX = (int) quadShapes.get(quadShapes.size() - 1).getBounds().centerX();
        focusY = (int) quadShapes.get(quadShapes.size() - 1).getBounds().centerY();
        mask = this.activeQuad.getPath();
        buildScales();
        do {
            // CLEAR wipes the previous frame, because the same output bitmap is reused for every
            // frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.save();
            canvas.translate(offX, offY);
            canvas.scale(scaler, scaler, dest.centerX(), dest.centerY());
            canvas.clipRect(dest);
            canvas.drawBitmap(bitmap, null, bounds, null);
            for (int i = 0; i < scales.size(); i++) {
                Scale scale = scales.get(i);
                float factor = scale.factor;
                canvas.save();
                canvas.scale(factor, factor, focusX, focusY);
                canvas.clipPath(mask);
                canvas.drawBitmap(bitmap, null, dest, null);
                canvas.restore();
                Log.e("ok", String.valueOf(i));
            }
            canvas.restore();
            // Each frame is a new bitmap cut from output at dest's rectangle, truncated to whole
            // pixels.
            bitmapList.add(Bitmap.createBitmap(output, (int) dest.left, (int) dest.top, (int) dest.width(), (int) dest.height()));

        } while (!advanceScales());
        return bitmapList;
    }

    /**
     * Rect-mode counterpart of getBitmapList, using activeRect's bounds and path, with the
     * smallest rect shape's centre as the zoom centre.
     */
    private List<Bitmap> getFinalBitmapListShape() {
        Path mask;
        int focusX, focusY;
        float scaler;
        RectF dest;
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        List<Bitmap> bitmapList = new ArrayList<>();
        try {
            dest = this.activeRect.getBounds();
        } catch (Exception e) {
            Log.e("Rect", "error" + e.getMessage());
            dest = new RectF();
        }

        scaler = canvas.getWidth() / dest.width();
        float offX = ((canvas.getWidth() / 2) - dest.centerX());
        float offY = ((canvas.getHeight() / 2) - dest.centerY());
        focusX = (int) rectShapes.get(rectShapes.size() - 1).getBounds().centerX();
        focusY = (int) rectShapes.get(rectShapes.size() - 1).getBounds().centerY();
        mask = this.activeRect.getPath();
        buildScales();
        do {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.save();
            canvas.translate(offX, offY);
            canvas.scale(scaler, scaler, dest.centerX(), dest.centerY());
            canvas.clipRect(dest);
            canvas.drawBitmap(bitmap, null, bounds, null);
            for (int i = 0; i < scales.size(); i++) {
                Scale scale = scales.get(i);
                float factor = scale.factor;
                canvas.save();
                canvas.scale(factor, factor, focusX, focusY);
                canvas.clipPath(mask);
                canvas.drawBitmap(bitmap, null, dest, null);
                canvas.restore();
                Log.e("ok1", String.valueOf(i));
            }
            canvas.restore();
            bitmapList.add(Bitmap.createBitmap(output, (int) dest.left, (int) dest.top, (int) dest.width(), (int) dest.height()));

        } while (!advanceScales());
        return bitmapList;
    }

}
