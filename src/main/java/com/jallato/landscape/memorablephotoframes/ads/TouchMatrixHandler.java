/*
 * Turns one- or two-finger touch movement into step-by-step transforms on a Matrix owned by the
 * caller. Down events store each pointer's start point at slot 2*index and move events fill
 * endPoints. Matrix.setPolyToPoly maps start to end, the result is post-concatenated onto the
 * matrix and reported, and the end points become the next start points. Events with more than two
 * pointers are ignored.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Matrix;
import android.view.MotionEvent;

public class TouchMatrixHandler {

    private int pointerCount;
    private int pointerOffset;
    private float[] startPoints;
    private float[] endPoints;

    private Matrix tempMatrix;
    private Matrix matrix;
    private OnMatrixChangeListener listener;

    public interface OnMatrixChangeListener {
        void onMatrixChanged(Matrix m);
    }

    public TouchMatrixHandler(Matrix matrix, OnMatrixChangeListener listener) {
        this.matrix = matrix;
        this.listener = listener;
        this.tempMatrix = new Matrix();
        this.startPoints = new float[4];
        this.endPoints = new float[4];
        if (this.matrix == null) throw new RuntimeException("Matrix cannot be null");
        if (this.listener == null)
            throw new RuntimeException("OnMatrixChangeListener cannot be null");
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() <= 2) {
            final int action = event.getActionMasked();
            final int pointerIndex = event.getActionIndex();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int start = 2 * pointerIndex;
                    startPoints[start] = event.getX(pointerIndex);
                    startPoints[start + 1] = event.getY(pointerIndex);
                    pointerCount = event.getPointerCount();
                    pointerOffset = 0;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP: {
                    // When pointer id 0 lifts, later moves store the remaining pointer in slots 2
                    // and 3, which is where its start point was kept.
                    if (event.getPointerId(pointerIndex) == 0) pointerOffset = 2;
                    pointerCount--;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    for (int i = 0; i < pointerCount; ++i) {
                        final int end = pointerOffset + (i * 2);
                        endPoints[end] = event.getX(i);
                        endPoints[end + 1] = event.getY(i);
                    }
                    // With one point this is a pure translation; for example, a finger moving from
                    // (10,10) to (15,20) shifts the matrix by (5,10), while two points also give
                    // scale and rotation.
                    tempMatrix.setPolyToPoly(startPoints, pointerOffset, endPoints, pointerOffset, pointerCount);
                    matrix.postConcat(tempMatrix);
                    listener.onMatrixChanged(matrix);
                    // Copying makes each move relative to the one before, since the step is
                    // concatenated onto the matrix rather than set.
                    System.arraycopy(endPoints, 0, startPoints, 0, endPoints.length);
                }
            }
        }
    }

}
