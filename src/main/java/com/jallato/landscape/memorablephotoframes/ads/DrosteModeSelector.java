package com.jallato.landscape.memorablephotoframes.ads;

public class DrosteModeSelector {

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

    private static ModeList buildModes() {
        ModeList modes = new ModeList();
        modes.add("Square Animation", DrosteMode.DROSTE_SQUARE_MOVING);
        modes.add("Spiral Animation", DrosteMode.DROSTE_SPIRAL_MOVING);
        modes.add("Square", DrosteMode.DROSTE_SQUARE);
        modes.add("Spiral", DrosteMode.DROSTE_SPIRAL);
        return modes;
    }

    public static String getModeName() {
        ModeList modes = buildModes();
        return String.valueOf(modes.names.get(index));
    }

    public static DrosteMode getMode() {
        ModeList modes = buildModes();
        return modes.modes.get(index);
    }

    public static com.km.gpuimage.ImageFilter nextFilter() {
        ModeList modes = buildModes();
        if (index < modes.names.size() - 1) {
            index++;
        } else {
            index = 0;
        }
        return createFilter(modes.modes.get(index));
    }

    public static com.km.gpuimage.ImageFilter previousFilter() {
        ModeList modes = buildModes();
        if (index > 0) {
            index--;
        } else {
            index = modes.names.size() - 1;
        }
        return createFilter(modes.modes.get(index));
    }
}
