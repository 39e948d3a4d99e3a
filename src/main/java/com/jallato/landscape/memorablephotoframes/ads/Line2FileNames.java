/*
 * Maps the integer keys one to five to PNG asset file names, filled once when the map is
 * constructed.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import java.util.HashMap;

class Line2FileNames extends HashMap<Integer, String> {

    Line2FileNames() {
        put(1, "line2_1.png");
        put(2, "line2.png");
        put(3, "line2_3.png");
        put(4, "line2_4.png");
        put(5, "line2_5.png");
    }

}
