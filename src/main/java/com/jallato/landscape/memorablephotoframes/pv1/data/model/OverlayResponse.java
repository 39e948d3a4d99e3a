/*
 * Gson target for the "Overlay" array: each OverlayCategory names a category, gives its icon and
 * holds a list of OverlayImage items with an id, an original address and a thumbnail address. Keys
 * must match exactly, including the capitalised Overlay_Category, Icon and Images. Absent strings
 * stay empty, while absent lists stay null.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OverlayResponse {

    @SerializedName("Overlay")
    private ArrayList<OverlayCategory> overlays;

    public ArrayList<OverlayCategory> getOverlays() {
        return overlays;
    }

    public static class OverlayCategory {
        @SerializedName("Overlay_Category")
        private String categoryName = "";

        @SerializedName("Icon")
        private String icon = "";

        @SerializedName("Images")
        private ArrayList<OverlayImage> images;

        public String getCategoryName() {
            return categoryName;
        }

        public String getIcon() {
            return icon;
        }

        public ArrayList<OverlayImage> getImages() {
            return images;
        }

        public static class OverlayImage {
            private int position;

            @SerializedName("id")
            private int id;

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
}
