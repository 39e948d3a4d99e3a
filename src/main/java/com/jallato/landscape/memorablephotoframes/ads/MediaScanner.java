/*
 * Adds one file to the media store. The constructor connects a MediaScannerConnection, the
 * connected callback starts the scan, and the completion callback disconnects and hands both
 * constructor flags back to the activity.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private String filePath;
    private String mimeType;
    private boolean firstFlag;
    private boolean secondFlag;
    private MediaScannerConnection scannerConnection;
    private ScanCompletionListener listener;

    @Override
    public void onMediaScannerConnected() {
        scannerConnection.scanFile(filePath, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects before notifying, so the listener runs after the connection is released.
        scannerConnection.disconnect();
        listener.onFileScanned(firstFlag, secondFlag);
    }

    MediaScanner(Activity activity, File file, String mime, boolean fileOrFolder, boolean temp) {
        filePath = file.getAbsolutePath();
        firstFlag = fileOrFolder;
        secondFlag = temp;
        mimeType = mime;
        // The activity must implement ScanCompletionListener; otherwise construction fails with a
        // RuntimeException before any connection is made.
        if (activity instanceof ScanCompletionListener) {
            listener = (ScanCompletionListener) activity;
        } else
            throw new RuntimeException(activity.toString() + " must implement OnShapeSelectedListener");
        scannerConnection = new MediaScannerConnection(activity, this);
        scannerConnection.connect();
    }

    public interface ScanCompletionListener {
        void onFileScanned(boolean isSave, boolean temp);
    }

}
