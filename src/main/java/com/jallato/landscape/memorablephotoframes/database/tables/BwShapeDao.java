/*
 * Keeps black-and-white shape entries in the bwShapes table of the app's SQLite database, opened
 * through DatabaseHelper. insertBwShape writes one row of an id with icon, frame and mask strings,
 * and getBwShapes rebuilds each stored row as a ShapeResponse.ShapeItem. Both methods open a fresh
 * database handle and close it before returning, so nothing is kept between calls.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class BwShapeDao {

    /**
     * Icon, frame and mask strings are stored as given, and an id that is already present is not
     * looked for before inserting.
     */
    public void insertBwShape(Context context, int bwShapeId, String bwShapeIcon, String bwShapeFrame, String bwShapeMask) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bwShapeId", bwShapeId);
        values.put("bwShapeIcon", bwShapeIcon);
        values.put("bwShapeFrame", bwShapeFrame);
        values.put("bwShapeMask", bwShapeMask);
        db.insert("bwShapes", null, values);
        db.close();
    }

    public ArrayList<ShapeResponse.ShapeItem> getBwShapes(Context context) {
        ArrayList<ShapeResponse.ShapeItem> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "bwShapes", null);
        // An empty table makes moveToFirst return false, so the result is an empty list.
        if (cursor.moveToFirst()) {
            do {
                ShapeResponse.ShapeItem shapeCategory = new ShapeResponse.ShapeItem();
                // The table's id column is used as position; bwShapeId becomes the item's id.
                shapeCategory.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                shapeCategory.setId(cursor.getInt(cursor.getColumnIndex("bwShapeId")));
                shapeCategory.setIcon(cursor.getString(cursor.getColumnIndex("bwShapeIcon")));
                shapeCategory.setFrames(cursor.getString(cursor.getColumnIndex("bwShapeFrame")));
                shapeCategory.setMask(cursor.getString(cursor.getColumnIndex("bwShapeMask")));
                list.add(shapeCategory);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
