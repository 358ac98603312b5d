package app.http;

import java.io.OutputStream;

import app.content.Writable;

public interface Message2 extends Writable {
    String getTitle();
    String getBody();
    long getTimestamp();
    void writeTo(OutputStream out);
}
