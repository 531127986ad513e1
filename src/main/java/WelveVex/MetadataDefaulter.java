package WelveVex;

/**
 * Sets the catalog and schema of the tables a statement names. The fill flags choose the parts:
 * 1 the catalog, 2 the schema, and 4 only where the table names none; without 4 the part is
 * replaced, so a null default clears it.
 */
class MetadataDefaulter extends RewritingVisitor {
    private static final int FILL_CATALOG = 1;
    private static final int FILL_SCHEMA = 2;
    private static final int ONLY_MISSING = 4;

    private String catalog;
    private String schema;
    private int fillFlags;

    public MetadataDefaulter() {
    }

    public void setFillFlags(int flags) {
        this.fillFlags = flags;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /** Same as setCatalog. */
    public void setDefaultCatalog(String catalog) {
        setCatalog(catalog);
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /** Same as setSchema: the schema the statement's tables are put in. */
    public void setDefaultTable(String schema) {
        setSchema(schema);
    }

    /**
     * Rewrites the statement; true when any table changed.
     */
    public boolean apply(ParsedStatement query) throws Exception {
        return rewriteQuery(query);
    }

    /** Same as apply. */
    public boolean rewrite(ParsedStatement query) throws Exception {
        return apply(query);
    }

    /**
     * Derived tables and table functions keep their names; their inner statements are still
     * walked by the base.
     */
    @Override
    protected TableReference rewriteSelect(TableReference select) throws Exception {
        select = super.rewriteSelect(select);
        if (select == null || select.hasNested() || select.getSource() != null
                || StringUtils2.isNullOrEmpty(select.getTable())) {
            return select;
        }
        String newCatalog = fill(select.getCatalog(), catalog, FILL_CATALOG);
        String newSchema = fill(select.getSchema(), schema, FILL_SCHEMA);
        if (StringUtils2.equalsStrict(newCatalog, select.getCatalog())
                && StringUtils2.equalsStrict(newSchema, select.getSchema())) {
            return select;
        }
        return new TableReference(newCatalog, newSchema, select.getTable(), select.getAlias(), select.getCondition(),
                select.getParent(), select.getNested(), select.getSource(), select.getTypeInfo(), select.getSettings());
    }

    private String fill(String current, String value, int flag) {
        if ((fillFlags & flag) == 0) {
            return current;
        }
        if ((fillFlags & ONLY_MISSING) != 0 && !StringUtils2.isNullOrEmpty(current)) {
            return current;
        }
        return value;
    }
}
