/*
 * Keeps one Volley queue for the app, built lazily from the application context, and adds requests
 * to it with a tag, a cache flag and a two-minute retry policy.
 */
package app.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import com.zalritor.monitor.MyApplication;

public class RequestManager {
    private RequestQueue requestQueue;
    private static RequestManager instance;

    private RequestManager() {
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public <T> void addToQueue(Request<T> request, Object tag, boolean shouldCache) {
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        // Timeout 120000 ms, up to two retries, multiplier 1.0: each retry doubles the timeout, so
        // 120 s, then 240 s, then 480 s.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0F));
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MyApplication.getApplication());
        }
        return requestQueue;
    }

    public <T> void addToQueue(Request<T> request, Object tag) {
        // Without a flag, responses are not cached.
        addToQueue(request, tag, false);
    }
}
