/*
 * Plain holder for a picture's id, count, path and folder name, set and read through paired
 * accessors. The boxed Long and Integer fields start null, so check them before unboxing.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

public class ImageInfo {

    private Long id;
    private Integer imageCount;
    private String path;
    private String folderName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
