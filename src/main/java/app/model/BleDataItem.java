package app.model;

import java.util.Date;

/**
 * 读钥匙信息（协议 1）的结果。
 */
public class BleDataItem {

    private String keyId;
    private int capacity;
    /** 钥匙时钟 */
    private Date clock;
    private String hardwareVersion;
    private String softwareVersion;

    public void setKeyHex(String keyId) {
        this.keyId = keyId;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setExpiry(Date clock) {
        this.clock = clock;
    }

    public void setStartHex(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setEndHex(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
