package com.jallato.landscape.memorablephotoframes.pv1.listener;

import android.view.View;

/**
 * A click on an item of a list, with the clicked view and the item.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
