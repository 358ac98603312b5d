package app.model;

import java.util.Date;

/**
 * 读钥匙信息（协议 2）的结果。
 */
public class KeyInfoResult {

    private String keyId;
    /** 中心授权标志 */
    private String flagA;
    /** 本地授权标志 */
    private String flagB;
    private Date startTime;
    private String statusHex;
    private String modeHex;

    public void setKeyHex(String keyId) {
        this.keyId = keyId;
    }

    public void setFlagA(String flagA) {
        this.flagA = flagA;
    }

    public void setFlagB(String flagB) {
        this.flagB = flagB;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStatusHex(String statusHex) {
        this.statusHex = statusHex;
    }

    public void setModeHex(String modeHex) {
        this.modeHex = modeHex;
    }
}
