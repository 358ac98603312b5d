package app.model;

/**
 * A target entry of the configuration mapping list.
 */
public class TargetItem {

    private String name;

    public String getName() {
        return name;
    }
}
