package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jallato.landscape.memorablephotoframes.pv1.R;

import java.io.File;

class TempFileLoader {

    // only checks for the cached file; no bitmap is decoded, so this always returns null
    public static Bitmap loadTempImage(Context c, String name) {
        System.currentTimeMillis();
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + c.getString(R.string.app_name) + "/.temp/" + name);
            f.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ignored) {
        }
        return null;
    }

}
