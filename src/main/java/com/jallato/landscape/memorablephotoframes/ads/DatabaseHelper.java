/*
 * Creates the local SQLite database "resources_db" at version 1 with nine tables for frames,
 * overlays, stickers, shapes, paints and borders. Each table has an autoincrement primary key id,
 * an integer item id column and one or more text columns. The framework calls onCreate when the
 * database file is first created, and onUpgrade when the version given to the constructor is
 * higher than the stored one.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE frames(id INTEGER PRIMARY KEY AUTOINCREMENT,frameId INTEGER,frameImage TEXT)");
        database.execSQL("CREATE TABLE overlays(id INTEGER PRIMARY KEY AUTOINCREMENT,overlay_id INTEGER,overlay_image TEXT)");
        database.execSQL("CREATE TABLE stickers(id INTEGER PRIMARY KEY AUTOINCREMENT,sticker_id INTEGER,sticker_image TEXT)");
        database.execSQL("CREATE TABLE photoShapes(id INTEGER PRIMARY KEY AUTOINCREMENT,photoShapeId INTEGER,photoShapeIcon TEXT,photoShapeFrame TEXT)");
        database.execSQL("CREATE TABLE blurShapes(id INTEGER PRIMARY KEY AUTOINCREMENT,blurShapeId INTEGER,blurShapeIcon TEXT,blurShapeFrame TEXT,blurShapeMask TEXT)");
        database.execSQL("CREATE TABLE bwShapes(id INTEGER PRIMARY KEY AUTOINCREMENT,bwShapeId INTEGER,bwShapeIcon TEXT,bwShapeFrame TEXT,bwShapeMask TEXT)");
        database.execSQL("CREATE TABLE paints(id INTEGER PRIMARY KEY AUTOINCREMENT,paint_id INTEGER,paint_image TEXT,paint_images TEXT)");
        database.execSQL("CREATE TABLE photoBorders(id INTEGER PRIMARY KEY AUTOINCREMENT,photoBorderId INTEGER,photoBorderImage TEXT)");
        database.execSQL("CREATE TABLE bgBorders(id INTEGER PRIMARY KEY AUTOINCREMENT,photoBGId INTEGER,photoBGImage TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }

    public DatabaseHelper(Context context) {
        // A null cursor factory selects the default one; raising the version 1 makes existing
        // installs run onUpgrade.
        super(context, "resources_db", null, 1);
    }
}
