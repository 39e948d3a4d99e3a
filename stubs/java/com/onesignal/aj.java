// Stand-in for OneSignal's push SDK entry class (com.onesignal.aj, the library's short name for
// OneSignal) as AppController calls it: the builder takes the handlers and the display option,
// and init sets nothing going; no notification ever arrives.
package com.onesignal;

import android.content.Context;

public class aj {

    // The handler of a received notification.
    public interface j {
        void a(ac notification);
    }

    // The handler of an opened notification.
    public interface k {
        void a(aa result);
    }

    // How a notification shows while the app is in focus.
    public enum l {
        Notification
    }

    public static class Builder {

        public Builder a(k openedHandler) {
            return this;
        }

        public Builder a(j receivedHandler) {
            return this;
        }

        public Builder a(l displayOption) {
            return this;
        }

        public void a() {
        }
    }

    public static Builder b(Context context) {
        return new Builder();
    }

    // Clears the app's notifications: there are none.
    public static void p() {
    }
}
