package WelveVex;

/**
 * The SQL dialect for SQLite.
 */
class SqliteDialect4 extends DialectBase {

    //---------------------------------------------------------------------------
    public SqliteDialect4() {
        // No base configuration is passed; quoting comes from the standard identifier generator
        // set next.
        super(null);
        setGenerator(IdentifierQuoter.STANDARD.getGenerator());
    }

    /**
     * Get the name of this dialect
     */
    @Override
    public String getDialectName() {
        return "Sqlite";
    }

    /**
     * Return a copy of this dialect.
     */
    @Override
    public DialectBase copy() {
        // A new default instance is returned, so no state set on this object is carried over.
        return new SqliteDialect4();
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Cloning goes through copy(), so it never reaches Object.clone and never throws.
        return copy();
    }
} //end of class SqliteDialect4
