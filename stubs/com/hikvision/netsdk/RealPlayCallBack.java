// Stand-in for the Hikvision network SDK's com.hikvision.netsdk.RealPlayCallBack (the SDK is not
// served by any registry): receives the stream data of a live preview.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
