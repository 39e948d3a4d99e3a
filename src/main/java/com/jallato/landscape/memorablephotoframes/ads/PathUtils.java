/*
 * Loads a photo from a path, caps its longer side at 512 pixels and turns it upright per EXIF, and
 * resolves content URIs to file paths. loadScaledBitmap reads the bounds, picks a target size and
 * a sample size through calculateSampleSize, and decodes. It then draws onto a canvas of the
 * target size, rotates, and round-trips through JPEG.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PathUtils {
    public static Bitmap loadScaledBitmap(String path) {
        byte[] jpegBytes;
        Bitmap scaled;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, so decoded holds null until the real decode
        // below.
        options.inJustDecodeBounds = true;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        int targetHeight = options.outHeight;
        int targetWidth = options.outWidth;
        float width = targetWidth;
        float height = targetHeight;
        float aspectRatio = width / height;
        // Fit the longer side into 512 pixels, keeping the aspect ratio
        if (height > 512.0f || width > 512.0f) {
            if (aspectRatio < 1.0f) {
                targetWidth = (int) (width * (512.0f / height));
                targetHeight = 512;
            } else if (aspectRatio > 1.0f) {
                targetHeight = (int) (height * (512.0f / width));
                targetWidth = 512;
            } else {
                targetWidth = 512;
                targetHeight = 512;
            }
        }
        // For 4000x3000 this yields 8, so the decode produces 500x375 instead of twelve million
        // pixels.
        options.inSampleSize = calculateSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            decoded = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            scaled = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            scaled = null;
        }
        float scaledWidth = targetWidth;
        // After the sampled decode, outWidth and outHeight hold the decoded size, so for 500x375
        // both scales are 1.024 about the canvas center and the centered draw fills the 512x384
        // canvas.
        float scaleX = scaledWidth / options.outWidth;
        float scaledHeight = targetHeight;
        float scaleY = scaledHeight / options.outHeight;
        float centerX = scaledWidth / 2.0f;
        float centerY = scaledHeight / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(decoded, centerX - (decoded.getWidth() / 2), centerY - (decoded.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        Bitmap rotated;
        try {
            // Rotate according to the EXIF orientation tag
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix rotation = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation.postRotate(270.0f);
            }
            rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), rotation, true);
        } catch (IOException e) {
            e.printStackTrace();
            rotated = scaled;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The quality 100 JPEG round trip returns a freshly decoded bitmap without alpha.
        rotated.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        jpegBytes = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
    }

    /**
     * For 1000x1000 into 512x512, both ratios round to 2, and 250000 pixels fit under 524288, so
     * the result is 2; images already within the request start at 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            sampleSize = Math.min(Math.round((float) height / reqHeight), Math.round((float) width / reqWidth));
        } else {
            sampleSize = 1;
        }
        // Keep the decoded pixel count within twice the requested area
        while ((float) (width * height) / (sampleSize * sampleSize) > reqWidth * reqHeight * 2) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * Returns null for a null uri, the raw uri path when the resolver gives no cursor, and
     * otherwise the DATA column of the first row; getColumnIndexOrThrow throws
     * IllegalArgumentException if that column is absent.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndexOrThrow);
        cursor.close();
        return path;
    }
}
