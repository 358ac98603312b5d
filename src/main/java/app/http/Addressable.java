package app.http;

import java.net.InetAddress;

public interface Addressable {
    InetAddress getAddress();
    int getPort();
}
