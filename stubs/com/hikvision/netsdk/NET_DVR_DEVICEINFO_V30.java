// Stand-in for the Hikvision network SDK's com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30 (the SDK is
// not served by any registry): the channel layout of a device, filled in by a login.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    /** Number and first number of the analogue channels. */
    public byte byChanNum;
    public byte byStartChan;
    /** Number (low byte, high byte) and first number of the IP (digital) channels. */
    public byte byIPChanNum;
    public byte byHighDChanNum;
    public byte byStartDChan;
}
