package app.model;

/**
 * A choice of the multi-select filters: a label, whether it is chosen, and the value it sends.
 */
public class SceneOption {

    private String name;
    private boolean selected;
    private String value;

    public SceneOption(String name, boolean selected, String value) {
        this.name = name;
        this.selected = selected;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return value;
    }

    public void setCode(String value) {
        this.value = value;
    }

    public String getId() {
        return value;
    }
}
