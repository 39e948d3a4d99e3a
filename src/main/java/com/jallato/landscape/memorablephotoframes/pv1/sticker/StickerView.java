/*
 * A layout whose children (the photo) are drawn first and its stickers over them, so a capture
 * of the view holds both. A touch on a sticker selects it (and brings it to the front): one finger
 * moves it, two fingers scale and turn it. The selected sticker gets a border and four icons at
 * its corners: delete (top left), flip (top right), adjust (bottom left) and scale-and-turn
 * (bottom right, dragged). A tap reports a click, a second quick tap a double tap. Touches that
 * miss every sticker clear the selection and go on to the children. While locked nothing is
 * selected or moved and no border or icon shows.
 */
package com.jallato.landscape.memorablephotoframes.pv1.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jallato.landscape.memorablephotoframes.ads.TouchMatrixHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stickers are kept in a list in drawing order, so the last sticker is drawn on top and hit first.
 * handlingSticker is the selected sticker and may be null. A gesture is classified at ACTION_DOWN,
 * and ACTION_UP reports it as a zoom, a drag, a click or a double tap.
 */
public class StickerView extends FrameLayout {
    /**
     * Icon ids match corner indexes in Sticker.getCorners: 0 top left, 1 top right, 2 bottom left,
     * 3 bottom right.
     */
    private static final int ICON_DELETE = 0, ICON_FLIP = 1, ICON_ADJUST = 2, ICON_ZOOM = 3;
    /**
     * One label and one colour per icon id, in the same order.
     */
    private static final String[] ICON_LABELS = {"X", "F", "A", "Z"};
    private static final int[] ICON_COLORS = {0xffe53935, 0xff1e88e5, 0xff43a047, 0xfffb8c00};

    private final List<Sticker> stickers = new ArrayList<>();
    private Sticker handlingSticker;
    private OnStickerOperationListener listener;
    private boolean locked, showIcons = true, borderVisible = true, bringToFront = true;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp, so 24 px at density 2; touches within 1.5 times this radius hit an icon.
     */
    private final float iconRadius;

    private TouchMatrixHandler touchHandler;
    /**
     * The sticker's matrix when the scale-and-turn icon was pressed.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Set per gesture: the drag went past the touch slop, or a second finger came down.
     */
    private boolean zoomingByIcon, moved, zoomed;
    private float downX, downY, centerX, centerY, downDistance, downAngle;
    private Sticker lastClicked;
    private long lastClickTime;

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerAdjust(Sticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        iconPaint.setTextAlign(Paint.Align.CENTER);
        iconRadius = 12 * getResources().getDisplayMetrics().density;
        iconPaint.setTextSize(iconRadius);
    }

    public void configure(Context context, boolean locked, boolean showIcons, boolean borderVisible, boolean bringToFront) {
        this.locked = locked;
        this.showIcons = showIcons;
        this.borderVisible = borderVisible;
        this.bringToFront = bringToFront;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
        invalidate();
    }

    public Sticker getHandlingSticker() {
        return handlingSticker;
    }

    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    /**
     * Puts the sticker in the middle, at half the view's smaller side, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Skipped while the view is not laid out, or for a sticker with no positive size; the
        // sticker then keeps its current matrix.
        if (getWidth() > 0 && sticker.getWidth() > 0 && sticker.getHeight() > 0) {
            // For a 1000x800 view and a 400x200 sticker, the scale is min(2.5, 4) / 2 = 1.25,
            // giving a 500x250 box. The translation is then (1000 - 500) / 2 = 250 and (800 - 250)
            // / 2 = 275.
            float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2;
            sticker.getMatrix().setScale(scale, scale);
            sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null)
            listener.onStickerAdded(sticker);
        invalidate();
    }

    /**
     * Puts the given sticker in the place of the selected one, keeping that one's position.
     */
    public void updateSticker(Sticker sticker) {
        // With no selection, index is -1 and the list is left unchanged.
        int index = stickers.indexOf(handlingSticker);
        if (index >= 0 && sticker != handlingSticker) {
            // Only the matrix is carried over; flip, opacity and colour position are those of the
            // new sticker.
            sticker.getMatrix().set(handlingSticker.getMatrix());
            stickers.set(index, sticker);
            handlingSticker = sticker;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, so stickers cover the photo in a capture of the view.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers)
            sticker.draw(canvas);
        if (locked || handlingSticker == null)
            return;
        float[] c = handlingSticker.getCorners();
        // Draws the edges top left to top right, top right to bottom right, bottom right to bottom
        // left, and bottom left to top left.
        if (borderVisible)
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        if (showIcons)
            for (int i = 0; i < 4; i++) {
                iconPaint.setColor(ICON_COLORS[i]);
                canvas.drawCircle(c[2 * i], c[2 * i + 1], iconRadius, iconPaint);
                iconPaint.setColor(Color.WHITE);
                // Raising the baseline by a third of the radius roughly centres the label
                // vertically in its circle.
                canvas.drawText(ICON_LABELS[i], c[2 * i], c[2 * i + 1] + iconRadius / 3, iconPaint);
            }
    }

