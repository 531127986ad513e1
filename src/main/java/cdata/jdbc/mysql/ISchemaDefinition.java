package cdata.jdbc.mysql;

import java.util.List;

/**
 * Supplies the schemas of a connection from the host application, set with
 * MySQLConnection.setSchemaDefinition.
 */
public interface ISchemaDefinition {

	/**
	 * The names of the schemas the definition knows.
	 */
	List<String> listSchemas();

	/**
	 * The definition of the named schema.
	 */
	String getSchema(String schemaName) throws Exception;
}
