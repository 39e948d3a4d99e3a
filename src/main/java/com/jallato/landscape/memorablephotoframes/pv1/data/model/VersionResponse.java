/*
 * Gson target for the "version" array of VersionInfo entries, each holding one version code.
 * forceUpdate is a static flag shared across the app; Gson skips static fields by default, so it
 * starts false and changes only through code.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionResponse {

    public static boolean forceUpdate = false;

    @SerializedName("version")
    private ArrayList<VersionInfo> versions;

    public ArrayList<VersionInfo> getVersions() {
        return versions;
    }

    public static class VersionInfo {
        @SerializedName("version_code")
        private int versionCode;

        public int getVersionCode() {
            return versionCode;
        }
    }
}
