package app.model;

/**
 * A lock of the lock-set pickers, also used for the sensors of the sensor picker; kept in the
 * local lock and sensor databases.
 */
public class LockInfo2 {

    private int id;
    private String name;
    private String proName;
    private String cityName;
    private String disName;
    private String siteName;
    private String areaName;
    private String soName;
    private String remark;
    private boolean checked;
    private boolean selectable;
    private boolean selectMode;
    private String sensorName;
    private String dataDesc;
    private String unit;
    private String fsuId;
    private String nodeName;
    private String roomId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProvinceName() {
        return proName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public String getDistrictName() {
        return disName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getSoName() {
        return soName;
    }

    public void setSoName(String soName) {
        this.soName = soName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** The key of a lock in a lock set (the comma list of ApplyTaskActivity) is its id. */
    public String getLockKey() {
        return String.valueOf(id);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Showing the check box (SelectedLocksActivity) is what LockListAdapter reads as selectable. */
    public void setShowCheckBox(boolean showCheckBox) {
        this.selectable = showCheckBox;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getDataDesc() {
        return dataDesc;
    }

    public void setDataDesc(String dataDesc) {
        this.dataDesc = dataDesc;
    }

    public String getDescription() {
        return dataDesc;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFsuId() {
        return fsuId;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getRoomId() {
        return roomId;
    }

    // A sensor of an FSU's configuration is one sensortable row (SensorDatabase.insertSensors):
    // its FSU (the device's room) is the StandardID, its attrib the Unit and its JSON the DataDesc,
    // so the names its builders (FsuToConfigure, AddSoDialog) use below write those same fields.

    public void setRoomId(String roomId) {
        this.roomId = roomId;
        this.fsuId = roomId;
    }

    public void setAttrib(String attrib) {
        this.unit = attrib;
    }

    public void setJson(String json) {
        this.dataDesc = json;
    }

    public void setSensorJson(String sensorJson) {
        this.dataDesc = sensorJson;
    }
}
