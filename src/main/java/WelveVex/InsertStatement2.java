/*
 * Represents an INSERT statement node. Both constructors set the keyword to INSERT, and clone
 * builds a new instance with a null dialect, then copies this one's state through copyFrom.
 */
package WelveVex;

public class InsertStatement2 extends ModificationStatement {
    public InsertStatement2(SqlDialect dialect) {
        super(dialect);
        this.keyword = "INSERT";
    }

    public InsertStatement2(TokenStream cursor, SqlDialect dialect) throws Exception {
        super(cursor, dialect);
        this.keyword = "INSERT";
    }

    @Override
    public Object clone() {
        InsertStatement2 tat = new InsertStatement2(null);
        tat.copyFrom(this);
        return tat;
    }

}
