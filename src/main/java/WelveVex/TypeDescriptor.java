/*
 * Supplies SQL type names and feature flags. getDefaultDriverClassName returns the prefix given to
 * the constructor, and the type-name getters return constant strings. Limit, offset, decimal
 * support and identifier case come from the SqlSyntax. Rename statements quote both names through
 * that same SqlSyntax, and getSharedDialect builds a fresh instance with the same prefix and
 * settings.
 */
package WelveVex;

/**
 * Dialect built from a prefix and connection settings. The feature flags come from SqlSyntax;
 * the type names are fixed.
 */
class TypeDescriptor extends DatabaseDialect {

    /**
     * Holds the constructor prefix, which is returned as the driver class name.
     */
    private String typeName;
    private SqlSyntax typeInfo;

    public TypeDescriptor(String prefix, SqlSyntax info) {
        this.typeName = prefix;
        this.typeInfo = info;
    }

    @Override
    public String getDefaultDriverClassName() {
        return this.typeName;
    }

    @Override
    public String getSmallIntName() {
        return "SMALLINT";
    }

    @Override
    public String getBitName() {
        return "BIT";
    }

    @Override
    public String getIntegerName() {
        return "INTEGER";
    }

    @Override
    public String getBigIntName() {
        return "BIGINT";
    }

    @Override
    public String getDoubleName() {
        return "DOUBLE";
    }

    @Override
    protected int getMaxScale() {
        return 31;
    }

    /**
     * getTypeName, getCatalogName and getSchemaName return the fixed keywords TIME, DATE and
     * VARCHAR, not names taken from the settings.
     */
    @Override
    public String getTypeName() {
        return "TIME";
    }

    @Override
    public String getCatalogName() {
        return "DATE";
    }

    @Override
    public String getSchemaName() {
        return "VARCHAR";
    }

    @Override
    public String getDeclaration(boolean unicode, int length) {
        // Both arguments are ignored, so every declaration is plain VARCHAR with no length.
        return "VARCHAR";
    }

    @Override
    public boolean supportsLimit() {
        return typeInfo.supportsLimit();
    }

    @Override
    public boolean supportsOffset() {
        return typeInfo.supportsOffset();
    }

    @Override
    public boolean supportsDecimal() {
        return typeInfo.supportsDecimal();
    }

    @Override
    public boolean isUpperCaseIdentifiers() {
        return typeInfo.isUpperCase();
    }

    @Override
    public boolean isLowerCaseIdentifiers() {
        return typeInfo.isLowerCase();
    }

    @Override
    public SqlSyntax getSettings() {
        return typeInfo;
    }

    @Override
    public String buildRenameSql(String oldName, String newName)
        throws Exception {
        // For old name a and new name b this builds "ALTER TABLE " + quote(a) + " RENAME TO " +
        // quote(b).
        StringBuilder stringBuilder = new StringBuilder();
        SqlSyntax info = getSettings();

        stringBuilder.append("ALTER TABLE ");
        // Table names go through SqlSyntax.quote before being placed into the ALTER TABLE
        // statement.
        stringBuilder.append(info.quote(oldName));
        stringBuilder.append(" RENAME TO ");
        stringBuilder.append(info.quote(newName));

        return stringBuilder.toString();
    }

    /**
     * Returns a new instance on every call, sharing the same SqlSyntax.
     */
    @Override
    protected DatabaseDialect getSharedDialect() {
        return new TypeDescriptor(this.typeName, this.typeInfo);
    }

}
