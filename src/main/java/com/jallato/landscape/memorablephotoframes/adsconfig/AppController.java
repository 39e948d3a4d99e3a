/*
 * Application class that sets up app-wide services at startup and keeps an in-memory index of
 * device images grouped by folder. onCreate records the singleton, builds appName, loads assets,
 * configures Universal Image Loader and starts OneSignal push handling. loadPhotos queries
 * MediaStore and fills bucketMap, keyed by bucket ID. getBucketPhotos reads that map, and
 * reloadPhotos rebuilds it and empties the selection. getInstance returns null until Android has
 * run onCreate.
 */
package com.jallato.landscape.memorablephotoframes.adsconfig;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.AssetLoader;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.ImageModel;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AppController extends MultiDexApplication {

    public static String appName = "";
    private static AppController instance;
    /**
     * Maps a MediaStore bucket (folder) ID to that folder's non-GIF images, in query order; it is
     * null until loadPhotos runs.
     */
    private HashMap<String, ArrayList<ImageModel>> bucketMap;
    private String currentBucketId = "";
    private final ArrayList<ImageModel> selectedPhotos = new ArrayList<>();

    /**
     * Returns whatever onCreate stored, so it is null if called before the Application has been
     * created.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    // Sets up the image loader with an unlimited disk cache in the app's cache directory.
    private static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so image decoding yields to the UI thread.
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCache(new UnlimitedDiskCache(cacheDir));
        // 52428800 bytes is 50 × 1024 × 1024, that is, 50 MB.
        builder.diskCacheSize(52428800);
        builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        // LIFO processing means the most recently requested image loads first, which suits fast
        // scrolling through a grid.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.writeDebugLogs();
        ImageLoader.getInstance().init(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for anything that the later startup steps call.
        instance = this;

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // For example, an app_name of "Frames" and a dev_code of "A1" give "Frames_A1".
        appName = getResources().getString(R.string.app_name) + "_" + getString(R.string.dev_code);

        AssetLoader.load();
        // Must run before any ImageLoader display call, because ImageLoader.getInstance() is only
        // configured here.
        initImageLoader(getApplicationContext());

        // In-focus notifications are still shown in the tray; received and opened events go to the
        // handlers at the end of this class.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .setNotificationReceivedHandler(new NotificationReceivedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    public HashMap<String, ArrayList<ImageModel>> getBucketMap() {
        return bucketMap;
    }

    private ArrayList<ImageModel> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * loadPhotos must have run first, since getBucketMap() is null until then. An unknown bucket
     * ID gives a new empty list that is not stored in the map.
     */
    public ArrayList<ImageModel> getBucketPhotos(String bucketId) {
        ArrayList<ImageModel> photos = getBucketMap().get(bucketId);
        if (photos == null) {
            return new ArrayList<>();
        }
        return photos;
    }

    /**
     * Adding the same image twice puts it in the list twice and raises its imageCount to 2, so
     * imageCount tracks how many times that image has been picked.
     */
    public void selectPhoto(ImageModel image) {
        selectedPhotos.add(image);
        image.imageCount = image.imageCount + 1;
    }

    /**
     * Any exception, including a null cursor, is caught and dropped, leaving bucketMap with
     * whatever buckets were added before the failure.
     */
    public void loadPhotos() {
        try {
            ArrayList<String> ids = new ArrayList<>();
            // The map is replaced before querying, so an earlier index is discarded even if the
            // query then fails.
            bucketMap = new HashMap<>();
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
            // Sorted by folder name descending, so the first row comes from the folder whose name
            // sorts last.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC");
            assert cursor != null;
            if (cursor.moveToFirst()) {
                int folderNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int folderIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                // The first row's bucket becomes the current bucket, even if that row is a GIF
                // skipped below.
                setCurrentBucketId(cursor.getString(folderIdIndex));
                do {
                    ImageModel image = new ImageModel();
                    image.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    // GIF paths are left out of every bucket; a folder with only GIFs gets no
                    // entry in the map.
                    if (!image.getImagePath().endsWith(".gif")) {
                        String folderName = cursor.getString(folderNameIndex);
                        String folderId = cursor.getString(folderIdIndex);
                        if (!ids.contains(folderId)) {
                            ids.add(folderId);
                        }
                        // Creates the list on the first image seen for a folder; put stores it
                        // again on each row, which is harmless because it is the same list.
                        ArrayList<ImageModel> folderImages = bucketMap.get(folderId);
                        if (folderImages == null) {
                            folderImages = new ArrayList<>();
                        }
                        image.setFolderName(folderName);
                        folderImages.add(image);
                        bucketMap.put(folderId, folderImages);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the old index and the current selection, then rebuilds the index from MediaStore;
     * getBucketMap returns null while loadPhotos runs.
     */
    public void reloadPhotos() {
        bucketMap = null;
        getSelectedPhotos().clear();
        System.gc();
        loadPhotos();
    }

    public String getCurrentBucketId() {
        return currentBucketId;
    }

    public void setCurrentBucketId(String currentBucketId) {
        this.currentBucketId = currentBucketId;
    }

    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {
            // Each incoming push clears every OneSignal notification from the tray as it is
            // received.
            OneSignal.clearOneSignalNotifications();
        }
    }

    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        /**
         * Opening a notification triggers no app-specific action.
         */
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
        }
    }
}
