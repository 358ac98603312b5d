package app.model;

/**
 * One meter reading of the energy screens.
 */
public class EnergyMeter {

    private String no;
    private String recordId;
    private String recordTime;
    private String equipmentName;
    private String equipmentType;
    private String sensorName;
    private String sensorCode;
    private String value;
    private String diffValue;
    private String picPath;
    private String isFromS3;
    private String fsuId;
    private String fsuName;
    private String soCode;
    private String soName;
    private String sceneId;
    private String sceneName;
    private String timeType;
    private String analysisFlag;
    private String pue;
    private String totalConsumption;

    public void setNo(String no) {
        this.no = no;
    }

    /** The row number the list shows, the one given by setNo. */
    public String getNumber() {
        return no;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    /** The time the list shows: the record time. */
    public String getDataTime() {
        return recordTime;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setSensorCode(String sensorCode) {
        this.sensorCode = sensorCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDiffValue() {
        return diffValue;
    }

    public void setDiffValue(String diffValue) {
        this.diffValue = diffValue;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getIsFromS3() {
        return isFromS3;
    }

    public void setIsFromS3(String isFromS3) {
        this.isFromS3 = isFromS3;
    }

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

    public String getSoCode() {
        return soCode;
    }

    public void setSoCode(String soCode) {
        this.soCode = soCode;
    }

    public String getSoName() {
        return soName;
    }

    public void setSoName(String soName) {
        this.soName = soName;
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

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public void setAnalysisFlag(String analysisFlag) {
        this.analysisFlag = analysisFlag;
    }

    public String getPue() {
        return pue;
    }

    public String getTotalConsumption() {
        return totalConsumption;
    }
}
