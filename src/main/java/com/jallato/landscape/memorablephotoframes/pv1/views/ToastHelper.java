/*
 * Shows a message in a toast built from the app's custom_toast layout, with the text placed in its
 * txtMsg view.
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class ToastHelper {
    public static void showToast(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.custom_toast,
                null);

        Toast toast = new Toast(context);

        TextView txtMsg = layout.findViewById(R.id.txtMsg);
        txtMsg.setText(message);

        toast.setView(layout);
        // Centred on both axes, then shifted 350 pixels along y from the centre.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 350);
        // Duration 0 is Toast.LENGTH_SHORT.
        toast.setDuration(0);
        toast.show();

    }
}
