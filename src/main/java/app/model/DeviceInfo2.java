package app.model;

/**
 * A site, area or device row of the site views and of site navigation.
 */
public class DeviceInfo2 {

    private int id;
    private String name;
    private int lscCode;
    private int suCode;
    private int soCode;
    private double latitude;
    private double longitude;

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

    /** A device row's name is its station object's name. */
    public void setSoName(String soName) {
        this.name = soName;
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

    /**
     * Called before the item's coordinates are used for navigation; the item keeps nothing else
     * to set up, so there is nothing to do.
     */
    public void prepare() {
    }
}
