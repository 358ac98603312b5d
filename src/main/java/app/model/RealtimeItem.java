package app.model;

/**
 * A real-time value of a sensor, as the sensor and real-time screens list it.
 */
public class RealtimeItem {

    private String name;
    private String deviceName;
    private int sensorCode;
    private int type;
    private int status;
    private String value;
    private String time;
    private String optionValues;
    private String fsuId;
    private String modeNo;
    private String soCode;
    private String standardId;
    private String unit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** The sensor's name is the item's name. */
    public void setSensorName(String sensorName) {
        this.name = sensorName;
    }

    public int getSensorCode() {
        return sensorCode;
    }

    public void setSensorCode(int sensorCode) {
        this.sensorCode = sensorCode;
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

    /**
     * The signal's attribute (1 remote control, 2 remote adjust, 3 telemetry, 4 telesignal) is its
     * status: status 1 rows are the ones that can be controlled.
     */
    public int getAttrib() {
        return status;
    }

    public void setAttrib(int attrib) {
        this.status = attrib;
    }

    /** The signal's description is its option list ("0:off\1:on"), empty for a plain reading. */
    public void setDataDesc(String dataDesc) {
        this.optionValues = dataDesc;
    }

    /** The formatted value (with its unit) is the value shown. */
    public void setFormatValue(String formatValue) {
        this.value = formatValue;
    }

    public String getFsuId() {
        return fsuId;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    /** 1 for a signal that can be controlled: the item's type (0 a reading, 1 a control). */
    public void setIsControl(int isControl) {
        this.type = isControl;
    }

    /** The measured value is the value shown. */
    public void setMeasuredVal(String measuredVal) {
        this.value = measuredVal;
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

    /** A check result's device (soName) is the device name shown. */
    public void setSoName(String soName) {
        this.deviceName = soName;
    }

    public String getStandardId() {
        return standardId;
    }

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    /** A check result's point (standardName) is the item's name. */
    public void setStandardName(String standardName) {
        this.name = standardName;
    }

    /** A check result's description of the value is the value shown. */
    public void setResultDesc(String resultDesc) {
        this.value = resultDesc;
    }

    /** A check result's type (1 good, 0 bad) is its status: status 1 rows show the value. */
    public void setResultType(int resultType) {
        this.status = resultType;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** The time of the value is the time shown. */
    public void setValueTime(String valueTime) {
        this.time = valueTime;
    }

    /** The signal id (spId) is the standard id followed by the signal's number (modeNo). */
    public String getSpIdPrefix() {
        return standardId;
    }

    public String getSpIdSuffix() {
        return modeNo;
    }
}
