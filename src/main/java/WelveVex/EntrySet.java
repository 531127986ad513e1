package WelveVex;

/**
 * An immutable holder for a named entity with an optional alias. The primary column list is
 * required by the short constructor, while the alias and secondary list may be null.
 */
public class EntrySet {
    private final CloneableArrayList<Expression> secondaryList;
    private final CloneableArrayList<Expression> primaryList;
    private final String name;
    private final String alias;

    public EntrySet(String entityName, CloneableArrayList<Expression> columns) {
        this(entityName, null, columns, null);
    }

    public EntrySet(String entityName, String alias, CloneableArrayList<Expression> columns, CloneableArrayList<Expression> additionalColumns) {
        this.name = entityName;
        this.alias = alias;
        this.primaryList = columns;
        this.secondaryList = additionalColumns;
    }

    public CloneableArrayList<Expression> getSecondaryList() {
        return this.secondaryList;
    }

    public CloneableArrayList<Expression> getPrimaryList() {
        return this.primaryList;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getName() {
        return this.name;
    }
}
