/*
 * Cycles through the four Droste modes using one static index shared by every caller. Each call
 * rebuilds the ordered list and reads the title or mode at index. nextFilter and previousFilter
 * move the index with wrap-around and then create a filter for the new mode.
 */
package com.jallato.landscape.memorablephotoframes.ads;

public class DrosteModeSelector {

    /**
     * Position in buildModes order and must stay within 0 to 3; the starting value 0 means Square
     * Animation.
     */
    public static int index;

    private static com.km.gpuimage.ImageFilter createFilter(DrosteMode mode) {
        switch (mode) {
            case DROSTE_SQUARE:
                return new com.km.gpuimage.DrosteSquareFilter();
            case DROSTE_SPIRAL:
                return new com.km.gpuimage.DrosteSpiralFilter();
            case DROSTE_SQUARE_MOVING:
                return new com.km.gpuimage.DrosteSquareMovingFilter();
            case DROSTE_SPIRAL_MOVING:
                return new com.km.gpuimage.DrosteSpiralMovingFilter();
            default:
                return new com.km.gpuimage.ImageFilter();
        }
    }

    /**
     * This order defines the cycling order: 0 moving square, 1 moving spiral, 2 square, 3 spiral.
     */
    private static DrosteModeList buildModes() {
        DrosteModeList modes = new DrosteModeList();
        modes.addEntry("Square Animation", DrosteMode.DROSTE_SQUARE_MOVING);
        modes.addEntry("Spiral Animation", DrosteMode.DROSTE_SPIRAL_MOVING);
        modes.addEntry("Square", DrosteMode.DROSTE_SQUARE);
        modes.addEntry("Spiral", DrosteMode.DROSTE_SPIRAL);
        return modes;
    }

    public static String getModeName() {
        DrosteModeList modes = buildModes();
        return String.valueOf(modes.titles.get(index));
    }

    public static DrosteMode getMode() {
        DrosteModeList modes = buildModes();
        return modes.modes.get(index);
    }

    public static com.km.gpuimage.ImageFilter nextFilter() {
        DrosteModeList modes = buildModes();
        // From 3 it wraps to 0, so starting at 0, the fourth call returns to the starting mode.
        if (index < modes.titles.size() - 1) {
            index++;
        } else {
            index = 0;
        }
        return createFilter(modes.modes.get(index));
    }

    public static com.km.gpuimage.ImageFilter previousFilter() {
        DrosteModeList modes = buildModes();
        if (index > 0) {
            index--;
        } else {
            index = modes.titles.size() - 1;
        }
        return createFilter(modes.modes.get(index));
    }
}
