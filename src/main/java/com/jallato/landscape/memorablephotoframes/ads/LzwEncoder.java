/*
 * Compresses one image's palette indices with variable-width LZW codes for GIF, starting with a
 * clear code and ending with an end code. encodeImage writes the minimum code size, resets the
 * pixel cursor and runs encode. encode reads indices through readPixel, looks up prefix-plus-pixel
 * pairs in an open-addressing hash table and emits codes through writeCode. writeCode packs codes
 * low bits first and widens them as the table fills, while addByte and flushBuffer cut the bytes
 * into length-prefixed sub-blocks. All of this progress lives in mutable fields, so each object
 * runs one encode at a time.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import java.io.IOException;
import java.io.OutputStream;

// LZW compressor for GIF image data, written out as length-prefixed sub-blocks.
public class LzwEncoder {
    /**
     * Sizes both hash arrays, pixels and codes.
     */
    private static final int HSIZE = 5003;
    /**
     * Pending output bytes, written as one sub-block once accumCount reaches 254.
     */
    byte[] accum = new byte[256];
    int clearCode;
    /**
     * codes[i] is the code assigned to the key stored in pixels[i].
     */
    int[] codes = new int[HSIZE];
    int curAccum = 0;
    int curBits = 0;
    int endCode;
    int nextFreeCode = 0;
    int initBits;
    private int initCodeSize;
    int maxBits = 12;
    int maxCode;
    /**
     * masks[n] keeps the low n bits; writeCode uses it to clear bits above curBits in curAccum.
     */
    int[] masks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
    /**
     * 4096 is the first code that does not fit in 12 bits; reaching it triggers a table reset.
     */
    int maxMaxCode = 4096;
    int nBits;
    /**
     * Holds hashed keys (pixel << maxBits) + prefix, with -1 marking an empty slot; the image
     * indices themselves are in pixAry.
     */
    int[] pixels = new int[HSIZE];
    int hsize = HSIZE;
    private int remaining;
    boolean clearFlg = false;
    private int imgW;
    private int imgH;
    private byte[] pixAry;
    private int curPixel;
    int accumCount;

    LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {

        this.imgW = width;
        this.imgH = height;
        this.pixAry = pixels;
        // GIF's minimum code size is at least 2, so lower depths are raised to 2.
        this.initCodeSize = Math.max(2, colorDepth);
    }

    void addByte(byte b, OutputStream outs) throws IOException {

        accum[accumCount++] = b;
        if (accumCount >= 254) {
            flushBuffer(outs);
        }
    }

    /**
     * Restarts code numbering just after the end code; clearFlg makes writeCode send the clear
     * code at the current width and only then shrink nBits.
     */
    void emitClear(OutputStream outs) throws IOException {

        clearHashTable(hsize);
        nextFreeCode = clearCode + 2;
        clearFlg = true;
        writeCode(clearCode, outs);
    }

    void clearHashTable(int hsize) {
        for (int i = 0; i < hsize; i++) {
            pixels[i] = -1;
        }
    }

    void encode(int initialBits, OutputStream outs) throws IOException {
        this.initBits = initialBits;
        int hshift = 0;
        this.clearFlg = false;
        this.nBits = this.initBits;
        this.maxCode = maskOf(this.nBits);
        // Example: initialBits 9 for an 8-bit palette gives clearCode 256, endCode 257 and a first
        // free code of 258.
        this.clearCode = 1 << (initialBits - 1);
        this.endCode = this.clearCode + 1;
        this.nextFreeCode = this.clearCode + 2;
        this.accumCount = 0;
        int ent = readPixel();
        // Counts doublings of hsize below 65536: 5003, 10006, 20012 and 40024 are 4 steps, so
        // hshift becomes 8 - 4 = 4.
        for (int fcode = this.hsize; fcode < 65536; fcode *= 2) {
            hshift++;
        }
        hshift = 8 - hshift;
        int tableSize = this.hsize;
        clearHashTable(tableSize);
        writeCode(this.clearCode, outs);
        outer:
        while (true) {
            int c = readPixel();
            if (c == -1) {
                break;
            }
            int fcode = (c << this.maxBits) + ent;
            // A pixel up to 255 shifted by 4 is at most 4080, and XOR with a code below 4096 stays
            // below 4096, inside the table.
            int i = (c << hshift) ^ ent;
            if (this.pixels[i] == fcode) {
                ent = this.codes[i];
                continue;
            }
            if (this.pixels[i] >= 0) {
                // secondary probe through the hash table
                int disp = tableSize - i;
                // Probing steps back by hsize - i and wraps around; at i = 0 a step of 1 keeps the
                // probe moving.
                if (i == 0) {
                    disp = 1;
                }
                do {
                    i -= disp;
                    if (i < 0) {
                        i += tableSize;
                    }
                    if (this.pixels[i] == fcode) {
                        ent = this.codes[i];
                        continue outer;
                    }
                } while (this.pixels[i] >= 0);
            }
            // With no match, the longest known string is emitted and the new one gets the next
            // code, or the table is reset when codes run out.
            writeCode(ent, outs);
            if (this.nextFreeCode < this.maxMaxCode) {
                this.codes[i] = this.nextFreeCode++;
                this.pixels[i] = fcode;
            } else {
                emitClear(outs);
            }
            ent = c;
        }
        // Emits the last pending string, then the end code, which also drains the partial bits.
        writeCode(ent, outs);
        writeCode(this.endCode, outs);
    }

    /**
     * Starts one bit above the palette size, since the clear and end codes sit just past the
     * palette range; the trailing 0 is the empty block that ends the image data.
     */
    void encodeImage(OutputStream os) throws IOException {
        os.write(this.initCodeSize);
        this.remaining = this.imgW * this.imgH;
        this.curPixel = 0;
        encode(this.initCodeSize + 1, os);
        os.write(0);
    }

    void flushBuffer(OutputStream outs) throws IOException {

        if (this.accumCount > 0) {
            outs.write(this.accumCount);
            outs.write(this.accum, 0, this.accumCount);
            this.accumCount = 0;
        }
    }

    /**
     * Returns the next index as 0..255 by masking off the byte's sign, or -1 after width*height
     * pixels.
     */
    private int readPixel() {

        if (this.remaining == 0) {
            return -1;
        }
        this.remaining--;
        byte[] pix = this.pixAry;
        int i = this.curPixel;
        this.curPixel = i + 1;
        return pix[i] & 255;
    }

    void writeCode(int c, OutputStream outs) throws IOException {

        // Masking drops stale high bits left in curAccum by earlier right shifts.
        this.curAccum &= this.masks[this.curBits];
        if (this.curBits > 0) {
            this.curAccum |= c << this.curBits;
        } else {
            this.curAccum = c;
        }
        this.curBits += this.nBits;
        while (this.curBits >= 8) {
            addByte((byte) (this.curAccum & 255), outs);
            this.curAccum >>= 8;
            this.curBits -= 8;
        }
        // The width changes only after a code has been written at the old width: once nextFreeCode
        // passes maxCode, nBits grows by one, and at 12 bits maxCode becomes 4096, so it stops
        // there.
        if (this.nextFreeCode > this.maxCode || this.clearFlg) {
            if (this.clearFlg) {
                this.maxCode = maskOf(this.initBits);
                this.nBits = this.initBits;
                this.clearFlg = false;
            } else {
                this.nBits++;
                if (this.nBits == this.maxBits) {
                    this.maxCode = this.maxMaxCode;
                } else {
                    this.maxCode = maskOf(this.nBits);
                }
            }
        }
        // The end code pushes out the leftover partial byte, zero-padded at the top, and then the
        // last sub-block.
        if (c == this.endCode) {
            while (this.curBits > 0) {
                addByte((byte) (this.curAccum & 255), outs);
                this.curAccum >>= 8;
                this.curBits -= 8;
            }
            flushBuffer(outs);
        }
    }

    final int maskOf(int n) {
        return (1 << n) - 1;
    }
}
