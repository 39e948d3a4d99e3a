/*
 * The start (README, "Start"): runs the app in its host, Robolectric. It starts the content server
 * (stubs/server; -Dstart.server=false leaves it off, so the app takes its offline path), gives the
 * device's MediaStore a few photos (the images of the folder named by -Dstart.photos, else three it
 * makes), launches the manifest's launcher activity through the real AppController, and writes the
 * screen to start.png and the texts shown to start.txt in the folder named by -Dstart.out (target).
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
import android.provider.MediaStore;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        boolean server = !"false".equals(System.getProperty("start.server"));
        if (server) ContentServer.start();
        String vm = System.getProperty("java.vm.name");
        AppHost.prepare();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppHost.addPhotos(System.getProperty("start.photos"));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Lets the server's answers and the images arrive and be shown.
            AppHost.idle(30);
            File out = new File(System.getProperty("start.out", "target"));
            out.mkdirs();
            Bitmap bitmap = AppHost.screen(activity);
            try (OutputStream png = new FileOutputStream(new File(out, "start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            StringBuilder texts = new StringBuilder(activity.getClass().getName()).append('\n');
            collectTexts(activity.getWindow().getDecorView(), texts);
            Files.write(new File(out, "start.txt").toPath(), texts.toString().getBytes("UTF-8"));
        } finally {
            System.setProperty("java.vm.name", vm);
            if (server) ContentServer.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
