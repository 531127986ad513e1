/*
 * Plain column description with public, mutable fields; each constructor sets name and type plus
 * some of alias, default value and nullable, leaving the others null or false.
 */
package WelveVex;

public class ColumnSpec {
    public String name;
    public String type;
    public String alias;
    public String defaultValue;
    public boolean nullable;

    public ColumnSpec(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public ColumnSpec(String name, String type, String defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public ColumnSpec(String name, String type, String alias, String defaultValue) {
        this.name = name;
        this.type = type;
        this.alias = alias;
        this.defaultValue = defaultValue;
    }

    public ColumnSpec(String name, String type, String defaultValue, Boolean nullable) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        // The Boolean argument is unboxed here, so passing null throws NullPointerException.
        this.nullable = nullable;
    }
}
