/*
 * Gson target for the "Paint" array. AssetLoader also builds PaintCategory entries from bundled
 * assets, through setIcon and setImages rather than from JSON. The icon defaults to an empty
 * string, and images stays null until a key or setter fills it.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaintResponse {

    @SerializedName("Paint")
    private ArrayList<PaintCategory> paints;

    public ArrayList<PaintCategory> getPaints() {
        return paints;
    }

    public static class PaintCategory {
        private int position;

        /**
         * Capital-I "Id" key, unlike the lower-case "id" used by the other models.
         */
        @SerializedName("Id")
        private int id;

        @SerializedName("Category_icon")
        private String icon = "";

        @SerializedName("Images")
        private ArrayList<String> images;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
