package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import android.os.AsyncTask;

import com.jallato.landscape.memorablephotoframes.adsconfig.AppController;
import com.jallato.landscape.memorablephotoframes.ads.FilterConfigs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AssetLoader {

    public static final ArrayList<String> categoryNames;
    /**
     * Holds one more entry than categoryNames: index 0 is an empty list, so the ids for category i
     * sit at index i+1.
     */
    public static final ArrayList<ArrayList<Integer>> categoryIdLists;

    public static final ArrayList<String> stickerPaths;
    public static final ArrayList<String> framePaths;
    public static final ArrayList<String> photoBorderPaths;
    public static final ArrayList<String> bgBorderPaths;
    /**
     * One entry per subfolder of "paints", each holding its icon path and its image paths.
     */
    public static final ArrayList<PaintResponse.PaintCategory> paintCategories;

    public static final ArrayList<String> blurShapeFrames;
    public static final ArrayList<String> blurShapeIcons;
    public static final ArrayList<String> blurShapeMasks;

    public static final ArrayList<String> bwShapeFrames;
    public static final ArrayList<String> bwShapeIcons;
    public static final ArrayList<String> bwShapeMasks;

    public static final ArrayList<String> photoShapeFrames;
    public static final ArrayList<String> photoShapeIcons;

    public static final ArrayList<String> overlayPaths;

    static {
        categoryNames = new ArrayList<>();
        categoryIdLists = new ArrayList<>();

        stickerPaths = new ArrayList<>();
        framePaths = new ArrayList<>();
        photoBorderPaths = new ArrayList<>();
        bgBorderPaths = new ArrayList<>();
        paintCategories = new ArrayList<>();

        blurShapeFrames = new ArrayList<>();
        blurShapeIcons = new ArrayList<>();
        blurShapeMasks = new ArrayList<>();

        bwShapeFrames = new ArrayList<>();
        bwShapeIcons = new ArrayList<>();
        bwShapeMasks = new ArrayList<>();

        photoShapeFrames = new ArrayList<>();
        photoShapeIcons = new ArrayList<>();

        overlayPaths = new ArrayList<>();
    }

    /**
     * Only LoadAssetsTask calls this here, and it clears both category lists first; calling it
     * without clearing would append a second copy of every name and id list.
     */
    static void init() {
        populateCategories();
    }

    public static void load() {
        new LoadAssetsTask().execute();
    }

    private static void populateCategories() {
        // Copies the FilterConfigs names array, so the list holds its own entries in the same
        // order.
        categoryNames.addAll(Arrays.asList(Arrays.copyOf(FilterConfigs.categoryNames, FilterConfigs.categoryNames.length)));
        categoryIdLists.add(new ArrayList<>());
        int size = categoryNames.size();

        for (int i = 0; i < size; i++) {
            ArrayList<Integer> list = new ArrayList<>();
            int[] categoryIds = getCategoryIds(i);
            for (int categoryId : categoryIds) {
                list.add(categoryId);
            }
            categoryIdLists.add(list);
        }
    }

    private static ArrayList<String> listAssets(ArrayList<String> imagePaths, String assetPath) {
        try {
            String[] list = AppController.getInstance().getApplicationContext().getAssets().list(assetPath);
            assert list != null;
            if (list.length == 0) {
                return imagePaths;
            }
            for (String s : list) {
                imagePaths.add("assets://" + assetPath + "/" + s);
            }
        } catch (IOException e) {
        }
        return imagePaths;
    }

    /**
     * Treats every child of paintPath as a category folder. The first entry in that folder's
     * listing becomes the icon path, and the second is taken as an images folder and expanded
     * through listAssets. Each category folder must therefore list at least two entries, and the
     * icon and images roles depend on the order the listing returns.
     */
    private static void listPaintAssets(ArrayList<PaintResponse.PaintCategory> paintCategoryList, String paintPath) {
        try {
            String[] list = AppController.getInstance().getApplicationContext().getAssets().list(paintPath);
            assert list != null;
            if (list.length == 0) {
                return;
            }
            for (String subPath : list) {
                PaintResponse.PaintCategory paintCategory = new PaintResponse.PaintCategory();
                String[] catContent = AppController.getInstance().getApplicationContext().getAssets().list(paintPath + "/" + subPath);
                assert catContent != null;
                paintCategory.setIcon("assets://" + paintPath + "/" + subPath + "/" + catContent[0]);
                paintCategory.setImages(listAssets(new ArrayList<>(), paintPath + "/" + subPath + "/" + catContent[1]));
                paintCategoryList.add(paintCategory);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Maps a category index to its FilterConfigs id array: indices 1 to 7 each have their own
     * array, and any other value, 0 included, falls back to categoryIds0. For example, index 3
     * returns categoryIds3, and index 9 returns categoryIds0.
     */
    private static int[] getCategoryIds(int index) {
        switch (index) {
            case 7:
                return FilterConfigs.categoryIds7;
            case 6:
                return FilterConfigs.categoryIds6;
            case 5:
                return FilterConfigs.categoryIds5;
            case 4:
                return FilterConfigs.categoryIds4;
            case 3:
                return FilterConfigs.categoryIds3;
            case 2:
                return FilterConfigs.categoryIds2;
            case 1:
                return FilterConfigs.categoryIds1;
            default:
                return FilterConfigs.categoryIds0;
        }
    }

    static class LoadAssetsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            categoryNames.clear();
            categoryIdLists.clear();
            stickerPaths.clear();
            framePaths.clear();
            paintCategories.clear();

            blurShapeFrames.clear();
            blurShapeIcons.clear();
            blurShapeMasks.clear();

            bwShapeFrames.clear();
            bwShapeIcons.clear();
            bwShapeMasks.clear();

            photoShapeFrames.clear();
            photoShapeIcons.clear();

            overlayPaths.clear();
            photoBorderPaths.clear();
            bgBorderPaths.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Rebuilds the filter categories first; each later call fills only its own list and
            // does not depend on the others.
            init();

            listAssets(stickerPaths, "stickers");
            listAssets(framePaths, "frames");
            listPaintAssets(paintCategories, "paints");

            listAssets(blurShapeFrames, "shapes/blur_shape/frame");
            listAssets(blurShapeIcons, "shapes/blur_shape/icon");
            listAssets(blurShapeMasks, "shapes/blur_shape/mask");

            listAssets(bwShapeFrames, "shapes/bw_shape/frame");
            listAssets(bwShapeIcons, "shapes/bw_shape/icon");
            listAssets(bwShapeMasks, "shapes/bw_shape/mask");

            listAssets(photoShapeFrames, "shapes/photo_shape/frame");
            listAssets(photoShapeIcons, "shapes/photo_shape/icon");

            listAssets(overlayPaths, "overlays");
            listAssets(photoBorderPaths, "photo_borders");
            listAssets(bgBorderPaths, "bg_borders");
            return null;
        }
    }
}
