// Stand-in for OneSignal's received notification (com.onesignal.ac): never made, as no
// notification arrives.
package com.onesignal;

public class ac {
}
