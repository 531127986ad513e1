/*
 * Lazily builds one InformationSchemaProvider on the first resolve call and returns that same
 * instance on every later call, whatever schema, table, order or filter arguments are passed.
 */
package WelveVex;

final class CachingSessionFactory implements ScriptResolver {
    private final KeyValueStore2 context;
    private final Logger2 logger;
    private InformationSchemaProvider session;

    public CachingSessionFactory(KeyValueStore2 connectionContext, Logger2 logger) {
    	this.context = connectionContext;
    	this.logger = logger;
    }

    @Override
    public ColumnStore resolve(String schema, String table, String orderBy, String where) throws Exception {
        if (session != null)
            return session;

        session = new InformationSchemaProvider(context, new ConnectionContext2(), null, logger);

        return session;
    }
}
