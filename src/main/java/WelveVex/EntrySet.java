/*
 * Holds an entity name and an optional alias with a primary list and an optional secondary list of
 * tagged values. All four fields are final and set once by the constructors.
 */
package WelveVex;

public class EntrySet {
    private final CloneableArrayList<AbstractTaggedValue> secondaryList;
    private final CloneableArrayList<AbstractTaggedValue> primaryList;
    private final String name;
    private final String alias;

    /**
     * Delegates with a null alias and a null secondary list, so callers of getAlias and
     * getSecondaryList must allow null.
     */
    public EntrySet(String entityName, CloneableArrayList<AbstractTaggedValue> columns) {
        this(entityName, null, columns, null);
    }

    public EntrySet(String entityName, String alias, CloneableArrayList<AbstractTaggedValue> columns, CloneableArrayList<AbstractTaggedValue> additionalColumns) {
        this.name = entityName;
        this.alias = alias;
        this.primaryList = columns;
        this.secondaryList = additionalColumns;
    }

    public CloneableArrayList<AbstractTaggedValue> getSecondaryList() {
        return this.secondaryList;
    }

    public CloneableArrayList<AbstractTaggedValue> getPrimaryList() {
        return this.primaryList;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getName() {
        return this.name;
    }
}
