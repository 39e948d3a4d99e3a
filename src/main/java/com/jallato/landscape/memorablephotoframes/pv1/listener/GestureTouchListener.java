package com.jallato.landscape.memorablephotoframes.pv1.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves, zooms and turns the view it is set on by touch: one finger drags it, two fingers scale
 * and turn it, each as its flag allows. CutPasteActivity sets it on the editor's container in zoom
 * mode; the scale listener hears every new scale.
 */
public class GestureTouchListener implements View.OnTouchListener {

    public interface ScaleListener {
        void onScaleChanged(float scale);
    }

    private final boolean rotateEnabled;
    private final boolean translateEnabled;
    private final boolean scaleEnabled;
    private final ScaleListener scaleListener;

    private float lastX, lastY;
    private float startSpan, startAngle, startScale, startRotation;

    public GestureTouchListener(boolean rotateEnabled, boolean translateEnabled, boolean scaleEnabled, ScaleListener scaleListener) {
        this.rotateEnabled = rotateEnabled;
        this.translateEnabled = translateEnabled;
        this.scaleEnabled = scaleEnabled;
        this.scaleListener = scaleListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float[] points = toParent(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = points[0];
                lastY = points[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startSpan = span(points);
                    startAngle = angle(points);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = points[2 * stay];
                lastY = points[2 * stay + 1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (scaleEnabled && startSpan > 0) {
                        float scale = startScale * span(points) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        if (scaleListener != null) scaleListener.onScaleChanged(scale);
                    }
                    if (rotateEnabled) view.setRotation(startRotation + angle(points) - startAngle);
                } else if (translateEnabled) {
                    view.setTranslationX(view.getTranslationX() + points[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + points[1] - lastY);
                    lastX = points[0];
                    lastY = points[1];
                }
                break;
        }
        return true;
    }

    // The first two pointers in the parent's coordinates, which do not move with the view.
    private static float[] toParent(View view, MotionEvent event) {
        int count = Math.min(event.getPointerCount(), 2);
        float[] points = new float[4];
        for (int i = 0; i < count; i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);
        return points;
    }

    private static float span(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    private static float angle(float[] p) {
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
