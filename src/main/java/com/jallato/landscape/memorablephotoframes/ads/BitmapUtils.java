/*
 * Canvas helpers that blend, scale, lighten and recolor bitmaps, either in place or into new
 * bitmaps. blendBitmaps and drawResourceCover both stretch a source over the whole of dst through
 * a Paint carrying a PorterDuff transfer mode. drawResourceCover first decodes a raw resource,
 * turns it a quarter turn for landscape targets and center-crops it into a temporary RGB_565
 * bitmap. scaleDown shrinks by a divisor, fillWithAlpha washes a bitmap with translucent white,
 * and adjustSaturation maps a level to a ColorMatrix saturation through the saturationScale bands.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

class BitmapUtils {

    /**
     * Draws all of src stretched to dst's full bounds, so differing aspect ratios distort; the
     * mode decides how src pixels combine with what dst already holds.
     */
    static void blendBitmaps(Bitmap src, Bitmap dst, PorterDuff.Mode mode)
    {
        Canvas cbit = new Canvas();
        cbit.setBitmap(dst);
        Paint pTransfer = new Paint();
        pTransfer.setXfermode(new PorterDuffXfermode(mode));
        pTransfer.setAntiAlias(true);
        pTransfer.setFilterBitmap(true);
        Rect rcSrc = new Rect(0,0, src.getWidth(), src.getHeight());
        Rect rcDst = new Rect(0,0, dst.getWidth(), dst.getHeight());
        cbit.drawBitmap(src, rcSrc, rcDst, pTransfer);
    }



    // Scales a raw resource to cover dst (center crop) and blends it onto dst with the given mode.
    static void drawResourceCover(Context context, Bitmap dst, int resID, PorterDuff.Mode mode) {

        Rect src;
        Bitmap bmp ;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 halves memory against ARGB_8888 but has no alpha, so the decoded resource is
        // fully opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is =context.getResources().openRawResource(resID);
        bmp = BitmapFactory.decodeStream(is,null,options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        src = new Rect(0,0, dst.getWidth(), dst.getHeight());
        // landscape targets get the resource rotated by a quarter turn
        if (dst.getWidth()>dst.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The matrix makes createBitmap return a rotated copy with width and height swapped;
            // bmp now refers to that copy.
            bmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(), bmp.getHeight(),matrix, true);
        }

        try {

            final int bmpWidth=dst.getWidth(), bmpHeight=dst.getHeight(), borderWidth = bmp.getWidth(), borderHeight = bmp.getHeight();
            // Cover scale takes the larger ratio so the resource fills dst both ways, with the
            // overflow split evenly. Example: dst 1000x500 and resource 400x400 give mul =
            // max(2.5, 1.25) = 2.5, a 1000x1000 image, tx = 0 and ty = -250, so 250 rows are cut
            // above and below.
            final float mul = Math.max(bmpWidth/(float)borderWidth, bmpHeight/(float)borderHeight), scWidth = borderWidth*mul, scHeight = borderHeight*mul,
                    tx = (bmpWidth-scWidth)/2, ty = (bmpHeight-scHeight)/2;
            final RectF scaledBounds = new RectF(tx, ty, scWidth+tx, scHeight+ty);


            Bitmap adjDstBit = Bitmap.createBitmap(bmpWidth, bmpHeight,Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(adjDstBit);
            // The draw filter adds anti-aliasing and bitmap filtering to every draw on this
            // canvas, because the draw below passes a null Paint.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bmp, null, scaledBounds, null);

            // bmp is no longer needed once copied into adjDstBit; the outer finally checks
            // isRecycled so it is not recycled twice.
            bmp.recycle();

            try {
                Rect dstRect = new Rect(0,0, adjDstBit.getWidth(), adjDstBit.getHeight());
                Canvas cbit = new Canvas();
                cbit.setBitmap(dst);
                Paint pTransfer = new Paint();
                pTransfer.setXfermode(new PorterDuffXfermode(mode));
                pTransfer.setAntiAlias(true);
                pTransfer.setFilterBitmap(true);
                // Equal source and destination rects make this a one-to-one blend of the prepared
                // cover image onto dst.
                cbit.drawBitmap(adjDstBit, dstRect, dstRect, pTransfer);

            }
            catch (NullPointerException e) {

            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                // adjDstBit never leaves this method, so it is freed here whether or not the blend
                // succeeded.
                if (!adjDstBit.isRecycled()){
                    adjDstBit.recycle();
                }
                System.gc();
            }
        }
        catch (NullPointerException e) {

        }
        catch (Exception e) {

            e.printStackTrace();
        }
        finally {
            // Also frees bmp on paths where an exception skipped the earlier recycle.
            if (bmp!=null && !bmp.isRecycled()) {
                bmp.recycle();
            }

            System.gc();
        }




    }

    /**
     * scale is a divisor, and values at or below 1 return the same instance, so images are never
     * enlarged. Example: 1000x750 with scale 2.5 becomes 400x300.
     */
    static Bitmap scaleDown(Bitmap realImage, double scale) {
        int newWidth;
        int newHeight;
        Bitmap returnImage;
        if (scale <= 1.0d) {
            returnImage = realImage;
        } else {
            newWidth = (int) Math.floor(realImage.getWidth() / scale);
            newHeight = (int) Math.floor(realImage.getHeight() / scale);
            returnImage = Bitmap.createScaledBitmap(realImage, newWidth, newHeight, true);

        }

        return returnImage;
    }




    static void fillWithAlpha(final Bitmap dst, final float alpha) {
        Canvas canvas = new Canvas();
        canvas.setBitmap(dst);
        Paint p = new Paint();
        p.setAntiAlias(true);
        // alpha is a percentage: 40 gives (int)(0.4*255) = 102, and the white drawn with the
        // default SRC_OVER lightens the image rather than replacing it.
        p.setColor(Color.argb((int) ((alpha / 100.0d) * 255.0d), 255, 255, 255));
        canvas.drawRect(new Rect(0, 0, dst.getWidth(), dst.getHeight()), p);
    }

    /**
     * Bands: level at most 0 gives 2.0, 1-20 gives 2.4, 21-50 gives 2.8, 51-80 gives 3.4 and above
     * 80 gives 4.0.
     */
    private static float saturationScale(int level){
        if (level <= 0){
            return 2.0f;
        } else if (level<=20) {
            return 2.4f;
        }  else if (level <= 50) {
            return 2.8f;
        } else if (level <= 80) {
            return 3.4f;
        } else {
            return 4.0f;
        }
    }


    /**
     * Returns a new ARGB_8888 bitmap and leaves source unchanged.
     */
    static Bitmap adjustSaturation(Bitmap source, int level) {
        double f = level;
        double scale = saturationScale(level);
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.reset();
        // Saturation is (level + 100) / 200 times the band scale; 1 keeps colors and 0 is
        // grayscale. Example: level 0 gives 0.5 * 2.0 = 1.0, unchanged; level 50 gives 0.75 * 2.8
        // = 2.1; level -100 gives 0.
        float saturation = (float)((f+100.0)/200.0*scale);
        colorMatrix.setSaturation(saturation);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(source, 0f, 0f, paint);
        return output;
    }


}
