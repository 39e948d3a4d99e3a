/*
 * Keeps frame entries in the frames table of the app's SQLite database, opened through
 * DatabaseHelper. insertFrame stores one row of an id and an image string, and getFrames reads
 * every row back as FramesResponse.FrameItem objects. Each call opens and closes its own database
 * handle, so no state carries over between calls.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.FramesResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class FrameDao {

    /**
     * No lookup is made for an existing frameId, so repeated ids are handed straight to insert.
     */
    public void insertFrame(Context context, int frameId, String frameImage) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("frameId", frameId);
        values.put("frameImage", frameImage);
        db.insert("frames", null, values);
        db.close();
    }

    public ArrayList<FramesResponse.FrameItem> getFrames(Context context) {
        ArrayList<FramesResponse.FrameItem> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "frames", null);
        // If the table is empty, moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                FramesResponse.FrameItem shapeItem = new FramesResponse.FrameItem();
                // The table's id column fills position and frameId fills id, so the two numbers
                // can differ for the same row.
                shapeItem.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                shapeItem.setId(cursor.getInt(cursor.getColumnIndex("frameId")));
                shapeItem.setOriginal(cursor.getString(cursor.getColumnIndex("frameImage")));
                list.add(shapeItem);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
