/*
 * Mutable holder for an image path, its folder name, a selection flag and a public image count
 * that starts at 0.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import android.text.TextUtils;

public class ImageModel {

    private String imagePath;
    private boolean selected;
    public int imageCount = 0;
    private String folderName;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Falls back to Object's default text when imagePath is null or empty. Otherwise it lists the
     * path, folder and count, e.g. ImageModel { imagePath=a.jpg,folderName=DCIM,imageCount=3 }.
     */
    @Override
    public String toString() {
        String str;

        if (TextUtils.isEmpty(imagePath)) {
            str = super.toString();
        } else {
            str = "ImageModel { imagePath=" + imagePath + ",folderName=" + folderName + ",imageCount=" + imageCount + " }";
        }
        return str;
    }

}
