/*
 * Keeps photo border entries in the photoBorders table of the app's SQLite database, opened
 * through DatabaseHelper. insertPhotoBorder writes one row of an id and an image string, and
 * getPhotoBorders reads all rows back as BorderResponse.BorderItem objects, the same type the
 * background border table uses. Each method opens its own database handle and closes it before
 * returning.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class PhotoBorderDao {

    /**
     * Repeated photoBorderId values are not checked for and are passed straight to insert.
     */
    public void insertPhotoBorder(Context context, int photoBorderId, String photoBorderImage) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photoBorderId", photoBorderId);
        values.put("photoBorderImage", photoBorderImage);
        db.insert("photoBorders", null, values);
        db.close();
    }

    public ArrayList<BorderResponse.BorderItem> getPhotoBorders(Context context) {
        ArrayList<BorderResponse.BorderItem> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "photoBorders", null);
        // An empty table makes moveToFirst return false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                BorderResponse.BorderItem shapeItem = new BorderResponse.BorderItem();
                // The table's id column fills position and photoBorderId fills the item's id.
                shapeItem.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                shapeItem.setId(cursor.getInt(cursor.getColumnIndex("photoBorderId")));
                shapeItem.setOriginal(cursor.getString(cursor.getColumnIndex("photoBorderImage")));
                list.add(shapeItem);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
