package app.model;

/**
 * One lock operation record, kept in the local Bluetooth database until it is uploaded.
 */
public class UnlockRecord {

    private String lockAddress;
    private int deviceType;
    private int recordType;
    private int results;
    private int taskId;
    private int leftNum;
    private String notes;
    private String time;

    public String getLockAddress() {
        return lockAddress;
    }

    public void setLockBtAddress(String lockAddress) {
        this.lockAddress = lockAddress;
    }

    public void setLockSetBTAdr(String lockAddress) {
        this.lockAddress = lockAddress;
    }

    public void setBluetoothAddress(String lockAddress) {
        this.lockAddress = lockAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getLeftNum() {
        return leftNum;
    }

    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
