/*
 * Keeps paint categories in the paints table of the app's SQLite database, opened through
 * DatabaseHelper. insertPaint stores an id, an icon string and a list of images packed into one
 * comma-separated string, and getPaints reads each row back as a PaintResponse.PaintCategory,
 * splitting that string into a list. Each call opens and closes its own database handle.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.PaintResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class PaintDao {

    /**
     * paintImages is stored as one text value; getPaints later splits it on commas, so individual
     * image strings must not contain commas.
     */
    public void insertPaint(Context context, int paintId, String paintImage, String paintImages) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paint_id", paintId);
        values.put("paint_image", paintImage);
        values.put("paint_images", paintImages);
        db.insert("paints", null, values);
        db.close();
    }

    public ArrayList<PaintResponse.PaintCategory> getPaints(Context context) {
        ArrayList<PaintResponse.PaintCategory> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "paints", null);
        // With no rows, moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                PaintResponse.PaintCategory paint = new PaintResponse.PaintCategory();
                paint.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
                paint.setId(cursor.getInt(cursor.getColumnIndex("paint_id")));
                paint.setIcon(cursor.getString(cursor.getColumnIndex("paint_image")));
                String images = cursor.getString(cursor.getColumnIndex("paint_images"));
                // For example "a.png,b.png" gives ["a.png","b.png"], an empty string gives one
                // empty element, and trailing empty parts such as in "a.png," are dropped by
                // split.
                String[] array = images.split(",");
                // Arrays.asList is fixed-size, so it is copied into an ArrayList that can be
                // resized.
                paint.setImages(new ArrayList<>(Arrays.asList(array)));
                list.add(paint);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
