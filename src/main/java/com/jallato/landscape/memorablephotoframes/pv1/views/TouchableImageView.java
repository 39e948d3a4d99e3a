/*
 * A picture that one finger drags and two fingers zoom and turn (TouchMatrixHandler). A new
 * picture or size starts centred, filling the view. The mirror editor keeps copies in step: the
 * match methods give this view the touched view's placement, mirrored across the views' centre
 * lines where this view holds a flipped copy of the picture, so that the copies stay reflections
 * of each other; the listener hears every move.
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jallato.landscape.memorablephotoframes.ads.TouchMatrixHandler;

public class TouchableImageView extends ImageView implements TouchMatrixHandler.OnMatrixChangeListener {
    /**
     * Which copy of the picture each of the four mirror slots holds (1 flipped across, 2 flipped
     * up-down, 3 both) for mirror options 13 to 16; options 5 to 8 hold copy i ^ k in slot i.
     */
    private static final int[][] SLOT_FLIPS = {{1, 0, 1, 0}, {0, 1, 1, 0}, {1, 0, 0, 1}, {0, 1, 0, 1}};

    final Matrix matrix = new Matrix();
    private TouchMatrixHandler touchHandler = new TouchMatrixHandler(matrix, this);
    private OnTouchImageViewListener listener;
    /**
     * True fits the whole picture inside the view instead of filling the view.
     */
    boolean fitInside;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public TouchableImageView(Context context) {
        this(context, null);
    }

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    void reset() {
        Drawable d = getDrawable();
        // matrix is null while ImageView's constructor sets a picture from XML.
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        float sx = getWidth() / (float) d.getIntrinsicWidth(), sy = getHeight() / (float) d.getIntrinsicHeight();
        float scale = fitInside ? Math.min(sx, sy) : Math.max(sx, sy);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A cancelled gesture gets no up event, so the handler's pointer count starts over.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
            touchHandler = new TouchMatrixHandler(matrix, this);
        else
            touchHandler.onTouchEvent(event);
        return true;
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        setImageMatrix(m);
        if (listener != null)
            listener.onMove();
    }

    /**
     * Two-view mirrors: options 1, 2 (flipped across), 3, 4 (flipped up-down), 11 and 12 (both).
     */
    public void matchMirrorPosition(TouchableImageView source, int mirrorOption) {
        follow(source, mirrorOption == 1 || mirrorOption == 2 || mirrorOption == 11 || mirrorOption == 12,
                mirrorOption == 3 || mirrorOption == 4 || mirrorOption == 11 || mirrorOption == 12);
    }

    /**
     * Four-slot mirrors; the views are numbered 3 to 6 for slots 0 to 3 (two rows of two).
     */
    public void matchSlotPosition(TouchableImageView source, int mirrorOption, int sourceNumber, int number) {
        int from = sourceNumber - 3, to = number - 3;
        int flips = mirrorOption >= 13 && mirrorOption <= 16
                ? SLOT_FLIPS[mirrorOption - 13][from] ^ SLOT_FLIPS[mirrorOption - 13][to] : from ^ to;
        follow(source, (flips & 1) != 0, (flips & 2) != 0);
    }

    /**
     * Four 3D views in a row, numbered 1 to 4, where neighbours are flipped across.
     */
    public void matchShapePosition(TouchableImageView source, int sourceNumber, int number) {
        follow(source, (sourceNumber + number) % 2 == 1, false);
    }

    /**
     * The two 3D views, the second one flipped across.
     */
    public void setShapeImagePosition(TouchableImageView source) {
        follow(source, true, false);
    }

    /**
     * The picture flipped about its centre, placed by the source matrix, flipped about the view's
     * centre.
     */
    private void follow(TouchableImageView source, boolean flipX, boolean flipY) {
        Drawable d = getDrawable();
        if (d == null)
            return;
        float sx = flipX ? -1 : 1, sy = flipY ? -1 : 1;
        matrix.set(source.matrix);
        matrix.preScale(sx, sy, d.getIntrinsicWidth() / 2f, d.getIntrinsicHeight() / 2f);
        matrix.postScale(sx, sy, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }
}
