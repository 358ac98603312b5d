// Stand-in for JPush's cn.jpush.android.api.JPushMessage (the JPush SDK is not served by any
// registry): the result of an alias operation, handed to JPushMessageReceiver.
package cn.jpush.android.api;

public class JPushMessage {

    private final String alias;
    private final int sequence;
    private final int errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    /** The sequence number the operation was called with. */
    public int getSequence() {
        return sequence;
    }

    /** 0 when the operation succeeded. */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias=" + alias + ", sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
