package com.jallato.landscape.memorablephotoframes.pv1.listener;

/**
 * A shape picked from ShapesAdapter or from the server grid of ShapeGridFragment (fromServer
 * true): the shape image and its mask ("" when the shape has none).
 */
public interface ShapeSelectListener {
    void onShapeSelected(int position, String imagePath, String maskPath, boolean fromServer);
}
