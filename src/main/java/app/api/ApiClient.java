/*
 * Sends form POSTs through one shared asynchronous client with a two-minute timeout, setting the
 * two fixed headers before each request.
 */
package app.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class ApiClient {

    public static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(120000);
    }

    public static void sendRequest(String url, RequestParams params, HttpCallback responseHandler) {
        client.addHeader("api_key", "YOUR_API_KEY");
        client.addHeader("Client-Sign", "S3/APP");
        client.post(url, params, responseHandler);
    }
}
