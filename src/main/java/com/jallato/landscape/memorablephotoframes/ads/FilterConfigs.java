package com.jallato.landscape.memorablephotoframes.ads;

/**
 * The photo effects, as filter configurations for ImageGLSurfaceView.setFilterWithConfig.
 * configs[0] is no effect. The effect list shows categoryNames, item 0 being no effect; category
 * item n (n > 0) opens the effects whose configs indexes are in categoryIds(n - 1), each list
 * starting with 0, the sub-list's no-effect item (AssetLoader builds categoryIdLists from them).
 */
public class FilterConfigs {

    public static final String[] configs = {
            "",
            // Warm
            "@adjust whitebalance 0.3 1",
            "@curve R(0, 0)(128, 150)(255, 255) B(0, 0)(128, 110)(255, 235)",
            "@adjust whitebalance 0.5 1.1 @adjust saturation 1.2",
            "@curve RGB(0, 20)(255, 240) @adjust whitebalance 0.25 1",
            "@adjust colorbalance 0.2 0.05 -0.15",
            // Cool
            "@adjust whitebalance -0.3 1",
            "@curve R(0, 0)(128, 110)(255, 235) B(0, 0)(128, 150)(255, 255)",
            "@adjust whitebalance -0.5 0.9 @adjust saturation 0.9",
            "@adjust colorbalance -0.2 0 0.2",
            "@curve G(0, 0)(128, 140)(255, 255) B(0, 10)(255, 255)",
            // Vintage
            "@curve RGB(0, 30)(255, 225) @adjust saturation 0.6",
            "@curve R(0, 20)(255, 255) G(0, 10)(255, 235) B(0, 40)(255, 200)",
            "@adjust saturation 0.5 @vignette 0.1 0.8",
            "@curve RGB(0, 40)(128, 128)(255, 215) @adjust whitebalance 0.35 1",
            "@adjust contrast 0.8 @adjust colorbalance 0.15 0.1 -0.1",
            // Black and white
            "@adjust saturation 0",
            "@adjust saturation 0 @adjust contrast 1.5",
            "@adjust saturation 0 @curve RGB(0, 30)(255, 230)",
            "@adjust saturation 0 @vignette 0.1 0.7",
            "@adjust saturation 0 @adjust brightness 0.15",
            // Vivid
            "@adjust saturation 1.5",
            "@adjust saturation 1.3 @adjust contrast 1.2",
            "@curve RGB(0, 0)(64, 50)(192, 210)(255, 255)",
            "@adjust saturation 1.8 @adjust brightness 0.05",
            "@adjust sharpen 1 @adjust saturation 1.2",
            // Soft
            "@adjust contrast 0.7",
            "@adjust brightness 0.1 @adjust contrast 0.8",
            "@curve RGB(0, 25)(255, 255) @adjust saturation 0.8",
            "@adjust exposure 0.3 @adjust contrast 0.85",
            "@adjust shadowhighlight 40 -20",
            // Art
            "@style edge 1 2",
            "@style emboss 1 2 2",
            "@style halftone 1.2",
            "@style crosshatch 0.01 0.003",
            "@style sketch 0.9",
            // Light
            "@adjust brightness 0.2",
            "@adjust brightness -0.2",
            "@adjust exposure 0.5",
            "@vignette 0.2 0.9",
            "@adjust level 0.1 0.9 1.2",
    };

    public static final String[] categoryNames = {
            "None", "Warm", "Cool", "Vintage", "B & W", "Vivid", "Soft", "Art", "Light"
    };

    public static final int[] categoryIds0 = {0, 1, 2, 3, 4, 5};
    public static final int[] categoryIds1 = {0, 6, 7, 8, 9, 10};
    public static final int[] categoryIds2 = {0, 11, 12, 13, 14, 15};
    public static final int[] categoryIds3 = {0, 16, 17, 18, 19, 20};
    public static final int[] categoryIds4 = {0, 21, 22, 23, 24, 25};
    public static final int[] categoryIds5 = {0, 26, 27, 28, 29, 30};
    public static final int[] categoryIds6 = {0, 31, 32, 33, 34, 35};
    public static final int[] categoryIds7 = {0, 36, 37, 38, 39, 40};

    private static final int[][] categoryIds = {
            categoryIds0, categoryIds1, categoryIds2, categoryIds3,
            categoryIds4, categoryIds5, categoryIds6, categoryIds7
    };

    /**
     * The configuration that the effect list's item shows on its thumbnail: none for item 0, else
     * the first effect of the item's category.
     */
    public static String getFilterConfig(int position) {
        return position == 0 ? configs[0] : configs[categoryIds[position - 1][1]];
    }
}
