/*
 * Keeps blur shape entries in the blurShapes table of the app's SQLite database, opened through
 * DatabaseHelper. insertBlurShape stores one row of an id plus icon, frame and mask strings, and
 * getBlurShapes turns every stored row back into a ShapeResponse.ShapeItem. Each call opens and
 * closes its own database handle, so the methods share no state and can run in any order.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class BlurShapeDao {

    /**
     * The three string arguments go into separate columns unchanged, and no check is made for an
     * id that is already stored.
     */
    public void insertBlurShape(Context context, int blurShapeId, String blurShapeIcon, String blurShapeFrame, String blurShapeMask) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("blurShapeId", blurShapeId);
        values.put("blurShapeIcon", blurShapeIcon);
        values.put("blurShapeFrame", blurShapeFrame);
        values.put("blurShapeMask", blurShapeMask);
        db.insert("blurShapes", null, values);
        db.close();
    }

    public ArrayList<ShapeResponse.ShapeItem> getBlurShapes(Context context) {
        ArrayList<ShapeResponse.ShapeItem> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "blurShapes", null);
        // When the table has no rows, moveToFirst returns false and the method returns an empty
        // list.
        if (cursor.moveToFirst()) {
            do {
                ShapeResponse.ShapeItem shapeCategory = new ShapeResponse.ShapeItem();
                // The row's id column fills position, and blurShapeId fills the item's id; the
                // same mapping is used by the other shape tables.
                shapeCategory.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                shapeCategory.setId(cursor.getInt(cursor.getColumnIndex("blurShapeId")));
                shapeCategory.setIcon(cursor.getString(cursor.getColumnIndex("blurShapeIcon")));
                shapeCategory.setFrames(cursor.getString(cursor.getColumnIndex("blurShapeFrame")));
                shapeCategory.setMask(cursor.getString(cursor.getColumnIndex("blurShapeMask")));
                list.add(shapeCategory);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
