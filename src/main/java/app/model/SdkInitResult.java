package app.model;

/**
 * LockBleClient.init 的结果。
 */
public class SdkInitResult {

    private String appKey;
    private String appId;
    private String token;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
