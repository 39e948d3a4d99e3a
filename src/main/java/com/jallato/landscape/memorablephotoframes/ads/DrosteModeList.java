/*
 * Parallel lists filled only through addEntry, so titles.get(i) names modes.get(i).
 */
package com.jallato.landscape.memorablephotoframes.ads;

import java.util.LinkedList;
import java.util.List;

public class DrosteModeList {
    final List<DrosteMode> modes = new LinkedList<>();
    public final List<String> titles = new LinkedList<>();

    void addEntry(String title, DrosteMode mode) {
        this.titles.add(title);
        this.modes.add(mode);
    }
}
