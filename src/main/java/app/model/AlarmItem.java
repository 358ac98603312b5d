package app.model;

/**
 * One alarm as the alarm lists show it (station unit, station object, sensor, level, times,
 * confirmation), also used for the device rows of the local FSU configuration.
 */
public class AlarmItem {

    private String suName;
    private String soName;
    private String sensorName;
    private String alarmLevel;
    private String alarmValue;
    // Empty, not null, where a list's answer has no such field: AlarmDetailAdapter compares them with "".
    private String alarmNo = "";
    private String startTime;
    private String endTime;
    private String confirmTime = "";
    private String confirmMember = "";
    private int lscCode;
    private int suCode;
    private int soCode;
    private String dsc;
    private String lscName;
    private String cityName;
    private String areaName;
    private String siteName;
    private String fsuid;
    private int hisAlarmCount;
    private String remark;
    private String placeEquipment;
    private int state;
    private String title;
    private String productor;
    private String roomName;
    private String roomId;
    private String beginRunTime;
    private int soType;
    private int soSubType;
    private int deviceCode;
    private int portId;
    private String nodeDesc;

    public String getSuName() {
        return suName;
    }

    public void setSuName(String suName) {
        this.suName = suName;
    }

    public String getSoName() {
        return soName;
    }

    public void setSoName(String soName) {
        this.soName = soName;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public void setAlarmValue(String alarmValue) {
        this.alarmValue = alarmValue;
    }

    public String getAlarmNo() {
        return alarmNo;
    }

    public void setAlarmNo(String alarmNo) {
        this.alarmNo = alarmNo;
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

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getConfirmMember() {
        return confirmMember;
    }

    public void setConfirmMember(String confirmMember) {
        this.confirmMember = confirmMember;
    }

    public int getLscCode() {
        return lscCode;
    }

    public void setLscCode(int lscCode) {
        this.lscCode = lscCode;
    }

    public int getSuCode() {
        return suCode;
    }

    public void setSuCode(int suCode) {
        this.suCode = suCode;
    }

    public int getSoCode() {
        return soCode;
    }

    public void setSoCode(int soCode) {
        this.soCode = soCode;
    }

    public String getDsc() {
        return dsc;
    }

    public void setDsc(String dsc) {
        this.dsc = dsc;
    }

    public String getLscName() {
        return lscName;
    }

    public void setLscName(String lscName) {
        this.lscName = lscName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setFsuid(String fsuid) {
        this.fsuid = fsuid;
    }

    public int getHisAlarmCount() {
        return hisAlarmCount;
    }

    public void setHisAlarmCount(int hisAlarmCount) {
        this.hisAlarmCount = hisAlarmCount;
    }

    /**
     * A device of the server's configuration (SoListFragment) shows its name where the device list
     * (ConfigAdapter) shows the type name.
     */
    public void setName(String name) {
        this.productor = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPlaceEquipment() {
        return placeEquipment;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductor() {
        return productor;
    }

    public void setProductor(String productor) {
        this.productor = productor;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getBeginRunTime() {
        return beginRunTime;
    }

    public void setBeginRunTime(String beginRunTime) {
        this.beginRunTime = beginRunTime;
    }

    public int getSoType() {
        return soType;
    }

    public void setSoType(int soType) {
        this.soType = soType;
    }

    public int getSoSubType() {
        return soSubType;
    }

    public void setSoSubType(int soSubType) {
        this.soSubType = soSubType;
    }

    // A device read back from sotable (FsuToConfigure, NewConfigFragment) carries its type name
    // in Productor and its subtype name in RoomName, which the device list (ConfigAdapter) shows.

    public String getSoTypeName() {
        return productor;
    }

    public void setSoTypeName(String soTypeName) {
        this.productor = soTypeName;
    }

    public String getSoSubTypeName() {
        return roomName;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getPortId() {
        return portId;
    }

    public void setPortId(int portId) {
        this.portId = portId;
    }

    public String getNodeDesc() {
        return nodeDesc;
    }

    public void setNodeDesc(String nodeDesc) {
        this.nodeDesc = nodeDesc;
    }

    /** The alarm list's JSON gives the su code as text; it is kept as its number. */
    public void setSuCode(String suCode) {
        this.suCode = Integer.parseInt(suCode);
    }

    /** The alarm list's JSON gives the so code as text; it is kept as its number. */
    public void setSoCode(String soCode) {
        this.soCode = Integer.parseInt(soCode);
    }
}
