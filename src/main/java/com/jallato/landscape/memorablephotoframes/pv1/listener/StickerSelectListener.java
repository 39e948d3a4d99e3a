package com.jallato.landscape.memorablephotoframes.pv1.listener;

/**
 * A sticker picked from StickersAdapter or from the server grid of StickerPageFragment.
 */
public interface StickerSelectListener {
    void onStickerSelected(String path);
}
