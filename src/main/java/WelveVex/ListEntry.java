package WelveVex;

/**
 * An entry of a list of settings: its name, the label it is shown under (the name), its value,
 * a description, whether it is enabled, and data kept with it.
 */
public class ListEntry {
    private String name = "";
    private String label = "";
    private String value = "";
    private String description = "";
    private boolean enabled = true;
    private String data = "";

    public ListEntry() {
    }

    public ListEntry(String name, String value) {
        this.name = name != null ? name : "";
        this.label = this.name;
        this.value = value != null ? value : "";
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value != null ? value : "";
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data != null ? data : "";
    }
}
