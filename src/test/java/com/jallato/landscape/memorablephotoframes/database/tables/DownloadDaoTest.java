/*
 * Checks that borders stored through PhotoBorderDao come back from its listing: two rows, each an
 * id and a file path, are inserted and then read by a second dao instance, which must return both
 * in the order they went in, the first keeping its id and the second its path as the original.
 */
package com.jallato.landscape.memorablephotoframes.database.tables;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jallato.landscape.memorablephotoframes.pv1.data.model.BorderResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

    @Test
    public void downloadedBordersAreListedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        PhotoBorderDao dao = new PhotoBorderDao();
        dao.insertPhotoBorder(context, 7, "/files/borders/7.png");
        dao.insertPhotoBorder(context, 9, "/files/borders/9.png");

        // A fresh dao reads the rows back; the asserts on positions 0 and 1 rely on the listing
        // keeping insertion order.
        ArrayList<BorderResponse.BorderItem> borders = new PhotoBorderDao().getPhotoBorders(context);
        assertEquals(2, borders.size());
        assertEquals(7, borders.get(0).getId());
        assertEquals("/files/borders/9.png", borders.get(1).getOriginal());
    }
}
