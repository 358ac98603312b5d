/*
 * Sends asynchronous POSTs through one OkHttp client whose cookie jar keeps cookies in memory per
 * host, so a session cookie set by one response is sent with later requests to that host. The map
 * is shared by the jar callbacks and clear, and each of them locks on it.
 */
package app.api;

import android.util.Log;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CookieClient {

    // In-memory cookie store
    private final static HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    private static OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    if (cookies != null) {
                        Log.d("hwl", "saveFromResponse = " + cookies.size() + "," + url.host());
                    } else {
                        Log.d("hwl", "saveFromResponse cookie is null ,  " + url.host());
                    }

                    // A null list is treated as empty, so the host's stored cookies are all kept.
                    List<Cookie> fresh = cookies != null ? cookies : new ArrayList<Cookie>();
                    synchronized (cookieStore) {
                        // An old cookie survives unless a new one has the same name, domain and
                        // path, and the new cookies are appended; for example, old A and B with
                        // new B gives A followed by the new B.
                        List<Cookie> merged = new ArrayList<>();
                        // Keyed by host alone, so different ports or schemes on one host share
                        // cookies.
                        List<Cookie> old = cookieStore.get(url.host());
                        if (old != null) {
                            for (Cookie c : old) {
                                if (!isReplaced(c, fresh)) {
                                    merged.add(c);
                                }
                            }
                        }
                        merged.addAll(fresh);
                        cookieStore.put(url.host(), merged);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies;
                    synchronized (cookieStore) {
                        List<Cookie> stored = cookieStore.get(url.host());
                        // A copy is returned so that later saves cannot change the list OkHttp is
                        // reading.
                        cookies = stored != null ? new ArrayList<>(stored) : null;
                    }
                    if (cookies != null) {
                        Log.d("hwl", "loadForRequest = " + cookies.size() + "," + url.host());
                    } else {
                        Log.d("hwl", "loadForRequest cookie is null ,  " + url.host());
                    }

                    // OkHttp gets an empty list rather than null when nothing is stored for the
                    // host.
                    return cookies != null ? cookies : new ArrayList<>();
                }
            })
            .build();

    public static void post(String url, RequestBody params, Callback handler) {
        Request request = new Request.Builder()
                .url(url)
                .post(params)
                .build();
        // enqueue returns at once; the callback runs on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(handler);
    }

    public static void clear() {
        synchronized (cookieStore) {
            // Drops cookies for every host, so the next request carries no cookies until a
            // response sets new ones.
            cookieStore.clear();
        }
    }

    private static boolean isReplaced(Cookie c, List<Cookie> fresh) {
        for (Cookie n : fresh) {
            if (n.name().equals(c.name()) && n.domain().equals(c.domain()) && n.path().equals(c.path())) {
                return true;
            }
        }
        return false;
    }
}
