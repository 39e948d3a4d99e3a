// Stand-in for OneSignal's push SDK entry class com.onesignal.OneSignal as AppController calls it:
// the builder takes the handlers and the in-focus display option, and init sets nothing going; no
// notification ever arrives.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    // How a notification shows while the app is in focus.
    public enum OSInFocusDisplayOption {
        Notification
    }

    public static class Builder {

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public void init() {
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    // Clears the app's notifications: there are none.
    public static void clearOneSignalNotifications() {
    }
}
