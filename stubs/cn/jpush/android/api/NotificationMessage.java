// Stand-in for JPush's cn.jpush.android.api.NotificationMessage (the JPush SDK is not served by any
// registry): a notification pushed by the server.
package cn.jpush.android.api;

public class NotificationMessage {

    public String notificationTitle;
    public String notificationContent;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", content=" + notificationContent + "}";
    }
}
