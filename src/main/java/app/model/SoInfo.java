package app.model;

/**
 * A station object type (type, subtype and name) of the FSU configuration.
 */
public class SoInfo {

    private String name;
    private String type;
    private String subType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSoName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setSoType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSoSubType(String subType) {
        this.subType = subType;
    }
}
