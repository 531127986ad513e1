/*
 * Mutable record of three strings, name, category and description, on top of ResultBase, with
 * plain getters and setters.
 */
package WelveVex;

public class NamedRecord extends ResultBase {
    protected String name, category, description;

    /**
     * Defaults are empty strings rather than null.
     */
    public NamedRecord() {
        this("", "", "");
    }

    public NamedRecord(String name, String category, String description) {
        this.name        = name;
        this.category    = category;
        this.description = description;
    }
    
    public String getName() {
        return name;
    }
    
    public String getCategory() {
        return category;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Delegates to the superclass clone; the String fields are immutable, so copies sharing them
     * cannot affect each other through those fields.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
