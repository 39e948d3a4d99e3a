package com.jallato.landscape.memorablephotoframes.ads;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.activity.MotionCameraActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GifSaver {
    private static File getGifDirectory(Context context) {
        File oldFilesDirectory = FileHelper.getStorageFile(context, FileHelper.prefixWithAppName(context.getString(R.string.txt_motion)));

        if (!oldFilesDirectory.exists()) {
            oldFilesDirectory.mkdirs();
        }

        return oldFilesDirectory;
    }

    public static String saveGif(Context context, List<Bitmap> images) {
        GifEncoder encoder = new GifEncoder();
        encoder.setRepeat(0);
        encoder.setDelay(500);

        String savePath = getGifDirectory(context).getPath();

        Log.e("GIF Path", savePath);
        // Generate path where file will be saved
        File directoryFile = new File(savePath);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }

        File file = new File(directoryFile, System.currentTimeMillis() + ".gif");
        MotionCameraActivity.outputPath = file.getPath();

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Create a new file output stream
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        encoder.start(stream);
        for (Bitmap image : images) {
            encoder.addFrame(image);
        }
        encoder.finish();


        // Clear the memory
        images.clear();

        // Notify the system that this file was created so that it shows up in gallery and file managers
        addToMediaStore(context, file);

        // Return save path of GIF
        return file.getPath();
    }




    /* This method notifies that system that the GIF was created
     * so that it is recognized by other apps (e.g. Gallery) */
    private static void addToMediaStore(Context context, File file){
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        context.getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
    }
}
