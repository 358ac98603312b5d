package app.http;

import java.io.Closeable;
import java.io.InputStream;
import java.net.URL;

public interface Response extends Closeable {
    Exception getError();
    InputStream getStream();
    URL getUrl();
    ResponseHeaders getHeaders();
}
