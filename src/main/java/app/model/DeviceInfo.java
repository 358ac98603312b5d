package app.model;

/**
 * An FSU or one of its devices, as the FSU, device and sensor screens and the local module
 * database keep it.
 */
public class DeviceInfo {

    private String fsuId;
    private String fsuMac;
    private String localIp;
    private String scip;
    private String projectId;
    private String roomName;
    private String roomId;
    private String deviceId;
    private int deviceNo;
    private int deviceCode;
    private String name;
    private String soCode;
    private int soType;
    private int soSubType;
    private int portId;
    private String nodeDesc;
    private String productor;
    private String version;
    private String beginRunTime;
    private String deviceModel;
    private String res2;
    private String res3;

    public String getFsuId() {
        return fsuId;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    public String getFsuName() {
        return name;
    }

    public void setFsuName(String fsuName) {
        this.name = fsuName;
    }

    public String getFsuMac() {
        return fsuMac;
    }

    public void setFsuMac(String fsuMac) {
        this.fsuMac = fsuMac;
    }

    // An FSU of the bind server's lists: its MAC is one field under both names, and the MAC
    // text the lists show (the MAC or a "not bound" note) is kept in the row's second line,
    // roomName, which the FSU adapters display.

    public String getMac() {
        return fsuMac;
    }

    public void setMac(String mac) {
        this.fsuMac = mac;
    }

    public void setMacText(String macText) {
        this.roomName = macText;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getScip() {
        return scip;
    }

    public void setScip(String scip) {
        this.scip = scip;
    }

    public void setScIp(String scip) {
        this.scip = scip;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A row of the FSU and device lists has one name, set and read as the FSU's, the device's
     * (soName, deviceName) or plain name by the screens and adapters that share this class.
     */
    public void setDeviceName(String deviceName) {
        this.name = deviceName;
    }

    public void setDeviceNo(int deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSoName() {
        return name;
    }

    public void setSoName(String soName) {
        this.name = soName;
    }

    public String getSoCode() {
        return soCode;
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

    // A device of an FSU's configuration is one sotable row (SensorDatabase.insertSos): the
    // type name is kept as Productor, the subtype name as RoomName, the port as Res1, the
    // address as NodeDesc and the time it was added as BeginRunTime, so the names its
    // builders (FsuToConfigure, AddSoDialog) use below write those same fields.

    public String getSoTypeName() {
        return productor;
    }

    public void setSoTypeName(String soTypeName) {
        this.productor = soTypeName;
    }

    public void setSoTypeId(int soTypeId) {
        this.soType = soTypeId;
    }

    public void setSubTypeId(int subTypeId) {
        this.soSubType = subTypeId;
    }

    public void setSmTypeCode(int smTypeCode) {
        this.deviceCode = smTypeCode;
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

    public String getProductor() {
        return productor;
    }

    public void setProductor(String productor) {
        this.productor = productor;
    }

    public String getVersion() {
        return version;
    }

    public String getBeginRunTime() {
        return beginRunTime;
    }

    public void setBeginRunTime(String beginRunTime) {
        this.beginRunTime = beginRunTime;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getRes1() {
        return String.valueOf(portId);
    }

    public String getRes2() {
        return res2;
    }

    public String getRes3() {
        return res3;
    }

    public void setAddress(String address) {
        this.nodeDesc = address;
    }

    public void setArea(String area) {
        this.roomName = area;
    }

    public void setCity(String city) {
        this.productor = city;
    }

    public void setFloorItemId(int floorItemId) {
        this.portId = floorItemId;
    }

    public void setCreateTime(String createTime) {
        this.beginRunTime = createTime;
    }
}
