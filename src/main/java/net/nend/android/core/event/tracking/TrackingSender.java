package net.nend.android.core.event.tracking;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.nend.android.internal.utilities.Logger;

/**
 * Sends tracking events: each URL is requested with an HTTP GET on a background thread, so it may
 * be called from the main thread.
 */
public class TrackingSender {

    public enum EventType {
        ERROR
    }

    public void send(Context context, String url, EventType eventType) {
        // One new thread per event, so the caller never blocks; nothing waits for or retries the
        // request.
        new Thread(() -> request(url, eventType), "TrackingSender").start();
    }

    private static void request(String url, EventType eventType) {
        HttpURLConnection connection = null;
        try {
            // A malformed URL is an IOException as well, so it is only logged.
            connection = (HttpURLConnection) new URL(url).openConnection();
            int responseCode = connection.getResponseCode();
            // Any status other than 200, other 2xx included, is logged as a warning; the body is
            // never read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.warn(eventType + " tracking answered " + responseCode + ": " + url);
            }
        } catch (IOException e) {
            Logger.error(eventType + " tracking failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
