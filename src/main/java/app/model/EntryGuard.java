package app.model;

/**
 * An entry guard (door access controller), read with Gson from the "rows" array of the
 * entry-guard list.
 */
public class EntryGuard {

    private String fsuId;
    private String soCode;
    private String name;
    private String location;
    private String status;

    public String getFsuId() {
        return fsuId;
    }

    public String getSoCode() {
        return soCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }
}
