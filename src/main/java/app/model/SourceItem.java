package app.model;

/**
 * A source entry of the configuration mapping list.
 */
public class SourceItem {

    private String name;

    public String getName() {
        return name;
    }
}
