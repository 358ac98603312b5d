package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Stream and connection helpers.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        connection.disconnect();
    }
}
