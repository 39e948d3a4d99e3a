/*
 * Gson target holding three ShapeItem lists for the BlurShape, PhotoShape and BWShape arrays. Each
 * ShapeItem names an icon, a frames image and a mask image, with strings defaulting to empty and
 * id to 0. blurShapes is public with no getter, while the other two lists are private and read
 * through getters; each list is null when its key is absent.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShapeResponse {

    @SerializedName("BlurShape")
    public ArrayList<ShapeItem> blurShapes;

    @SerializedName("PhotoShape")
    private ArrayList<ShapeItem> photoShapes;

    @SerializedName("BWShape")
    private ArrayList<ShapeItem> bwShapes;

    public ArrayList<ShapeItem> getPhotoShapes() {
        return photoShapes;
    }

    public ArrayList<ShapeItem> getBwShapes() {
        return bwShapes;
    }

    public static class ShapeItem {
        private int position;

        @SerializedName("id")
        private int id = 0;

        @SerializedName("icon")
        private String icon = "";

        @SerializedName("frames")
        private String frames = "";

        @SerializedName("mask")
        private String mask = "";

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

        public String getFrames() {
            return frames;
        }

        public void setFrames(String frames) {
            this.frames = frames;
        }

        public String getMask() {
            return mask;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
