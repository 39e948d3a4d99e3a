/*
 * Resolves where the app stores files, and writes them. getStorageFile uses a subfolder of the
 * public Pictures directory when external storage is mounted, and a subfolder of the app's private
 * files directory otherwise; ensureDirPath creates either one on demand. createOutputFile names
 * that subfolder after the current FirstActivity.launchMode, prefixed with AppController.appName,
 * and returns a timestamped .jpg path inside it without creating the file. The ad and typeface
 * data helpers only build paths under the files directory, and formatSize renders byte counts for
 * display.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.activity.FirstActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.text.Charsets;

public class FileHelper {
    public static Uri photoUri;

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static String getPicturesSubdirPath(String subdirName) {
        return ensureDirPath(
                new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), subdirName));
    }

    private static String getFilesSubdirPath(Context context, String subdirName) {
        assert (context != null);
        return ensureDirPath(
                new File(context.getFilesDir().getPath(), subdirName));
    }


    private static String ensureDirPath(File file) {
        String storagePath = "";

        // mkdirs creates missing parent folders too. If the folder neither exists nor can be
        // created, the empty string is returned instead of a path.
        if (file.exists() || file.mkdirs()) {
            storagePath = file.getAbsolutePath();
        }
        return storagePath;
    }
    public static File getStorageFile(Context context, String dirName) {
        File file;
        // The mounted check runs on every call, so the same name can resolve to different folders
        // as the storage state changes.
        if (isExternalStorageMounted()) {
            file = new File(getPicturesSubdirPath(dirName));
        } else {
            file = new File(getFilesSubdirPath(context, dirName));
        }
        return file;
    }

    public static File getTypefacesDir(Context context) {
        return new File(getFilesSubdirPath(context, "typefaces"));
    }



    private static String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }


    /**
     * Unlike getTypefacesDir, these three return paths without creating the folders.
     */
    public static File getHomeAdDataDir(Context context) {
        return new File(getFilesDirPath(context), "HomeAdData");
    }

    public static File getTypefaceDataDir(Context context) {
        return new File(getFilesDirPath(context), "TypefaceData");
    }

    public static File getStoreAdDataDir(Context context) {
        return new File(getFilesDirPath(context), "StoreAdData");
    }


    /**
     * Writes the text as UTF-8, replacing any existing content. I/O failures are printed and are
     * not passed to the caller.
     */
    public static void writeText(File file, String text) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(text.getBytes(Charsets.UTF_8));
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File createOutputFile(Context context) {
        File storageDir;

        // The folder depends on the static launch mode at call time. BLUR_3D and BLUR_SHAPE get
        // their own folders, and every other mode gets the photo editor folder.
        if (FirstActivity.launchMode == FirstActivity.EditMode.BLUR_3D) {
                storageDir = getStorageFile(context.getApplicationContext(),
                        prefixWithAppName(context.getString(R.string.blur_3d)));
        } else if (FirstActivity.launchMode == FirstActivity.EditMode.BLUR_SHAPE) {
            storageDir = getStorageFile(context.getApplicationContext(),
                    prefixWithAppName(context.getString(R.string.txt_shape)));
        } else
        storageDir = getStorageFile(context.getApplicationContext(),
                    prefixWithAppName(context.getString(R.string.photo_editor)));
        // Names have one-second resolution, so two calls in the same second return the same path.
        // Locale.ENGLISH keeps the digits ASCII.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String path = storageDir.getAbsolutePath() + File.separator + timeStamp + ".jpg";
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path);
    }


    public static String prefixWithAppName(String string) {
        return String.format("%s_%s", AppController.appName, string);
    }

    public static String formatSize(int len) {
        // KB is truncated by integer division before MB is derived. 3,500,000 bytes gives 3417 KB
        // and 3.337 MB, shown as "3.34 MB". 500,000 bytes gives 488 KB and 0.477 MB, so it shows
        // "488.00 KB". Exactly 1,048,576 bytes gives 1.0 MB, which is not above 1, so it shows
        // "1024.00 KB".
        int sizeInKb = len / 1024;
        double sizeInMb = sizeInKb / 1024.0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return sizeInMb > 1 ? String.format("%s MB", decimalFormat.format(sizeInMb)) :
                String.format("%s KB", decimalFormat.format(sizeInKb));
    }
}
