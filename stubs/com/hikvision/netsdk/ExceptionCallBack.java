// Stand-in for the Hikvision network SDK's com.hikvision.netsdk.ExceptionCallBack (the SDK is not
// served by any registry): told when a login or preview breaks off.
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
