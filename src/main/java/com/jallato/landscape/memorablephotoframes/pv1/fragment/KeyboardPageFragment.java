/*
 * Page with no state or behaviour of its own: it only inflates the empty fragment layout, and the
 * framework can re-create it freely through its public no-arg constructor.
 */
package com.jallato.landscape.memorablephotoframes.pv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class KeyboardPageFragment extends android.support.v4.app.Fragment {


    public KeyboardPageFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

}
