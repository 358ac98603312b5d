package app.model;

/**
 * An FSU or one of its devices, as the FSU, device and sensor screens and the local module
 * database keep it.
 */
public class DeviceInfo {

    private String fsuId;
    private String fsuName;
    private String fsuMac;
    private String mac;
    private String macText;
    private String localIp;
    private String scip;
    private String projectId;
    private String roomName;
    private String roomId;
    private String deviceId;
    private String deviceName;
    private int deviceNo;
    private int deviceCode;
    private String name;
    private String soName;
    private String soCode;
    private int soType;
    private int soSubType;
    private String soTypeName;
    private int soTypeId;
    private int subTypeId;
    private int smTypeCode;
    private int portId;
    private String nodeDesc;
    private String productor;
    private String version;
    private String beginRunTime;
    private String deviceModel;
    private String res1;
    private String res2;
    private String res3;
    private String address;
    private String area;
    private String city;
    private int floorItemId;
    private String createTime;

    public String getFsuId() {
        return fsuId;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    public String getFsuName() {
        return fsuName;
    }

    public void setFsuName(String fsuName) {
        this.fsuName = fsuName;
    }

    public String getFsuMac() {
        return fsuMac;
    }

    public void setFsuMac(String fsuMac) {
        this.fsuMac = fsuMac;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMacText(String macText) {
        this.macText = macText;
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

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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
        return soName;
    }

    public void setSoName(String soName) {
        this.soName = soName;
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

    public String getSoTypeName() {
        return soTypeName;
    }

    public void setSoTypeName(String soTypeName) {
        this.soTypeName = soTypeName;
    }

    public void setSoTypeId(int soTypeId) {
        this.soTypeId = soTypeId;
    }

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setSmTypeCode(int smTypeCode) {
        this.smTypeCode = smTypeCode;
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
        return res1;
    }

    public String getRes2() {
        return res2;
    }

    public String getRes3() {
        return res3;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFloorItemId(int floorItemId) {
        this.floorItemId = floorItemId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
