/*
 * Performs blocking HTTP calls through a Builder. The caller sets a url, optional credentials and
 * an optional body, then build() opens the connection, registers it in a shared set, sends the
 * request and reads the whole reply into a Response. The shared set lets clear() disconnect
 * requests in flight from another thread, and build() removes its connection in a finally block
 * however it ends. Failures are never thrown: they come back as code 0 with null data.
 */
package com.jalladex.middlewareapi;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Blocking HTTP transport of the middleware calls. A request is a GET, or a POST of JSON when
 * data is given. The credentials go in a Basic Authorization header as user:sessionId.
 */
public final class MWAPIBridge {

    /**
     * Used for both the connect and the read timeout, so a stalled server ends the request after
     * about 30 s per phase, as code 0.
     */
    private static final int TIMEOUT_MS = 30000;

    // Requests in flight, so clear() can abort them when the enrollment pages close.
    private static final Set<HttpURLConnection> openConnections = Collections.synchronizedSet(new HashSet<HttpURLConnection>());

    private MWAPIBridge() {
    }

    /**
     * Aborts every request in flight; each of them ends with no data.
     */
    public static void clear() {
        // The snapshot is taken under the set's own lock, because iterating a synchronizedSet
        // needs it; disconnecting happens after the lock is released.
        List<HttpURLConnection> connections;
        synchronized (openConnections) {
            connections = new ArrayList<>(openConnections);
            openConnections.clear();
        }
        for (HttpURLConnection connection : connections) {
            // A build() blocked on this connection then fails with an IOException, which it turns
            // into code 0 with null data.
            connection.disconnect();
        }
    }

    /**
     * The HTTP status (0 when no response arrived) and the body, error bodies included; data is
     * null when no response arrived.
     */
    public static final class Response {
        /**
         * The HTTP status, such as 200 or 404; 0 stands for a missing url, an I/O failure or a
         * timeout.
         */
        public final int httpCode;

        @Nullable
        public final byte[] data;

        Response(int httpCode, @Nullable byte[] data) {
            this.httpCode = httpCode;
            this.data = data;
        }
    }

    /**
     * Each setter returns this for chaining; build() does not reset the fields, so each call sends
     * a fresh request with the same settings.
     */
    public static final class Builder {
        @Nullable
        private String url;

        @Nullable
        private MWAPICredentials credentials;

        @Nullable
        private byte[] data;

        public @NonNull Builder url(@NonNull String url) {
            this.url = url;
            return this;
        }

        public @NonNull Builder credentials(@Nullable MWAPICredentials credentials) {
            this.credentials = credentials;
            return this;
        }

        /**
         * Any non-null array, even an empty one, makes the request a POST; null keeps it a GET.
         */
        public @NonNull Builder data(@Nullable byte[] data) {
            this.data = data;
            return this;
        }

        /**
         * Sends the request and waits for the whole response.
         */
        public @NonNull Response build() {
            // Without a url no request is made, and the caller gets the same code 0 as for a
            // failed request.
            if (url == null) {
                return new Response(0, null);
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // The connection is registered before any network I/O, so clear() can abort it at
                // any later step.
                openConnections.add(connection);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                connection.setRequestProperty("Accept", "application/json");
                String authorization = authorization(credentials);
                if (authorization != null) {
                    connection.setRequestProperty("Authorization", authorization);
                }
                if (data != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setFixedLengthStreamingMode(data.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } else {
                    connection.setRequestMethod("GET");
                }

                // This call sends the request if needed and blocks until the status line arrives;
                // for a GET it is where the connection is made.
                int code = connection.getResponseCode();
                // From status 400 upward, getInputStream() would throw, so the body is read from
                // the error stream; that stream can be null, giving a real code with null data.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new Response(code, in == null ? null : readAll(in));
            } catch (IOException e) {
                return new Response(0, null);
            } finally {
                if (connection != null) {
                    // Removing it leaves only running requests in the set; if clear() already took
                    // it out, this does nothing.
                    openConnections.remove(connection);
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Returns null, so no header is sent, unless both user and session id are set; user "u" with
     * session "42" gives "Basic dTo0Mg==".
     */
    @Nullable
    private static String authorization(@Nullable MWAPICredentials credentials) {
        if (credentials == null) {
            return null;
        }
        String user = credentials.getUser();
        String sessionId = credentials.getSessionId();
        if (user == null || sessionId == null) {
            return null;
        }
        // NO_WRAP keeps the Base64 text on one line; the default flags append a newline that would
        // corrupt the header value.
        byte[] pair = (user + ":" + sessionId).getBytes(Charset.forName("UTF-8"));
        return "Basic " + Base64.encodeToString(pair, Base64.NO_WRAP);
    }

    /**
     * Reads in 8 KB chunks until end of stream and always closes the stream; a read error reaches
     * build()'s catch.
     */
    @NonNull
    private static byte[] readAll(@NonNull InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
