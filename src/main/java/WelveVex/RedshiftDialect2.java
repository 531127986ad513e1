/*
 * A PostgresDialect whose default driver class is the one in DRIVER_CLASS_NAME2; getSharedDialect
 * returns a new instance of this class on each call.
 */
package WelveVex;

class RedshiftDialect2 extends PostgresDialect {
    public static final String PROTOCOL_NAME = "redshift";
    public static final String DRIVER_CLASS_NAME2 = "com.amazon.redshift.jdbc.Driver";

    @Override
    public String getDefaultDriverClassName() {
        return "com.amazon.redshift.jdbc.Driver";
    }

    @Override
    protected DatabaseDialect getSharedDialect() {
        return new RedshiftDialect2();
    }
}
