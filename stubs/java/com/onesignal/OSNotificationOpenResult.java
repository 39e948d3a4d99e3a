// Stand-in for OneSignal's com.onesignal.OSNotificationOpenResult, what the handler of an opened
// notification is given: never made, as no notification arrives.
package com.onesignal;

public class OSNotificationOpenResult {
}
