package com.jallato.landscape.memorablephotoframes.pv1.listener;

/**
 * A frame background picked from FrameBackgroundAdapter or from the server grid of
 * StickerGridFragment (fromServer true).
 */
public interface BackgroundSelectListener {
    void onBGSelected(int position, String path, boolean fromServer);
}
