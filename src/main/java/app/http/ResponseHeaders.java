package app.http;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Map;

import org.json.JSONException;

import app.util.HeaderMap;

public interface ResponseHeaders extends HeaderMap<String, String> {
    void addHeaders(ResponseHeaders headers);
    String getCharset();
    String getContentType();
    String getEtag();
    long getExpiration();
    String getLastModified();
    String getLocation();
    String getContentEncoding();
    String getServer();
    void parseJson(String body) throws JSONException;
    Map<String, String> getAll();
    int getStatusCode();
    long getMaxAge();
    int getContentLength();
    String getDate();
    long getDateMillis();
    void storeCookies(URI uri, CookieHandler handler);
}
