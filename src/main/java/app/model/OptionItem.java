package app.model;

/**
 * An entry of the pick lists and option popups (name, id, code and the values the list carries).
 */
public class OptionItem {

    private String id;
    private String name;
    private String code;
    private String label;
    private String value;
    private String type;
    private int typeCode;
    private int mainKey;
    private String text;
    private String children;
    private int flag;
    private double latitude;
    private double longitude;
    private String smTypeCode;
    private String attrib;
    private String myAttrib;
    private String myJson;
    private String sensorName;
    private String fsuId;
    private String unit;
    private String dataDesc;
    private String sceneId;
    private String sceneName;
    private String equipmentType;
    private String recordTime;
    private String totalConsumption;
    private String mainConsumption;
    private String airConditionerConsumption;
    private String powerConsumption;
    private String lightingConsumption;
    private String otherConsumption;
    private String dayValue;
    private String monthValue;
    private String yearValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    /** The label is also the name the pick lists (InfoListAdapter) show. */
    public void setLabel(String label) {
        this.label = label;
        this.name = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getMainKey() {
        return mainKey;
    }

    public void setMainKey(int mainKey) {
        this.mainKey = mainKey;
    }

    public String getText() {
        return text;
    }

    /** The oil machine's lists give the shown name as text. */
    public void setText(String text) {
        this.text = text;
        this.name = text;
    }

    public String getChildren() {
        return children;
    }

    /** The children (a JSON array) are what a pick of this item opens next. */
    public void setChildren(String children) {
        this.children = children;
        this.myJson = children;
    }

    /** The oil machine's lists give the item's type (1: a station) as its flag. */
    public void setFlag(int flag) {
        this.flag = flag;
        this.typeCode = flag;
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

    public String getSmTypeCode() {
        return smTypeCode;
    }

    public void setSmTypeCode(String smTypeCode) {
        this.smTypeCode = smTypeCode;
    }

    public String getAttrib() {
        return attrib;
    }

    public void setAttrib(String attrib) {
        this.attrib = attrib;
    }

    public String getMyAttrib() {
        return myAttrib;
    }

    public String getMyJson() {
        return myJson;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getFsuId() {
        return fsuId;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDataDesc() {
        return dataDesc;
    }

    public void setDataDesc(String dataDesc) {
        this.dataDesc = dataDesc;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getTotalConsumption() {
        return totalConsumption;
    }

    public void setTotalConsumption(String totalConsumption) {
        this.totalConsumption = totalConsumption;
    }

    public String getMainConsumption() {
        return mainConsumption;
    }

    public void setMainConsumption(String mainConsumption) {
        this.mainConsumption = mainConsumption;
    }

    public String getAirConditionerConsumption() {
        return airConditionerConsumption;
    }

    public void setAirConditionerConsumption(String airConditionerConsumption) {
        this.airConditionerConsumption = airConditionerConsumption;
    }

    public String getPowerConsumption() {
        return powerConsumption;
    }

    public void setPowerConsumption(String powerConsumption) {
        this.powerConsumption = powerConsumption;
    }

    public String getLightingConsumption() {
        return lightingConsumption;
    }

    public void setLightingConsumption(String lightingConsumption) {
        this.lightingConsumption = lightingConsumption;
    }

    public String getOtherConsumption() {
        return otherConsumption;
    }

    public void setOtherConsumption(String otherConsumption) {
        this.otherConsumption = otherConsumption;
    }

    public String getDayValue() {
        return dayValue;
    }

    public void setDayValue(String dayValue) {
        this.dayValue = dayValue;
    }

    public String getMonthValue() {
        return monthValue;
    }

    public void setMonthValue(String monthValue) {
        this.monthValue = monthValue;
    }

    public String getYearValue() {
        return yearValue;
    }

    public void setYearValue(String yearValue) {
        this.yearValue = yearValue;
    }

    /**
     * Some lists number their codes; the code is kept as text like the others, and as the number
     * that a pick in ListPickerDialog hands on (getMainKey).
     */
    public void setCode(int code) {
        this.code = String.valueOf(code);
        this.mainKey = code;
    }

    /** Lists built by the apply screens give the type as a number. */
    public void setType(int typeCode) {
        this.typeCode = typeCode;
    }

    /** A port list keys each item by its port number. */
    public void setPort(int port) {
        this.mainKey = port;
    }
}
