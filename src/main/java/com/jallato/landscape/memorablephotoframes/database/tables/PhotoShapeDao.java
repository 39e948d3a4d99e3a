/*
 * Keeps photo shape entries in the photoShapes table of the app's SQLite database, opened through
 * DatabaseHelper. insertPhotoShape stores an id with icon and frame strings, and getPhotoShapes
 * rebuilds each row as a ShapeResponse.ShapeItem. Unlike the blur and black-and-white shape tables
 * there is no mask column. Each call opens and closes its own database handle.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class PhotoShapeDao {

    /**
     * Only three values are written per row, and an id that is already stored is not looked for
     * first.
     */
    public void insertPhotoShape(Context context, int photoShapeId, String photoShapeIcon, String photoShapeFrame) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photoShapeId", photoShapeId);
        values.put("photoShapeIcon", photoShapeIcon);
        values.put("photoShapeFrame", photoShapeFrame);
        db.insert("photoShapes", null, values);
        db.close();
    }

    public ArrayList<ShapeResponse.ShapeItem> getPhotoShapes(Context context) {
        ArrayList<ShapeResponse.ShapeItem> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "photoShapes", null);
        // When the table is empty, moveToFirst returns false and the returned list is empty.
        if (cursor.moveToFirst()) {
            do {
                ShapeResponse.ShapeItem shapeItem = new ShapeResponse.ShapeItem();
                // The table's id column becomes position and photoShapeId becomes id; setMask is
                // never called, so the mask stays at whatever ShapeItem starts with.
                shapeItem.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                shapeItem.setId(cursor.getInt(cursor.getColumnIndex("photoShapeId")));
                shapeItem.setIcon(cursor.getString(cursor.getColumnIndex("photoShapeIcon")));
                shapeItem.setFrames(cursor.getString(cursor.getColumnIndex("photoShapeFrame")));
                list.add(shapeItem);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
