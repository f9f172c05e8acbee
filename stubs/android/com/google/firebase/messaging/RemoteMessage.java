// Stand-in for the push messaging service, which no registry here serves: only the members the
// app calls. FirebaseMessagingService builds it from the Intent's extras.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        mFrom = from;
        mData = data == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(data);
        mNotification = notification;
    }

    public String getFrom() {
        return mFrom;
    }

    /** Never null; empty when the message has no data payload. */
    public Map<String, String> getData() {
        return mData;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        public Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
