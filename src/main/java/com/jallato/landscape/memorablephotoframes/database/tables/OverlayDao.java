/*
 * Keeps overlay image entries in the overlays table of the app's SQLite database, opened through
 * DatabaseHelper. insertOverlay writes one row of an id and an image string, and getOverlays reads
 * all rows back as OverlayResponse.OverlayCategory.OverlayImage objects. Each method opens its own
 * database handle and closes it before returning.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.OverlayResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class OverlayDao {

    public void insertOverlay(Context context, int overlayId, String overlayImage) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // This table uses snake_case column names, overlay_id and overlay_image, which must match
        // the names read back in getOverlays.
        values.put("overlay_id", overlayId);
        values.put("overlay_image", overlayImage);
        db.insert("overlays", null, values);
        db.close();
    }

    public ArrayList<OverlayResponse.OverlayCategory.OverlayImage> getOverlays(Context context) {
        ArrayList<OverlayResponse.OverlayCategory.OverlayImage> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "overlays", null);
        // An empty table gives moveToFirst false, so the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                OverlayResponse.OverlayCategory.OverlayImage overlayImage = new OverlayResponse.OverlayCategory.OverlayImage();
                // The table's id column becomes position; overlay_id becomes the item's id.
                overlayImage.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                overlayImage.setId(cursor.getInt(cursor.getColumnIndex("overlay_id")));
                overlayImage.setOriginal(cursor.getString(cursor.getColumnIndex("overlay_image")));
                list.add(overlayImage);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
