package app.http;

public interface Addressable {
    LocationSetDialog getAddress();
    int getPort();
}
