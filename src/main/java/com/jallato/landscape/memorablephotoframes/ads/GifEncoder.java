/*
 * Writes an animated GIF: start takes the stream, addFrame appends one bitmap, finish ends the
 * file and closes the stream. Every frame is written at the first frame's size (others are scaled
 * to it), reduced to 256 colours by ColorQuantizer and compressed by LzwEncoder, each with its own
 * colour table. setRepeat(0) loops forever; setDelay is the time per frame in milliseconds.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder {
    private OutputStream out;
    private int width, height;
    /**
     * -1 writes no looping extension, 0 loops forever, n plays n more times.
     */
    private int repeat = -1;
    /**
     * In hundredths of a second, the unit of the graphic control extension.
     */
    private int delay;
    private boolean firstFrame;

    public void setDelay(int ms) {
        delay = Math.round(ms / 10f);
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    public void start(OutputStream os) {
        if (os == null)
            return;
        out = new BufferedOutputStream(os);
        firstFrame = true;
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addFrame(Bitmap frame) {
        if (out == null || frame == null)
            return;
        try {
            if (firstFrame) {
                // Logical screen descriptor without a global colour table, then the looping
                // extension.
                width = frame.getWidth();
                height = frame.getHeight();
                writeShort(width);
                writeShort(height);
                out.write(new byte[]{0, 0, 0});
                if (repeat >= 0) {
                    out.write(new byte[]{0x21, (byte) 0xff, 11});
                    out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                    out.write(new byte[]{3, 1});
                    writeShort(repeat);
                    out.write(0);
                }
                firstFrame = false;
            }
            if (frame.getWidth() != width || frame.getHeight() != height)
                frame = Bitmap.createScaledBitmap(frame, width, height, true);

            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] rgb = new byte[argb.length * 3];
            for (int i = 0, k = 0; i < argb.length; i++) {
                rgb[k++] = (byte) (argb[i] >> 16);
                rgb[k++] = (byte) (argb[i] >> 8);
                rgb[k++] = (byte) argb[i];
            }
            ColorQuantizer quantizer = new ColorQuantizer(rgb, rgb.length, 10);
            byte[] palette = quantizer.quantize();
            byte[] indices = new byte[argb.length];
            for (int i = 0, k = 0; i < argb.length; i++, k += 3)
                indices[i] = (byte) quantizer.findClosestColor(rgb[k] & 0xff, rgb[k + 1] & 0xff, rgb[k + 2] & 0xff);

            // Graphic control extension with the delay, then the image descriptor with a local
            // colour table of 256 entries (flags 0x87), the table and the LZW data.
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(delay);
            out.write(new byte[]{0, 0, 0x2c, 0, 0, 0, 0});
            writeShort(width);
            writeShort(height);
            out.write(0x87);
            out.write(palette);
            new LzwEncoder(width, height, indices, 8).encodeImage(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void finish() {
        if (out == null)
            return;
        try {
            out.write(0x3b);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
