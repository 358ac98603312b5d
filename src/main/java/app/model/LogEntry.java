package app.model;

import java.util.Date;

/**
 * 从钥匙读出的一条开锁日志。
 */
public class LogEntry {

    /** 开锁用户（钥匙卡号） */
    private String userId;
    private Date actionDate;
    private String lockId;

    public void setRecordId(String userId) {
        this.userId = userId;
    }

    public void setTime(Date actionDate) {
        this.actionDate = actionDate;
    }

    public void setEvent(String lockId) {
        this.lockId = lockId;
    }
}
