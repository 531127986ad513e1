/*
 * A connection wrapper whose procedure and table lookups ignore every argument and return static
 * arrays. These arrays are shared by all instances and stay null until assigned.
 */
package WelveVex;

public class StaticMetadata extends DelegatingConnection2 {
	public static boolean loaded = false;

	public static TableInfo2[] procedures;

	public static SchemaDescriptor[] functions;

	public StaticMetadata(ConnectionProperties connProps, ConnectionFacade realConn) {
		super(connProps, realConn);
	}

	@Override
	public TableInfo2[] getProcedures2(String catalog, String schemaPattern, String procedureNamePattern, String[] functionType) throws Exception {
		return procedures;
	}

	@Override
	public SchemaDescriptor[] getTables2(String catalog) throws Exception {
		return functions;
	}
}
