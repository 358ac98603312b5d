// Stand-in for JPush's cn.jpush.android.api.CustomMessage (the JPush SDK is not served by any
// registry): a custom (in-app) message pushed by the server.
package cn.jpush.android.api;

public class CustomMessage {

    public String title;
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{title=" + title + ", message=" + message + "}";
    }
}
