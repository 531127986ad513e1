package WelveVex;

/**
 * A change-data source of a connector: it reads the change stream of a table and keeps the
 * position (value, format and name of the marker) that the next read starts from.
 * createBulkWriter hands it out.
 */
public interface SessionOperations2 {

	void setAttribute(Object key, Object value) throws Exception;

	String getValue(String catalog, String schema, String table) throws Exception;

	String getFormat(String catalog, String schema, String table) throws Exception;

	String getName(String catalog, String schema, String table) throws Exception;

	int executeUpdate(String catalog, String schema, String table, Object position) throws Exception;

	void setParameter(String catalog, String schema, String table, Object value) throws Exception;

	ResultSet2 openStream(CdcReader reader, ParamList parameters) throws Exception;

	boolean isOpen();

	boolean isClosed();

	boolean isReadOnly();

	void close();
}
