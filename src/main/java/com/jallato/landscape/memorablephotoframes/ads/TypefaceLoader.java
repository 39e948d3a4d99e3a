/*
 * Returns typefaces by id from a static cache. The FontLibrary is created on the first call, using
 * whatever context that call passes. Four ids are loaded through FontLibrary and any other id maps
 * to Typeface.DEFAULT. Either result is cached, so later calls with the same id skip the switch.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceLoader {
    private static FontLibrary fontLibrary;
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    public static Typeface getTypeface(String typefaceId, Context context) {

        Typeface typeface = typefaceCache.get(typefaceId);

        if (fontLibrary == null) {
            fontLibrary = new FontLibrary(context);
        }

        if (typeface == null) {
            try {
                switch (typefaceId) {
                    case "creepy":
                        typeface = fontLibrary.getCreepyFont();
                        break;
                    case "exoblack":
                        typeface = fontLibrary.getExoBlackFont();
                        break;
                    case "lost_highway":
                        typeface = fontLibrary.getLostHighwayFont();
                        break;
                    case "resident_evil":
                        typeface = fontLibrary.getResidentEvilFont();
                        break;
                    default:
                        typeface = Typeface.DEFAULT;
                }
            } catch (Exception e) {
                // A failed load returns null without caching, so the next call with that id tries
                // again.
                return null;
            }
            typefaceCache.put(typefaceId, typeface);
        }
        return typeface;
    }
}
