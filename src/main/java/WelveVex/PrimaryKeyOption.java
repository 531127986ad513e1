package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides access for the PrimaryKeyIdentifiers configuration option to define primary keys
 * when the database schema does not define them.
 *<p>
 * Syntax:
 * <code>
 * pksRule ( ";" pksRule )* ";"?
 *<br>
 * pksRule: tableSpec "=" columnList
 *<br>
 * tableSpec: "*" | ( ( catalogName "." )? schemaName "." )? tableName
 *<br>
 * columnList: columnName ("," columnName)*
 *</code>
 *<p>
 * The options syntax rules:<br>
 * -If tableSpec does not define the catalog or schema, the ones of the connection are used.<br>
 * -If tableSpec is '*' (star) the rule is used for all tables which do not have their own rule.<br>
 * -Only one star rule is allowed and a rule must not list the same key column twice.<br>
 * -Multiple rules must be separated with a ';' character but the last rule can use it too.<br>
 */
public class PrimaryKeyOption
{
	/**
	 * Catalog and schema of the connection, used to fill in table patterns that leave them out.
	 */
	private final String catalogName;
	private final String schemaName;
	/**
	 * Keys of the '*' rule; null until a star rule is parsed, and a second star rule is rejected
	 * while it is set.
	 */
	private String[] starKeys;
	/**
	 * Keyed by catalog, schema and table joined with "\n", the same form tableKey builds for
	 * lookups.
	 */
	private HashMap<String, String[]> keysByTable;
	
	public PrimaryKeyOption(String catalogName, String schemaName)
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.starKeys = null;
		this.keysByTable = new HashMap<String,String[]>();
	}
	
	/**
	 * An exact table rule wins over the star rule; returns null when neither applies.
	 */
	public String [] getPrimaryKeys(String catalogName, String schemaName, String tableName)
	{
		String key = tableKey(catalogName, schemaName, tableName);
		if (keysByTable.containsKey(key))
			return keysByTable.get(key);
		return starKeys;
	}

	/**
	 * Null or empty input leaves existing rules untouched. Rules accumulate across calls, so a
	 * later call can replace a table's keys.
	 */
	public void parse(String value) throws DatabaseException
	{
		if (StringUtils2.isNullOrEmpty(value))
			return;
		try
		{
			TokenStream c = new TokenStream(value);
			// Set after a rule is read and cleared by a semicolon, so two rules without a ';'
			// between them are rejected.
			boolean hadRule = false;
			while (!c.atEnd())
			{
				Token token = c.peek();
				if (token.isDelimiter())
				{
					c.skip();
					hadRule = false;
					continue;
				}
				if (hadRule)
					throw new DatabaseException("Core", "PrimaryKeyIdentifiers must have semicolons between rules");
				String[] nameComponents = null;
				ArrayList<String> keyList = new ArrayList<String>();
				String key;
				// Parsing the table pattern left of '='
				if (token.matchesText("*") && !token.quoted)
				{
					if (starKeys != null)
						throw new DatabaseException("Core", "PrimaryKeyIdentifiers cannot contain multiple star entries");
					c.skip();
				}
				else
				{
					nameComponents = ExpressionParser.parseName(c).getParts();
					// Components are indexed as catalog, schema, table, so more than three parts
					// cannot be placed.
					if (nameComponents.length > 3)
						throw new DatabaseException("Core", "PrimaryKeyIdentifiers table pattern [" + StringUtils2.join(".", nameComponents) + "] must have one of these forms: catalog.schema.table schema.table table");
					// Fill in missing catalog/schema names
					if (StringUtils2.isNullOrEmpty(nameComponents[0]))
						nameComponents[0] = catalogName;
					if (StringUtils2.isNullOrEmpty(nameComponents[1]))
						nameComponents[1] = schemaName;
					if (StringUtils2.isNullOrEmpty(nameComponents[2]))
						throw new DatabaseException("Core", "PrimaryKeyIdentifiers table pattern [" + StringUtils2.join(".", nameComponents) + "] must have a table name");
					// Checked after the fill-in, so this only fails when the pattern and the
					// connection both lack a catalog.
					if (StringUtils2.isNullOrEmpty(nameComponents[0]))
						throw new DatabaseException("Core", "PrimaryKeyIdentifiers table pattern [" + StringUtils2.join(".", nameComponents) + "] must have a catalog because the connection does not have one");
					if (StringUtils2.isNullOrEmpty(nameComponents[1]))
						throw new DatabaseException("Core", "PrimaryKeyIdentifiers table pattern [" + StringUtils2.join(".", nameComponents) + "] must have a schema because the connection does not have one");
				}
				// Parsing the key column list right of '='
				c.expect("=");
				boolean nextKey = false;
				// An empty list after '=' is accepted and stores a zero-length key array.
				while(!c.atEnd() && !c.peek().isDelimiter())
				{
					if (nextKey)
						c.expect(",");
					nextKey = true;
					key = c.next().text;
					// Duplicate check is case-sensitive text comparison, so "ID" and "id" are both
					// kept.
					if(keyList.contains(key))
						throw new DatabaseException("Core", "PrimaryKeyIdentifiers table has duplicate key [" + key + "]");
					keyList.add(key);
				}
				String[] arrKeys = keyList.toArray(new String[keyList.size()]);
				// No table pattern means the star rule
				if (nameComponents == null)
					starKeys = arrKeys;
				else
					keysByTable.put(StringUtils2.join("\n", nameComponents), arrKeys);
				hadRule = true;
			}
		}
		catch (DatabaseException ex)
		{
			// Rethrown as is so the specific messages above are not wrapped by the generic handler
			// below.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DatabaseException("Core", "Could not process PrimaryKeyIdentifiers option: " + StringUtils2.getErrorMessage(ex), ex);
		}
	}

	private String tableKey(String catalogName, String schemaName, String tableName)
	{
		return catalogName + "\n" + schemaName + "\n" + tableName;
	}
}
