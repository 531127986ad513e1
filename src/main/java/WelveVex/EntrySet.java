package WelveVex;

/**
 * An immutable holder for a named entity with an optional alias. The primary column list is
 * required by the short constructor, while the alias and secondary list may be null.
 */
public class EntrySet {
    private final ExpressionList2<Expression> secondaryList;
    private final ExpressionList2<Expression> primaryList;
    private final String name;
    private final String alias;

    public EntrySet(String entityName, ExpressionList2<Expression> columns) {
        this(entityName, null, columns, null);
    }

    public EntrySet(String entityName, String alias, ExpressionList2<Expression> columns, ExpressionList2<Expression> additionalColumns) {
        this.name = entityName;
        this.alias = alias;
        this.primaryList = columns;
        this.secondaryList = additionalColumns;
    }

    public ExpressionList2<Expression> getSecondaryList() {
        return this.secondaryList;
    }

    public ExpressionList2<Expression> getPrimaryList() {
        return this.primaryList;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getName() {
        return this.name;
    }
}
