/*
 * Keeps sticker image entries in the stickers table of the app's SQLite database, opened through
 * DatabaseHelper. insertSticker writes one row of an id and an image string, and getStickers reads
 * every row back as StickerResponse.StickerCategory.StickerImage objects. Each method opens its
 * own database handle and closes it before returning, so calls share no state.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.StickerResponse;
import com.jallato.landscape.memorablephotoframes.ads.DatabaseHelper;

import java.util.ArrayList;

public class StickerDao {

    /**
     * This table uses the snake_case columns sticker_id and sticker_image, which getStickers reads
     * back by the same names.
     */
    public void insertSticker(Context context, int stickerId, String stickerImage) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sticker_id", stickerId);
        values.put("sticker_image", stickerImage);
        db.insert("stickers", null, values);
        db.close();
    }

    public ArrayList<StickerResponse.StickerCategory.StickerImage> getStickers(Context context) {
        ArrayList<StickerResponse.StickerCategory.StickerImage> list = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + "stickers", null);
        // With no rows, moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                StickerResponse.StickerCategory.StickerImage stickerImage = new StickerResponse.StickerCategory.StickerImage();
                stickerImage.setId(cursor.getInt(cursor.getColumnIndex("id")));
                stickerImage.setId(cursor.getInt(cursor.getColumnIndex("sticker_id")));
                // The sticker_image string is stored on the item through setOriginal.
                stickerImage.setOriginal(cursor.getString(cursor.getColumnIndex("sticker_image")));
                list.add(stickerImage);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }
}
