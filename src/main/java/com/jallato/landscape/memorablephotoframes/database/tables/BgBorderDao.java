/*
 * Keeps background border entries in the bgBorders table of the app's SQLite database, opened
 * through DatabaseHelper. insertBgBorder writes one row holding an id and an image string, and
 * getBgBorders reads all rows back as BorderResponse.BorderItem objects. Each method opens its own
 * database handle and closes it before returning, so no state is shared between calls.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class BgBorderDao {

    /**
     * Nothing here looks for an existing photoBGId first, so repeated calls with the same id are
     * passed straight to insert.
     */
    public void insertBgBorder(Context context, int photoBGId, String photoBGImage) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photoBGId", photoBGId);
        values.put("photoBGImage", photoBGImage);
        db.insert("bgBorders", null, values);
        db.close();
    }

    public ArrayList<BorderResponse.BorderItem> getBgBorders(Context context) {
        ArrayList<BorderResponse.BorderItem> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "bgBorders", null);
        // On an empty table moveToFirst returns false, the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                BorderResponse.BorderItem shapeItem = new BorderResponse.BorderItem();
                // The table's own id column becomes the item's position, while the stored
                // photoBGId becomes its id.
                shapeItem.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                shapeItem.setId(cursor.getInt(cursor.getColumnIndex("photoBGId")));
                shapeItem.setOriginal(cursor.getString(cursor.getColumnIndex("photoBGImage")));
                list.add(shapeItem);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
