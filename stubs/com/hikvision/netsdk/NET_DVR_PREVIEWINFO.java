// Stand-in for the Hikvision network SDK's com.hikvision.netsdk.NET_DVR_PREVIEWINFO (the SDK is not
// served by any registry): what to preview and where to show it.
package com.hikvision.netsdk;

import android.view.SurfaceHolder;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    /** 0 main stream, 1 sub stream. */
    public int dwStreamType;
    /** 0 the call returns at once, 1 it waits for the stream. */
    public int bBlocked;
    public SurfaceHolder hHwnd;
}
