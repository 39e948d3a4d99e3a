package com.jallato.landscape.memorablephotoframes.pv1.listener;

/**
 * A 2D mirror picked in MirrorAdapter; the position indexes the adapter's FrameItem list.
 */
public interface MirrorSelectListener {
    void onMirrorSelected(int position);
}
