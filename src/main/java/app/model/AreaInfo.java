package app.model;

import java.util.List;

/**
 * A top-level area of the entry-guard filter, read with Gson from the "node1" array, with its
 * sub-areas. Also used for the entries of the status filter.
 */
public class AreaInfo {

    private String id;
    private String name;
    private List<AreaItem> children;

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

    public List<AreaItem> getChildren() {
        return children;
    }
}
