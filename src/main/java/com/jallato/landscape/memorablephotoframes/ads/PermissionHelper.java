/*
 * Checks and requests the external-storage read and write permissions, reporting success through
 * PermissionCallback. Below SDK M both entry points call back at once, since those permissions are
 * granted at install. Otherwise, when the permissions are missing, a request is made and its
 * result goes to the activity's onRequestPermissionsResult rather than to the callback.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

public class PermissionHelper {

    /**
     * Returns false for an empty array and as soon as any permission is not granted, so true means
     * every listed permission is held.
     */
    private static boolean hasPermissions(Activity activity, String[] permissions) {
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (permissions.length == 0) return false;
            for (String permission : permissions)
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            return true;
        } else {
            if (permissions.length == 0) return false;
            for (String permission : permissions)
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;

            return true;
        }
    }

    public static void requestStoragePermission(Activity activity, View view, String permissionRationale, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                callback.onPermissionGranted();
            } else {
                //Check if the user has already denied a permission, or has checked the "Never Ask Again" check box
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {  //Ask permission
                    // Neither permission calls for a rationale, which is the case on a first
                    // request and after "never ask again", so the system request is made directly
                    // with request code 1.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else { //Permission has been denied
                    // A rationale is due, so an indefinite Snackbar shows the text and its OK
                    // action repeats the request with code 1.
                    Snackbar.make(view, permissionRationale, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, view1 -> requestPermissionsFromSnackbar(activity, view1)).show();
                }
            }
        } else {
            callback.onPermissionGranted();
        }
    }

    private static void requestPermissionsFromSnackbar(Activity activity, View view) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Unlike requestStoragePermission, this shows no rationale, and its request also asks for
     * CAMERA under code 2 even though the granted check covers only the two storage permissions.
     */
    public static void checkStoragePermission(Activity activity, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                callback.onPermissionGranted();
            else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            callback.onPermissionGranted();
        }
    }

    public interface PermissionCallback {

        void onPermissionGranted();

    }

}
