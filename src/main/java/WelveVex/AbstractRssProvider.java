/*
 * Supplies subclasses a ready query engine: the first call builds a session from the connection
 * properties, later calls reset that same session, and each call re-applies engine options, the
 * stored connection and a single metadata provider.
 */
package WelveVex;

import java.io.InputStream;

public abstract class AbstractRssProvider implements StreamSource {
    protected CloudMetadata session;

    protected RecordStore initializeSession(CDataConnection props) throws DatabaseException {
        if (session == null)
            session = SchemaResolver.createSession(props);
        else
            session.reset();

        RecordStore source = session.getEngine();
        ((ProcedureInvoker) source).getConnection().options.silent = true;
        ((ProcedureInvoker) source).getConnection().options.trusted = true;
        source.putObject("connection", props);

        ResourceLookup[] providers = new ResourceLookup[1];
        providers[0] = new ConnectionMetaProvider(props);
        session.setParameters(providers);

        return source;
    }

    @Override
    public abstract InputStream openStream(CDataConnection props, ColumnInfo2 column,
            MetadataTable row) throws Exception;
}
