package com.jallato.landscape.memorablephotoframes.pv1.listener;

/**
 * A 3D mirror picked in Mirror3DAdapter; the position indexes the adapter's shape list.
 */
public interface Mirror3DSelectListener {
    void onMirror3DSelected(int position);
}
