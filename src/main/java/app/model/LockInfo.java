package app.model;

import java.io.Serializable;

/**
 * A lock, lock task or sensor value row of the Bluetooth lock and real-time data screens.
 * Serializable because a lock travels in a map marker's extra bundle.
 */
public class LockInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int lockId;
    private int taskId;
    private String taskName;
    private String lockName;
    private String soName;
    private String bluetoothAddress;
    private String ipAddress;
    private String bluetoothPwd;
    private int residueDegree;
    private double distance;
    private double latitude;
    private double longitude;
    private int deviceType;
    private String lockPca;
    private String startTime;
    private String endTime;
    private int agingType;
    private int state;
    private int lscCode;
    private int suCode;
    private int soCode;
    private int sensorCode;
    private int sensorValue;
    private String suName;
    private String lscName;
    private String cityName;
    private String siteName;
    private String roomName;
    private String deviceName;
    private String deviceId;
    private String productor;
    private String beginRunTime;
    private String userName;
    private String name;
    private String number;
    private String sensorId;
    private String sensorName;
    private String sensorType;
    private int type;
    private String signalType;
    private String realValue;
    private String setValue;
    private String measuredValue;
    private String setupValue;
    private String status;
    private int statusLevel;
    private String recordTime;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getSoName() {
        return soName;
    }

    public void setSoName(String soName) {
        this.soName = soName;
    }

    public String getLockObjectName() {
        return soName;
    }

    public void setLockObjectName(String soName) {
        this.soName = soName;
    }

    public String getLockNumber() {
        return soName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getBlueToothAdr() {
        return bluetoothAddress;
    }

    public void setBlueToothAdr(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getBluetoothAddr() {
        return bluetoothAddress;
    }

    public void setBluetoothAddr(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getBluetoothAdr() {
        return bluetoothAddress;
    }

    public void setBluetoothAdr(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setBlueToothIp(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBluetoothIp() {
        return ipAddress;
    }

    public void setBluetoothIp(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBluetoothPwd() {
        return bluetoothPwd;
    }

    public void setBluetoothPwd(String bluetoothPwd) {
        this.bluetoothPwd = bluetoothPwd;
    }

    public String getBlueToothPwd() {
        return bluetoothPwd;
    }

    public void setBlueToothPwd(String bluetoothPwd) {
        this.bluetoothPwd = bluetoothPwd;
    }

    public void setLockPassword(String bluetoothPwd) {
        this.bluetoothPwd = bluetoothPwd;
    }

    public int getResidueDegree() {
        return residueDegree;
    }

    public void setResidueDegree(int residueDegree) {
        this.residueDegree = residueDegree;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getLockPca() {
        return lockPca;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setAgingType(int agingType) {
        this.agingType = agingType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLscCode() {
        return lscCode;
    }

    public int getSuCode() {
        return suCode;
    }

    public int getSoCode() {
        return soCode;
    }

    public int getSensorCode() {
        return sensorCode;
    }

    public int getSensorValue() {
        return sensorValue;
    }

    public String getSuName() {
        return suName;
    }

    public void setSuName(String suName) {
        this.suName = suName;
    }

    public String getLscName() {
        return lscName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductor() {
        return productor;
    }

    public void setProductor(String productor) {
        this.productor = productor;
    }

    public String getBeginRunTime() {
        return beginRunTime;
    }

    public void setBeginRunTime(String beginRunTime) {
        this.beginRunTime = beginRunTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSignalType() {
        return signalType;
    }

    public void setSignalType(String signalType) {
        this.signalType = signalType;
    }

    public String getRealValue() {
        return realValue;
    }

    public void setRealValue(String realValue) {
        this.realValue = realValue;
    }

    public String getSetValue() {
        return setValue;
    }

    public void setSetValue(String setValue) {
        this.setValue = setValue;
    }

    public String getMeasuredValue() {
        return measuredValue;
    }

    public void setMeasuredValue(String measuredValue) {
        this.measuredValue = measuredValue;
    }

    public String getSetupValue() {
        return setupValue;
    }

    public void setSetupValue(String setupValue) {
        this.setupValue = setupValue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusLevel() {
        return statusLevel;
    }

    public void setStatusLevel(int statusLevel) {
        this.statusLevel = statusLevel;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
