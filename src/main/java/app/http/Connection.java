package app.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.EventListener;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import app.content.Lengthed;
import app.content.Typed;
import app.content.Writable;

public interface Connection extends Addressable, Typed, Writable, Lengthed, Comparable<Connection> {
    String getPath();
    String getHost();
    URL getRequest();
    int getRetryCount();
    Proxy getProxy();
    EventListener getListener();
    HostnameVerifier getHostnameVerifier();
    void setSocketFactory(SSLSocketFactory factory);
    void setProxy(Proxy proxy);
    void connect();
    void setHeader(String key, String value);
    void writeBody(OutputStream stream) throws IOException;
    int getTimeout();
    long getContentLength();
    String getContentType();
    SSLSocketFactory getSocketFactory();
    int getResponseCode();
    ResponseHeaders getResponseHeaders();
}
