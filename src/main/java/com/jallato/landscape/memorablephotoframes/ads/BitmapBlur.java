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
    private static Bitmap blurWithRenderScript(Bitmap paramBitmap, int paramInt, Context paramContext)
    {
        Bitmap localBitmap = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript localRenderScript = RenderScript.create(paramContext);

        ScriptIntrinsicBlur localScriptIntrinsicBlur = ScriptIntrinsicBlur.create(localRenderScript, Element.U8_4(localRenderScript));
        Allocation localInput = Allocation.createFromBitmap(localRenderScript, paramBitmap);
        Allocation localAllocation = Allocation.createFromBitmap(localRenderScript, localBitmap);
        localScriptIntrinsicBlur.setRadius(paramInt);
        localScriptIntrinsicBlur.setInput(localInput);
        localScriptIntrinsicBlur.forEach(localAllocation);
        localAllocation.copyTo(localBitmap);
        localRenderScript.destroy();
        return localBitmap;
    }

    public static Bitmap blur(Bitmap paramBitmap, int paramInt)
    {
        Bitmap localBitmap = copyWithConfig(paramBitmap, Bitmap.Config.ARGB_8888);
        localBitmap.getConfig();
        return blurWithRenderScript(localBitmap, paramInt, AppController.getInstance().getApplicationContext());
    }

    private static Bitmap copyWithConfig(Bitmap bitmap, Bitmap.Config config) {
        Bitmap localBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas localCanvas = new Canvas(localBitmap);
        Paint localPaint = new Paint();
        localPaint.setColor(0);
        localCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        return localBitmap;
    }
}
