/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur. blur first redraws the source into a
 * new ARGB_8888 bitmap of the same size. It then passes that copy, with the application context
 * taken from AppController, to blurWithRenderScript, which fills and returns a second new bitmap.
 * The source bitmap is only read.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;

public class BitmapBlur
{
    @SuppressLint({"NewApi"})
    private static Bitmap blurWithRenderScript(Bitmap bitmap, int radius, Context context)
    {
        Bitmap blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);

        // The U8_4 element describes four 8-bit channels per pixel, which is the layout of
        // ARGB_8888; that is why blur converts its input to that config before this runs.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, blurred);
        blurScript.setRadius(radius);
        blurScript.setInput(input);
        // forEach writes the blurred pixels into the output allocation, and copyTo then moves them
        // into the bitmap that is returned.
        blurScript.forEach(output);
        output.copyTo(blurred);
        // A RenderScript context is created and destroyed on each call, so nothing is kept between
        // blurs.
        renderScript.destroy();
        return blurred;
    }

    public static Bitmap blur(Bitmap bitmap, int radius)
    {
        Bitmap copy = copyWithConfig(bitmap, Bitmap.Config.ARGB_8888);
        copy.getConfig();
        return blurWithRenderScript(copy, radius, AppController.getInstance().getApplicationContext());
    }

    private static Bitmap copyWithConfig(Bitmap bitmap, Bitmap.Config config) {
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint();
        paint.setColor(0);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        return copy;
    }
}
