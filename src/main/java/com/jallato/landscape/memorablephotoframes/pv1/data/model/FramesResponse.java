/*
 * Gson target for the "Frames" array, each element a FrameItem with an id and original and
 * thumbnail addresses. The final methods cannot be overridden, and a missing array leaves the list
 * null.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FramesResponse {

    @SerializedName("Frames")
    private ArrayList<FrameItem> frames;

    public final ArrayList<FrameItem> getFrames() {
        return frames;
    }

    public static final class FrameItem {
        private int position;

        @SerializedName("id")
        private int id;

        @SerializedName("original")
        private String original = "";

        @SerializedName("thumb")
        private String thumb = "";

        public final void setPosition(int position) {
            this.position = position;
        }

        public final int getId() {
            return id;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final String getOriginal() {
            return original;
        }

        public final void setOriginal(String original) {
            this.original = original;
        }

        public final String getThumb() {
            return thumb;
        }
    }
}
