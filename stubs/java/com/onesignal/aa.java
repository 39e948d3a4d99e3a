// Stand-in for OneSignal's opened-notification result (com.onesignal.aa): never made, as no
// notification arrives.
package com.onesignal;

public class aa {
}
