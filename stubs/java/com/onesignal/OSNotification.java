// Stand-in for OneSignal's com.onesignal.OSNotification, a received notification: never made, as
// no notification arrives.
package com.onesignal;

public class OSNotification {
}
