package app.model;

/**
 * A real-time value of a sensor, as the sensor and real-time screens list it.
 */
public class RealtimeItem {

    private String name;
    private String deviceName;
    private String sensorName;
    private int sensorCode;
    private int type;
    private int status;
    private String value;
    private String time;
    private String optionValues;
    private int attrib;
    private String dataDesc;
    private String formatValue;
    private String fsuId;
    private int isControl;
    private String measuredVal;
    private String modeNo;
    private String soCode;
    private String soName;
    private String standardId;
    private String standardName;
    private String resultDesc;
    private int resultType;
    private String unit;
    private String valueTime;
    private String spIdPrefix;
    private String spIdSuffix;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getSensorCode() {
        return sensorCode;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }

    public String getOptionValues() {
        return optionValues;
    }

    public int getAttrib() {
        return attrib;
    }

    public void setAttrib(int attrib) {
        this.attrib = attrib;
    }

    public void setDataDesc(String dataDesc) {
        this.dataDesc = dataDesc;
    }

    public void setFormatValue(String formatValue) {
        this.formatValue = formatValue;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    public void setIsControl(int isControl) {
        this.isControl = isControl;
    }

    public void setMeasuredVal(String measuredVal) {
        this.measuredVal = measuredVal;
    }

    public void setModeNo(String modeNo) {
        this.modeNo = modeNo;
    }

    public String getSoCode() {
        return soCode;
    }

    public void setSoCode(String soCode) {
        this.soCode = soCode;
    }

    public void setSoName(String soName) {
        this.soName = soName;
    }

    public String getStandardId() {
        return standardId;
    }

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValueTime(String valueTime) {
        this.valueTime = valueTime;
    }

    public String getSpIdPrefix() {
        return spIdPrefix;
    }

    public String getSpIdSuffix() {
        return spIdSuffix;
    }
}