    /**
     * Returns -1 while locked, while icons are hidden or when nothing is selected, so icons can be
     * hit only when drawn.
     */
    private int iconAt(float x, float y) {
        if (locked || !showIcons || handlingSticker == null)
            return -1;
        float[] c = handlingSticker.getCorners();
        for (int i = 0; i < 4; i++)
            if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= iconRadius * 1.5f)
                return i;
        return -1;
    }

    private Sticker stickerAt(float x, float y) {
        // Searching from the end finds the top-most sticker, the one drawn last.
        for (int i = stickers.size() - 1; i >= 0; i--)
            if (stickers.get(i).contains(x, y))
                return stickers.get(i);
        return null;
    }

    /**
     * Takes the gesture from the children when it starts on an icon or a sticker; otherwise the
     * selection is cleared.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; later events of the gesture then go to this view's
        // onTouchEvent.
        if (locked || event.getActionMasked() != MotionEvent.ACTION_DOWN)
            return false;
        if (iconAt(event.getX(), event.getY()) >= 0 || stickerAt(event.getX(), event.getY()) != null)
            return true;
        // A press that misses every sticker and icon also deselects, and the children keep the
        // gesture.
        setHandlingSticker(null);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared so that a press on an icon leaves later moves to the zoom branch or to
                // nothing.
                touchHandler = null;
                switch (iconAt(x, y)) {
                    case ICON_DELETE:
                        Sticker deleted = handlingSticker;
                        stickers.remove(deleted);
                        setHandlingSticker(null);
                        if (listener != null)
                            listener.onStickerDeleted(deleted);
                        return true;
                    case ICON_FLIP:
                        // handlingSticker is non-null here, because iconAt returns -1 without a
                        // selection.
                        handlingSticker.flip();
                        invalidate();
                        if (listener != null)
                            listener.onStickerFlipped(handlingSticker);
                        return true;
                    case ICON_ADJUST:
                        if (listener != null)
                            listener.onStickerAdjust(handlingSticker);
                        return true;
                    case ICON_ZOOM:
                        float[] c = handlingSticker.getCorners();
                        // The box centre is the midpoint of the top-left and bottom-right corners.
                        centerX = (c[0] + c[6]) / 2;
                        centerY = (c[1] + c[7]) / 2;
                        downDistance = (float) Math.hypot(x - centerX, y - centerY);
                        downAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                        downMatrix.set(handlingSticker.getMatrix());
                        zoomingByIcon = true;
                        return true;
                }
                Sticker sticker = stickerAt(x, y);
                if (sticker == null) {
                    setHandlingSticker(null);
                    return false;
                }
                // Moving the sticker to the end of the list draws it on top and makes it the first
                // one hit next time.
                if (bringToFront) {
                    stickers.remove(sticker);
                    stickers.add(sticker);
                }
                setHandlingSticker(sticker);
                if (listener != null)
                    listener.onStickerTouchedDown(sticker);
                downX = x;
                downY = y;
                moved = zoomed = zoomingByIcon = false;
                // The handler gets the sticker's own matrix and a callback that redraws the view.
                // It is fed this down event so it starts from this point.
                touchHandler = new TouchMatrixHandler(sticker.getMatrix(), m -> invalidate());
                touchHandler.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (zoomingByIcon) {
                    // The matrix is rebuilt from downMatrix each time, so the change is measured
                    // from the press: if the finger started 100 px from the centre and is now 150
                    // px away, the scale is 1.5.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / downDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    handlingSticker.getMatrix().set(downMatrix);
                    handlingSticker.getMatrix().postScale(scale, scale, centerX, centerY);
                    handlingSticker.getMatrix().postRotate(angle - downAngle, centerX, centerY);
                    invalidate();
                } else if (touchHandler != null) {
                    // Once past the touch slop, moved stays true until the next press, so the
                    // release is a drag, not a click.
                    if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                        moved = true;
                    touchHandler.onTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any second finger makes the release count as a zoom, even when only a drag
                // followed.
                zoomed = true;
                if (touchHandler != null)
                    touchHandler.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchHandler != null)
                    touchHandler.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                // Zoom takes precedence over drag, and drag over tap.
                if (zoomingByIcon || zoomed) {
                    if (listener != null)
                        listener.onStickerZoomFinished(handlingSticker);
                } else if (touchHandler != null && moved) {
                    if (listener != null)
                        listener.onStickerDragFinished(handlingSticker);
                } else if (touchHandler != null) {
                    // With a 300 ms timeout, releases at 0 ms and 200 ms on the same sticker make
                    // a double tap; the time runs from the last click's release.
                    boolean doubleTap = lastClicked == handlingSticker
                            && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                    // Forgetting the sticker after a double tap makes a third quick tap a plain
                    // click.
                    lastClicked = doubleTap ? null : handlingSticker;
                    lastClickTime = event.getEventTime();
                    if (listener != null) {
                        if (doubleTap)
                            listener.onStickerDoubleTapped(handlingSticker);
                        else
                            listener.onStickerClicked(handlingSticker);
                    }
                }
                touchHandler = null;
                zoomingByIcon = false;
                return true;
        }
        return true;
    }
}
