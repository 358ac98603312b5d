package app.model;

/**
 * 初始化钥匙的结果：新的钥匙（会话）编号。
 */
public class KeyInitResult {

    private String keyId;

    public void setKeyHex(String keyId) {
        this.keyId = keyId;
    }
}
