package app.model;

/**
 * One row of energy data (consumption per use and PUE) of a scene.
 */
public class EnergyData {

    private String number;
    private String recordTime;
    private String sceneName;
    private String sceneType;
    private String pue;
    private String totalConsumption;
    private String mainConsumption;
    private String airConditionerConsumption;
    private String powerConsumption;
    private String lightingConsumption;
    private String otherConsumption;
    private String temperatureInsideAvg;
    private String temperatureOutAvg;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getPue() {
        return pue;
    }

    public void setPue(String pue) {
        this.pue = pue;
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

    public String getTemperatureInsideAvg() {
        return temperatureInsideAvg;
    }

    public void setTemperatureInsideAvg(String temperatureInsideAvg) {
        this.temperatureInsideAvg = temperatureInsideAvg;
    }

    public String getTemperatureOutAvg() {
        return temperatureOutAvg;
    }

    public void setTemperatureOutAvg(String temperatureOutAvg) {
        this.temperatureOutAvg = temperatureOutAvg;
    }
}
