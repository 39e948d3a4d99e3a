/*
 * Holds parsed server responses and ad settings in static fields, so any screen in the process can
 * read what another stored; nothing here loads or clears them. buildJsonEntry wraps a list of
 * numbers as a JSON array under a single key.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.AdsConfig;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FontResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FramesResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.OverlayResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.PaintResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ShapeResponse;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.StickerResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class SharedState {
    public static PaintResponse paintResponse;
    public static FramesResponse framesResponse;
    public static StickerResponse stickerResponse;
    public static BorderResponse borderResponse;
    public static AdsConfig adsConfig;
    public static ArrayList<AdsConfig.AdsDetail> adsDetails;
    public static ShapeResponse shapeResponse;
    public static OverlayResponse overlayResponse;
    public static FontResponse fontResponse;

    public static JsonObject buildJsonEntry(String key, ArrayList list) {
        JsonArray filterCodesArray = new JsonArray();
        for (int index = 0; index < list.size(); index++) {
            // Every element is cast to Number, so a non-numeric element throws ClassCastException;
            // for key "codes" and list [3, 7] the result is {"codes":[3,7]}.
            filterCodesArray.add((Number) list.get(index));
        }
        JsonObject filterCodesObj = new JsonObject();
        filterCodesObj.add(key, filterCodesArray);
        return filterCodesObj;
    }
}
