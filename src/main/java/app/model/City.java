package app.model;

/**
 * A city in the city list.
 */
public class City {

    private String name;

    public String getName() {
        return name;
    }
}
