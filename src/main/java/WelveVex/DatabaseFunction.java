/*
 * Implements the DATABASE function. invoke takes its first argument as a database name and looks
 * it up through the parent FunctionContext. It returns the found database's name, or null when
 * there is no argument, the name is null or no database is found.
 */
package WelveVex;

class DatabaseFunction extends AbstractNamedObject {

    public static final String NAME = "DATABASE";

    public DatabaseFunction(FunctionRegistry db) {
        super(db, NAME, 12, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] cols) throws Exception {
        if (cols == null || cols.length <= 0) {
            return null;
        }

        String dbName = (String) cols[0];
        if (dbName == null) {
            return null;
        }

        HostedDatabase loc = ((FunctionContext) parent).getDatabase(dbName);
        return loc != null ? loc.getName() : null;
    }
}
