/*
 * Parallel lists filled only through addEntry, so titles.get(i) names images.get(i).
 */
package com.jallato.landscape.memorablephotoframes.ads;

import java.util.LinkedList;
import java.util.List;

public class ImageEntryList {
    final List<DrosteMode> images = new LinkedList<>();
    public final List<String> titles = new LinkedList<>();

    void addEntry(String title, DrosteMode imageBitmap) {
        this.titles.add(title);
        this.images.add(imageBitmap);
    }
}
