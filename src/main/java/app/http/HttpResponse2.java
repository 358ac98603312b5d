package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.IoUtils;

public class HttpResponse2 implements Response {
    private HttpURLConnection connection;
    private ResponseHeaders headers;
    private InputStream stream;
    private Exception error;
    public HttpResponse2(HttpURLConnection connection, ResponseHeaders headers, InputStream stream, Exception error) {
        this.connection = connection;
        this.headers = headers;
        this.stream = stream;
        this.error = error;
    }

    public void close() throws IOException {
        IoUtils.closeQuietly(this.stream);
        IoUtils.disconnect(this.connection);
    }

    public Exception getError() {
        return this.error;
    }

    public InputStream getStream() {
        return this.stream;
    }

    public URL getUrl() {
        return this.connection.getURL();
    }

    public ResponseHeaders getHeaders() {
        return this.headers;
    }
}
