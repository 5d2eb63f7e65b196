// Stand-in for Firebase Analytics (not served by any registry): prints each event with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /** Prints an event. */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("[stand-in analytics] event " + name);
        // A null params throws here, though the real logEvent accepts null.
        for (String key : params.keySet()) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        System.out.println(line);
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }
}
