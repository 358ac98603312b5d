// Stand-in for JPush's cn.jpush.android.api.CmdMessage (the JPush SDK is not served by any
// registry): the answer to an SDK command.
package cn.jpush.android.api;

public class CmdMessage {

    public int cmd;
    public int errorCode;
    public String msg;

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg=" + msg + "}";
    }
}
