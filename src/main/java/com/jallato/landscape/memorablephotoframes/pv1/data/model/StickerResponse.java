/*
 * Gson target for the "NormalSticker" array: each StickerCategory carries a name, an icon and a
 * list of StickerImage items. Each image holds only an id and one original address, without the
 * thumbnail that the frame and overlay models carry. Absent strings read as empty, and absent
 * lists stay null.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StickerResponse {

    @SerializedName("NormalSticker")
    private ArrayList<StickerCategory> stickers;

    public ArrayList<StickerCategory> getStickers() {
        return stickers;
    }

    public static class StickerCategory {
        @SerializedName("Category_Name")
        private String categoryName = "";

        @SerializedName("Icon")
        private String icon = "";

        @SerializedName("Images")
        private ArrayList<StickerImage> images;

        public String getCategoryName() {
            return categoryName;
        }

        public String getIcon() {
            return icon;
        }

        public ArrayList<StickerImage> getImages() {
            return images;
        }

        public static class StickerImage {
            /**
             * The id has no initializer, so it reads 0 when the key is absent.
             */
            @SerializedName("id")
            private int id;

            @SerializedName("original")
            private String original = "";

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
        }
    }
}
