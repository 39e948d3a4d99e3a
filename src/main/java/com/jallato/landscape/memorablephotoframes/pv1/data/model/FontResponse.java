/*
 * Gson target whose "Font" array becomes a list of strings; the list is null when the key is
 * absent and can be replaced through the setter.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FontResponse {
    @SerializedName("Font")
    private ArrayList<String> fonts;

    public ArrayList<String> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<String> fonts) {
        this.fonts = fonts;
    }

}
