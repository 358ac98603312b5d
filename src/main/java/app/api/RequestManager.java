package app.api;

import b0.DefaultRetryPolicy;
import b0.Request;
import b0.RequestQueue;

import c0.Volley;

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
        request.g0(shouldCache);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0F));
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.a(MyApplication.getApplication(), null);
        }
        return requestQueue;
    }

    public <T> void addToQueue(Request<T> request, Object tag) {
        addToQueue(request, tag, false);
    }
}
