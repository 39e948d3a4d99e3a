package com.jallato.landscape.memorablephotoframes.pv1.listener;

/**
 * Frames picked for the photo in the editor: an overlay (FrameAdapter, StickerFragment) or a photo
 * border (FramesAdapter, FrameGridFragment). fromServer is true for a pick just downloaded from the
 * server grid, false for a pick from the local list.
 */
public interface FrameSelectionListener {
    void onOverlaySelected(int position, String path, boolean fromServer);

    void onPhotoBorderSelected(int position, String path, boolean fromServer);
}
