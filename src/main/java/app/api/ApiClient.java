package app.api;

import o1.a_2;
import o1.d_2;

public class ApiClient {

    public static a_2 client = new a_2();

    static {
        client.i(120000);
    }

    public static void sendRequest(String url, d_2 params, HttpCallback responseHandler) {
        client.c("api_key", "YOUR_API_KEY");
        client.c("Client-Sign", "S3/APP");
        client.g(url, params, responseHandler);
    }
}
