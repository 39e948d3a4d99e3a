package com.jallato.landscape.memorablephotoframes.pv1.data.model;

/**
 * A 2D mirror of MirrorActivity (AssetLists.getFrameItems): how many pictures it shows (2 or 4),
 * the orientation of the two-picture layout (LinearLayout's 0 horizontal, 1 vertical), the
 * mirror option that doMirror applies, and the drawable of its icon.
 */
public class FrameItem {

    private String name;
    private int imageCount;
    private int orientation;
    private int mirrorOption;
    private int image;

    public FrameItem(String name, int imageCount, int orientation, int mirrorOption, int image) {
        this.name = name;
        this.imageCount = imageCount;
        this.orientation = orientation;
        this.mirrorOption = mirrorOption;
        this.image = image;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getMirrorOption() {
        return mirrorOption;
    }

    public int getImage() {
        return image;
    }
}
