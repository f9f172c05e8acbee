// Stand-in for Google Analytics, which no registry here serves: only the members the app calls.
// It accepts the calls and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setClientId(String clientId) {
    }

    public void send(Map<String, String> hit) {
    }
}
