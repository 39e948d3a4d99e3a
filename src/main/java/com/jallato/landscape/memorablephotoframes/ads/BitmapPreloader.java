/*
 * Static bitmap helpers for masking, cropping, scaling, decoding and saving images, plus file and
 * image-loading utilities. cropMaskedToFrame uses scaleToWidth or scaleToHeight to fit a photo to
 * a mask's size, centers it, and keeps only the pixels where the mask is opaque.
 * maskWithBlurredRect uses an SRC_IN step with a blurred inset rectangle to feather the
 * edges. saveJpegAndShare writes a bitmap as JPEG and then hands the file to MediaScanner. The
 * public bitmap fields are shared statics that nothing shown here reads or writes.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapPreloader {

    /**
     * Shared static slots; any bitmap stored here stays reachable until its field is cleared.
     */
    public static  Bitmap editedBitmap=null, cachedBitmap2=null, pickedBitmap=null, cutOutBitmap=null, featheredBitmap=null;

    /**
     * Draws a rectangle inset by blurRadius on every side with a blur mask, so its alpha fades
     * toward the borders, then draws src with SRC_IN so src takes on that faded alpha. Exceptions
     * are swallowed, and the result is then null or only partly drawn.
     */
    public static Bitmap maskWithBlurredRect(Bitmap src, int blurRadius) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint blurPaint = new Paint();
            blurPaint.setAntiAlias(true);
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            Path path = new Path();
            path.moveTo(blurRadius, blurRadius);
            path.lineTo(canvas.getWidth() - blurRadius, blurRadius);
            path.lineTo(canvas.getWidth() - blurRadius, canvas.getHeight() - blurRadius);
            path.lineTo(blurRadius, canvas.getHeight() - blurRadius);
            path.lineTo(blurRadius, blurRadius);
            path.close();
            canvas.drawPath(path, blurPaint);
            // SRC_IN keeps src pixels only where the blurred rectangle already has alpha, scaled
            // by that alpha.
            blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, 0f, 0f, blurPaint);
        } catch (Exception e) {
        }

        return bitmap;
    }

    public static Bitmap scaleToWidth(Bitmap inputBitmap, int newWidth) {
        int inputWidth = inputBitmap.getWidth();
        int inputHeight = inputBitmap.getHeight();
        // Multiplying before dividing keeps integer precision: 800x600 scaled to width 400 gets
        // height 400*600/800 = 300.
        return  Bitmap.createScaledBitmap(inputBitmap, newWidth , newWidth * inputHeight / inputWidth, false);
    }

    private static Bitmap scaleToHeight(Bitmap inputBitmap, int newHeight) {
        int inputWidth = inputBitmap.getWidth();
        int inputHeight = inputBitmap.getHeight();
        // Width is computed in float and truncated; for example, 600x300 scaled to height 150
        // gives width 2.0 * 150 = 300.
        return  Bitmap.createScaledBitmap(inputBitmap,(int)((float)inputWidth/inputHeight*newHeight), newHeight , false);
    }

    /**
     * Scans every pixel with getPixel and tracks the smallest and largest x and y whose alpha is
     * above zero, then copies that bounding box. Example: opaque pixels from (10,5) to (19,14)
     * give a 10x10 result at (10,5).
     */
    public static Bitmap cropToOpaque(Bitmap bmp) {
        int alpha;
        int minx = bmp.getWidth();
        int miny = bmp.getHeight();
        int maxx = -1;
        int maxy = -1;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                alpha = (bmp.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    if (x < minx) minx = x;
                    if (x > maxx) maxx = x;
                    if (y < miny) miny = y;
                    if (y > maxy) maxy = y;
                }
            }
        }
        // When no pixel has alpha, the max values stay at -1 and the min values at the full size,
        // so null is returned.
        if ((maxx < minx) || (maxy < miny)) return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(bmp, minx, miny, (maxx - minx) + 1, (maxy -  miny) + 1);
    }

    /**
     * Finds the first non-transparent column from the left and from the right, and the first such
     * row from the top and from the bottom, each leaving its nested scan at the first hit through
     * the labeled break. If nothing is found, a mark stays 0, and the right and bottom scans stop
     * before column 0 and row 0.
     */
    public static Bitmap cropToContent (Bitmap bitmap) {
        int imageHeight = bitmap.getHeight();
        int imageWidth  = bitmap.getWidth();
        int smallX=0;
        int largeX=0;
        int smallY=0;
        int largeY=0;

        int markX=0;
        exit:
        for (int x=0; x < imageWidth; x++) {
            for (int y=0; y < imageHeight; y++) {
                if (bitmap.getPixel(x,y) != Color.TRANSPARENT) {
                    markX=x;
                    break exit;
                }
            }
        }
        smallX=markX;

        markX = 0;
        exit:
        for (int x=imageWidth-1; x > 0; x--) {
            for (int y=0; y < imageHeight; y++) {
                if (bitmap.getPixel(x,y) != Color.TRANSPARENT) {
                    markX=x;
                    break exit;
                }
            }
        }
        largeX=markX;

        int markY= 0;
        exit:
        for (int y=0; y < imageHeight; y++) {
            for (int x=0; x < imageWidth; x++) {
                if (bitmap.getPixel(x,y) != Color.TRANSPARENT) {
                    markY=y;
                    break exit;
                }
            }
        }
        smallY=markY;

        markY = 0;
        exit:
        for (int y=imageHeight-1; y > 0; y--) {
            for (int x=0; x < imageWidth; x++) {
                if (bitmap.getPixel(x,y) != Color.TRANSPARENT) {
                    markY=y;
                    break exit;
                }
            }
        }
        largeY=markY;


        // Moves the left and top edges 20 pixels outward; if that goes below zero the move is
        // undone, and for the left edge largeX is then pushed 20 further right.
        smallX=smallX-20;
        smallY=smallY-20;

        if (smallX<0){smallX=smallX+20;largeX=largeX+20;}
        if (smallY<0)smallY=smallY+20;

        // Width is largeX - smallX + 10 and height largeY - smallY + 10, each cut at the image's
        // right or bottom edge.
        return Bitmap.createBitmap(bitmap, smallX, smallY, Math.min(largeX-smallX+10, imageWidth-smallX), Math.min(largeY-smallY+10, imageHeight-smallY));

    }

    public static Bitmap decodeArgbFile(String fn) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_8888 keeps alpha through decoding; decodeFile returns null when the file cannot be
        // decoded.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(fn,opts);
    }

    /**
     * Reserves 120 pixels of h, then keeps the aspect ratio: a bitmap wider than w is set to width
     * w; otherwise one taller than the reduced height is set to that height; one that fits both
     * ways is scaled to width w; a result still taller than the reduced height is then set to that
     * height. Example: 2000x1000 with w = 1000 becomes 1000x500.
     */
    public static Bitmap fitToSize(Bitmap bitmap, int w, int h) {
        h -= 120;
        float tempw = bitmap.getWidth();
        float temph = bitmap.getHeight();
        float maxW = w;
        float maxH = h;
        float max_ao = tempw / temph;
        float ior_ao = temph / tempw;
        if (tempw > maxW) {
            tempw = maxW;
            temph = tempw * ior_ao;
        } else if (temph > maxH) {
            temph = maxH;
            tempw = temph * max_ao;
        } else {
            tempw = maxW;
            temph = tempw * ior_ao;
        }
        if (temph > maxH) {
            temph = maxH;
            tempw = temph * max_ao;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) tempw, (int) temph, false);
    }

    /**
     * Compresses at JPEG quality 100 into memory, writes the bytes to f, then constructs a
     * MediaScanner with the activity, the file and both flags without keeping the object. Every
     * exception is printed and swallowed, so callers get no failure signal.
     */
    public static void saveJpegAndShare(Activity activity,File f, Bitmap bm, boolean bAuthorized,boolean saveOnly) {
        try {
            FileOutputStream ostream;
            ostream = new FileOutputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            ostream.write(bos.toByteArray());
            ostream.close();
            new MediaScanner(activity, f,null, bAuthorized,saveOnly);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the system-wide display density and truncates: 16 dp at density 2.0 gives 32 px.
     */
    public static int dpToPx(Context c, int dp) {
        c.getResources();
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }

    /**
     * Passes uri, il and fast boxed as a Boolean; OutOfMemoryError is swallowed silently and other
     * exceptions are printed.
     */
    public static void loadImage(String uri, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener il, boolean fast) {
        try {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri, il);
        } catch (OutOfMemoryError e) {
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete; path itself
     * (a directory, or a plain file with no children to list) is deleted last.
     */
    public static void deleteRecursively(final File path) {
        if (path.listFiles() != null) {
            for (File file : path.listFiles()) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
        path.delete();
    }



    /**
     * Scales the photo to the mask's width for portrait masks and to its height otherwise, keeping
     * the aspect ratio, and centers it on a mask-sized canvas. The mask is then drawn with DST_IN,
     * so only photo pixels under opaque mask pixels remain, carrying the mask's alpha. Returns
     * null if an exception happens before the result bitmap exists.
     */
    public static Bitmap cropMaskedToFrame(Bitmap maskBitmap, Bitmap realImage) {

        Bitmap scaledRealImage, resultImage, maskImage;
        resultImage = null;
        try {


            if (maskBitmap.getWidth()<maskBitmap.getHeight()) {
                scaledRealImage = scaleToWidth(realImage, maskBitmap.getWidth());
            } else scaledRealImage = scaleToHeight(realImage, maskBitmap.getHeight());
            maskImage = maskBitmap;

            Bitmap.Config conf = realImage.getConfig();
            // getConfig can return null; ARGB_8888 is used then so the result can hold the mask's
            // alpha.
            if(conf == null){
                conf = Bitmap.Config.ARGB_8888;
            }
            resultImage = Bitmap.createBitmap(maskBitmap.getWidth(),maskBitmap.getHeight(),conf);
            Canvas canvas = new Canvas(resultImage);

            // Integer halving centers the photo and the canvas clips any overflow; for example, a
            // 600x900 photo on a 600x600 canvas is drawn at y = -150.
            canvas.drawBitmap(scaledRealImage, canvas.getWidth() / 2 - scaledRealImage.getWidth() / 2, canvas.getHeight() / 2 - scaledRealImage.getHeight() / 2, null);

            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskImage, 0f, 0f, paint);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultImage;
    }



}
