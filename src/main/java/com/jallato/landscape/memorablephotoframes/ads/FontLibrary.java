/*
 * Loads four typefaces from the app's assets once, in the constructor, and hands out the same
 * instances through its getters, so each font file is read only once per FontLibrary. Construction
 * needs a Context whose assets contain the typeface paths used.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.graphics.Typeface;

class FontLibrary {
    private final Typeface creepyFont;
    private final Typeface exoBlackFont;
    private final Typeface lostHighwayFont;
    private final Typeface residentEvilFont;

    FontLibrary(Context context) {
        creepyFont = Typeface.createFromAsset(context.getAssets(), "typeface/creepy.ttf");
        exoBlackFont = Typeface.createFromAsset(context.getAssets(), "typeface/exoblack.ttf");
        lostHighwayFont = Typeface.createFromAsset(context.getAssets(), "typeface/lost_highway.ttf");
        residentEvilFont = Typeface.createFromAsset(context.getAssets(), "typeface/resident_evil.ttf");
    }

    Typeface getCreepyFont(){
        return creepyFont;
    }

    Typeface getLostHighwayFont(){
        return lostHighwayFont;
    }

    Typeface getResidentEvilFont(){
        return residentEvilFont;
    }

    Typeface getExoBlackFont(){
        return exoBlackFont;
    }

}
