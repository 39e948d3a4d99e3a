/*
 * Defers a callback until the view's message queue runs it on the UI thread, handing back the same
 * view.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.view.View;

public class ViewPoster {

    public interface ViewCallback {
        void onReady(View view);
    }

    public static void post(View view, ViewCallback callback) {
        view.post(new ViewCallbackRunnable(callback, view));
    }

    static class ViewCallbackRunnable implements Runnable {
        final ViewCallback callback;
        final View view;

        ViewCallbackRunnable(ViewCallback callback, View view) {
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void run() {
            // A null callback is accepted, and the posted run then does nothing.
            if (callback != null) {
                callback.onReady(view);
            }
        }
    }
}
