package com.jallato.landscape.memorablephotoframes.pv1.listener;

/**
 * A background border picked from BorderAdapter or from the server grid of BorderGridFragment
 * (fromServer true).
 */
public interface BorderSelectListener {
    void onBgBorderSelected(int position, String path, boolean fromServer);
}
