/*
 * Keeps a local font folder in step with the font list in SharedState.fontResponse. syncFolder
 * compares the folder's file count with the length of that list. When they differ, downloadMissing
 * fetches every listed name from a fixed base URL into the folder, overwriting files that already
 * exist. updateFileList then replaces the list in fontResponse with the names actually in the
 * folder, so after each sync the shared list describes local files. Each font's failure is caught
 * inside the loop, so the remaining fonts are still tried.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class FontDownloader {

    /**
     * Path of the file most recently opened for writing; it is shared between a download and the
     * SocketException handler that deletes it.
     */
    private static String lastWrittenPath = "";

    public static void syncFolder(File targetFolderFile) {
        String[] files = targetFolderFile.list();
        String directoryPath = targetFolderFile.getAbsolutePath();
        // Only the count is compared, so a folder holding the right number of different files is
        // not refreshed.
        if ((SharedState.fontResponse != null)
                && (files.length
                != SharedState.fontResponse.getFonts().size())) {
                downloadMissing(directoryPath);
        }
        updateFileList(targetFolderFile);
    }

    private static void updateFileList(File targetFolderFile) {
        String[] files = targetFolderFile.list();
        ArrayList<String> fileNames = new ArrayList<String>();
        if (files.length != 0) {
            // The folder's names replace the font list even when no download ran, and an empty
            // folder yields an empty list.
            fileNames.addAll(Arrays.asList(Arrays.copyOf(files, files.length)));
        }
        if (SharedState.fontResponse != null)
            SharedState.fontResponse.setFonts(fileNames);
    }

    private static void downloadMissing(String directoryPath) {
        if (SharedState.fontResponse != null)
            for (int i = 0, fileNamesSize = SharedState.fontResponse.getFonts().size(); i < fileNamesSize;
                 i++) {
                try {
                    String fontUrl = "http://fonts.example/"
                            + SharedState.fontResponse.getFonts().get(i);
                    int pathSegmentStart = fontUrl.lastIndexOf("/");
                    // The substring keeps the leading slash, so only the last path segment lands
                    // in the folder. A name "a/b.ttf" is fetched from "a/b.ttf" under the base URL
                    // and saved as "b.ttf".
                    String targetPath = directoryPath + fontUrl.substring(pathSegmentStart);
                    // Names whose target resolves outside the folder, such as a last segment of
                    // "..", are skipped.
                    if (!isInsideDirectory(new File(targetPath), directoryPath)) {
                        continue;
                    }
                    URL url = new URL(fontUrl);
                    String uriString = url.toString();
                    // Percent-encodes characters such as spaces while leaving the listed URL
                    // punctuation and existing % escapes as they are.
                    String encodedUrl = Uri.encode(uriString, "@#&=*+-_.,:!?()/~'%");
                    url = new URL(encodedUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    // Asking for an uncompressed body makes the Content-Length comparable with the
                    // number of bytes read below.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    int fileSize = urlConnection.getContentLength();
                    BufferedInputStream bis =
                            new BufferedInputStream(urlConnection.getInputStream());
                    lastWrittenPath = targetPath;

                    FileOutputStream fos = new FileOutputStream(lastWrittenPath);
                    final BufferedOutputStream bos = new BufferedOutputStream(fos);
                    byte[] buffer = new byte[8192];
                    long totalRead = 0;
                    int count;
                    while ((count = bis.read(buffer)) >= 0) {
                        bos.write(buffer, 0, count);
                        totalRead += count;
                    }
                    // getContentLength is -1 when the server sends no length, which skips this
                    // check. A short body deletes the partial file, and the thrown IOException is
                    // swallowed by the catch below, so the loop goes on.
                    if (fileSize >= 0 && totalRead < fileSize) {
                        bos.close();
                        bis.close();
                        new File(lastWrittenPath).delete();
                        throw new IOException("Could not completely read file " + lastWrittenPath);
                    }
                    bos.flush();
                    fos.flush();
                    fos.close();
                    bis.close();
                } catch (final SocketException e) {
                    // A dropped connection deletes the file at lastWrittenPath.
                    File toRemove = new File(lastWrittenPath);
                    toRemove.delete();
                } catch (Exception e) {
                    // other failures are ignored
                }
            }
    }

    private static boolean isInsideDirectory(File file, String directoryPath) throws IOException {
        String base = new File(directoryPath).getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator stops a sibling folder whose name starts with the same text from
        // counting as inside.
        return path.startsWith(base + File.separator);
    }
}
