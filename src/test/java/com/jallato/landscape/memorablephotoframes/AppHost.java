/*
 * The host's part for the start and the tests: the device's MediaStore with a few photos, Retrofit
 * on the main thread, the main Looper run while the server's answers and the images arrive.
 */
package com.jallato.landscape.memorablephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import contentserver.ContentServer;

public final class AppHost {

    private AppHost() {
    }

    /**
     * Retrofit posts its callbacks to the main thread only on a VM it takes for Android's; frames are
     * drawn as the clock goes on, as on a device, so that endless view animations take their time.
     */
    public static void prepare() {
        System.setProperty("java.vm.name", "Dalvik");
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main Looper and the background work for about times x 100 ms. */
    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Recreates the activity as a rotation does. Robolectric's recreate ends by giving the new window
     * the focus, which wants it drawn already while frames here follow the clock: that step is left.
     */
    public static void recreate(ActivityController<?> controller) throws InterruptedException {
        try {
            controller.recreate();
        } catch (NullPointerException e) {
            if (!"windowFocusChanged".equals(e.getStackTrace()[1].getMethodName())) throw e;
        }
        idle(2);
    }

    /** A tap on a list item, for lists that listen to touches. */
    public static void tapItem(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idle(1);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_DOWN, x, y));
        list.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_UP, x, y));
        idle(1);
    }

    /** A touch event of one finger per (x, y) pair, as a screen reports it. */
    public static MotionEvent fingers(long downTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, downTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Draws the activity's window into a bitmap. */
    public static Bitmap screen(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Puts the photos in the device's pictures folder and lists them in its MediaStore. */
    public static void addPhotos(String from) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + (from != null ? new File(from).getName() : "Camera"));
        folder.mkdirs();
        int[] colors = {Color.rgb(255, 183, 77), Color.rgb(79, 195, 247), Color.rgb(174, 213, 129)};
        File[] files = from != null ? new File(from).listFiles() : new File[colors.length];
        for (int i = 0; i < files.length; i++) {
            File photo;
            if (from != null) {
                photo = new File(folder, files[i].getName());
                Files.copy(files[i].toPath(), photo.toPath());
            } else {
                photo = new File(folder, "photo" + (i + 1) + ".jpg");
                Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(colors[i]);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(400, 300, 200, paint);
                try (OutputStream jpg = new FileOutputStream(photo)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
            values.put(MediaStore.Images.Media.SIZE, photo.length());
            values.put(MediaStore.Images.Media.TITLE, photo.getName());
            values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()));
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
            values.put(MediaStore.Images.Media.DATE_TAKEN, photo.lastModified());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** The device's MediaStore for images: one table with the columns the app reads and writes. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT,"
                    + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("images", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("images", values, selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
