/*
 * Gson target for a border listing: the PhotoBorder and BGBorder arrays map to two lists of
 * BorderItem, each giving an id, an original address and a thumbnail address. A missing array
 * leaves its list null.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BorderResponse {

    @SerializedName("PhotoBorder")
    private ArrayList<BorderItem> photoBorders;

    @SerializedName("BGBorder")
    private ArrayList<BorderItem> bgBorders;

    public ArrayList<BorderItem> getPhotoBorders() {
        return photoBorders;
    }

    public ArrayList<BorderItem> getBgBorders() {
        return bgBorders;
    }

    public static class BorderItem {
        private int position;

        @SerializedName("id")
        private int id;

        /**
         * The string fields start empty, so absent keys read as "".
         */
        @SerializedName("original")
        private String original = "";

        @SerializedName("thumb")
        private String thumb = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOriginal() {
            return original;
        }

        public void setOriginal(String original) {
            this.original = original;
        }

        public String getThumb() {
            return thumb;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
