/*
 * Plain holder for a catalog, schema and table name, with no behaviour.
 */
package WelveVex;

class NameParts {
	String catalog;
	String schema;
	String table;
}
