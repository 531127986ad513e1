package WelveVex;

/**
 * A named value: a header, or any name and value kept in a list.
 */
public class Header {
    private String name;
    private String value;

    public Header() {
        this("", "");
    }

    public Header(String name, String value) {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }
}
