package app.api;

import android.util.Log;

import g3.Callback;
import g3.Cookie;
import g3.CookieJar;
import g3.HttpUrl;
import g3.OkHttpClient;
import g3.Request;
import g3.y_2;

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
                        Log.d("hwl", "saveFromResponse = " + cookies.size() + "," + url.o());
                    } else {
                        Log.d("hwl", "saveFromResponse cookie is null ,  " + url.o());
                    }

                    cookieStore.put(url.o(), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = cookieStore.get(url.o());
                    if (cookies != null) {
                        Log.d("hwl", "loadForRequest = " + cookies.size() + "," + url.o());
                    } else {
                        Log.d("hwl", "loadForRequest cookie is null ,  " + url.o());
                    }

                    return cookies != null ? cookies : new ArrayList<>();
                }
            })
            .build();

    public static void post(String url, y_2 params, Callback handler) {
        Request request = new Request.Builder()
                .m(url)
                .j(params)
                .build();
        client.newCall(request).enqueue(handler);
    }

    public static void clear() {
        cookieStore.clear();
    }
}
