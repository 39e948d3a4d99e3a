/*
 * Maps the keys 3, 6, 9, 12 and 15 to PNG asset file names, filled when the map is constructed.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import java.util.HashMap;

class LineFileNames extends HashMap<Integer, String> {

    LineFileNames() {
        put(3, "line_3.png");
        put(6, "line.png");
        put(9, "line_9.png");
        put(12, "line_12.png");
        put(15, "line_15.png");
    }

}
