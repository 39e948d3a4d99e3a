/*
 * Shows a fixed placeholder layout and has no data or behavior of its own.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_empty, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Adds nothing to the base class; the placeholder layout needs no view lookups or
        // listeners.
        super.onViewCreated(view, bundle);
    }
}
