// Stand-in for Firebase Performance Monitoring's URLConnection wrapper (com.google.firebase:firebase-perf),
// which is not served here. It measures nothing: the connection is handed back as it is, so the
// real request still runs.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
