package com.jallato.landscape.memorablephotoframes.pv1.listener;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A paint set picked from PaintAdapter or from the server grid of PaintGridFragment (fromServer
 * true), with the loaded bitmaps of its images.
 */
public interface PaintSelectionListener {
    void onPaintSelected(int position, ArrayList<Bitmap> bitmaps, boolean fromServer);
}
