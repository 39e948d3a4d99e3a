/*
 * The host's AssetManager.list as a device gives it: the folder's own files and folders. Robolectric's
 * (binary resources) gives every file below the folder by its path from there ("paint_1/icon.png") and
 * a folder only where the package holds an entry for it, so AssetLoader found no paint folders.
 */
package com.jallato.landscape.memorablephotoframes;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) return null;
        TreeSet<String> names = new TreeSet<>();
        for (String name : all) names.add(name.split("/")[0]);
        return names.toArray(new String[0]);
    }
}
