package WelveVex;

/**
 * Collection of procedures.
 */
public class ProcedureColumns extends ColumnCollection
{
	/**
	 * Expects an array of procedures.
	 *
	 * @param keys Procedure array
	 */
	public ProcedureColumns(LookupSpec[] keys)
	{
		// Lookup by ordinal or by name goes through itemAt and itemByName, which report bad input
		// with the throw methods below.
		super(keys);
	}

	/**
	 * Constructs an empty collection.
	 */
	public ProcedureColumns()
	{
		super(new LookupSpec[0]);
	}

	/**
	 * Return LookupSpec corresponding to the one specified by %ordinal.
	 *
	 * @param ordinal LookupSpec index
	 * @return LookupSpec
	 * @throws DatabaseException if error occurs
     */

	public LookupSpec getProcedure(int ordinal)
		throws DatabaseException
	{
		return (LookupSpec)itemAt(ordinal);
	}

    /**
	 * Return LookupSpec corresponding to the one specified by %name.
	 */

	public LookupSpec getProcedureByName(String name)
		throws DatabaseException
	{
		return (LookupSpec)itemByName(name);
	}

	/**
	 * Return the Catalog value.
	 *
	 * @param ordinal LookupSpec index
	 * @return The Catalog value.
	 * @throws DatabaseException if invalid ordinal
	 **/
	public String getCatalog(int ordinal)
		throws DatabaseException
	{
		return ((LookupSpec)itemAt(ordinal)).getCatalog();
	}

	/**
	 * Return the Catalog value.
	 *
	 * @param name Object name
	 * @return The Catalog value.
	 * @throws DatabaseException if invalid name
	 **/
	public String getCatalogByName(String name)
		throws DatabaseException
	{
		return ((LookupSpec)itemByName(name)).getCatalog();
	}

	/**
	 * Return the Schema value.
	 *
	 * @param ordinal LookupSpec index
	 * @return The Schema value.
	 * @throws DatabaseException if invalid ordinal
	 **/
	public String getSchema(int ordinal)
		throws DatabaseException
	{
		return ((LookupSpec)itemAt(ordinal)).getSchema();
	}

	/**
	 * Return the Schema value.
	 *
	 * @param name LookupSpec name
	 * @return The Schema value.
	 * @throws DatabaseException if invalid name
	 **/
	public String getSchemaByName(String name)
		throws DatabaseException
	{
		return ((LookupSpec)itemByName(name)).getSchema();
	}

	/**
	 * Return the ProcedureName value.
	 *
	 * @param ordinal LookupSpec ordinal
	 * @return The ProcedureName value.
	 * @throws DatabaseException if an error occurs
	 **/
	public String getProcedureName(int ordinal)
		throws DatabaseException
	{
        return ((LookupSpec)itemAt(ordinal)).getTable();
	}

	/**
	 * Return the ProcedureName value.
	 *
	 * @param name Object name
	 * @return The ProcedureName value.
	 * @throws DatabaseException if an error occurs
	 **/
	public String getProcedureNameByName(String name)
		throws DatabaseException
	{
        return ((LookupSpec)itemByName(name)).getTable();
	}

	/**
	 * Return the ProcedureType value.
	 *
	 * @param ordinal LookupSpec index
	 * @return The ProcedureType value.
	 * @throws DatabaseException if an error occurs
	 **/
	public String getProcedureType(int ordinal)
		throws DatabaseException
	{
		return ((LookupSpec)itemAt(ordinal)).getType();
	}

	/**
	 * Return the ProcedureType value.
	 *
	 * @param name Object name
	 * @return The ProcedureType value.
	 * @throws DatabaseException if an error occurs
	 **/
	public String getProcedureTypeByName(String name)
		throws DatabaseException
	{
		return ((LookupSpec)itemByName(name)).getType();
	}

	/**
	 * Return the Remarks value.
	 *
	 * @param ordinal LookupSpec index
	 * @return The Remarks value.
	 * @throws DatabaseException if an error occurs
	 **/
	public String getRemarks(int ordinal)
		throws DatabaseException
	{
		return ((LookupSpec)itemAt(ordinal)).getRemarks();
	}

	/**
	 * Return the Remarks value.
	 *
	 * @param name Object name
	 * @return The Remarks value.
	 * @throws DatabaseException if an error occurs
	 **/
	public String getRemarksByName(String name)
		throws DatabaseException
	{
		return ((LookupSpec)itemByName(name)).getRemarks();
	}

	/**
	 * Returns all procedures as an array.
	 */
	public LookupSpec[] buildNameIndex()
	{
		// The array is a snapshot; later changes to the collection do not show in it.
		return items.toArray(new LookupSpec[items.size()]);
	}

	/**
	 * Returns all procedures as ProcedureInfo records: catalog, schema, procedure name (as the
	 * table) and remarks, and the JDBC procedure type, procedureReturnsResult for a FUNCTION and
	 * procedureNoResult otherwise.
	 */
	public ProcedureInfo[] toProcedureInfos()
	{
		ProcedureInfo[] procedures = new ProcedureInfo[items.size()];
		for (int i = 0; i < procedures.length; i++)
		{
			LookupSpec spec = (LookupSpec)items.get(i);
			procedures[i] = new ProcedureInfo();
			procedures[i].setCatalog(spec.getCatalog());
			procedures[i].setSchema(spec.getSchema());
			procedures[i].setTable(spec.getTable());
			procedures[i].setRemarks(spec.getRemarks());
			procedures[i].setType(spec.isFunction() ? java.sql.DatabaseMetaData.procedureReturnsResult : java.sql.DatabaseMetaData.procedureNoResult);
		}
		return procedures;
	}

	/**
	 * Return extra property value.
	 * @param ordinal Procedure index.
	 * @param name Property name.
	 * @return Property value.
	 * @throws DatabaseException if an error occurs.
	 **/
	@Override
	public String getExtraInfo(int ordinal, String name)
		throws DatabaseException
	{
		return ((LookupSpec)itemAt(ordinal)).getExtraInfo(name);
	}

	/**
	 * Return extra property value.
	 * @param objName Procedure name.
	 * @param propName Property name.
	 * @return Property value.
	 * @throws DatabaseException if an error occurs.
	 **/
	@Override
	public String getExtraInfoByName(String objName, String propName)
		throws DatabaseException
	{
		return ((LookupSpec)itemByName(objName)).getExtraInfo(propName);
	}

	/**
	 * Return extra property value list.
	 * @param ordinal Procedure index.
	 * @param name Property name.
	 * @return Property value list.
	 * @throws DatabaseException if an error occurs.
	 **/
	@Override
	public String[] getExtraInfoArray(int ordinal, String name)
		throws DatabaseException
	{
		// The property name is ignored and every extra value of the procedure is returned.
		return ((LookupSpec)itemAt(ordinal)).getExtraInfoValues();
	}

	/**
	 * Return extra property value list.
	 * @param objName Procedure name.
	 * @return Property value list.
	 * @throws DatabaseException if an error occurs.
	 **/
	@Override
	public String[] getExtraInfoList(String objName)
		throws DatabaseException
	{
		return ((LookupSpec)itemByName(objName)).getExtraInfoValues();
	}

	/**
	 * Return value of column for the specified procedure.
	 * @param key Procedure.
	 * @param name Column name.
	 * @return String value of the column
     */
	protected String columnValue(LookupSpec key, String name)
	{
		String result = null;

		// Column names are matched with StringUtils2.equalsIgnoreCase. Any name not listed, including an
		// unknown one, gives the procedure name.
		if (StringUtils2.equalsIgnoreCase("CatalogName", name))
		{
			result = key.getCatalog();
		}
		else if (StringUtils2.equalsIgnoreCase("SchemaName", name))
		{
			result = key.getSchema();
		}
		else if (StringUtils2.equalsIgnoreCase("ProcedureName", name))
		{
			result = key.getTable();
		}
		else if (StringUtils2.equalsIgnoreCase("ProcedureType", name))
		{
			result = key.getType();
		}
		else
		{
			result = key.getTable();
		}

		return result;
	}

	/**
	 * Compare two LookupSpec.
	 *
	 * @param a First procedure.
	 * @param b Second procedure.
	 *
	 * @return -1 if a < b 0 if a == b 1 if a > b.
	 */
	public int compareProcedures(LookupSpec a, LookupSpec b)
	{
		int result = 0;

		// If either argument is null the procedures compare equal.
		if (a != null && b != null)
		{
			// Sort order is catalog, then schema, then name, each ignoring case.
			result = compareNamesIgnoreCase(a.getCatalog(), b.getCatalog());

			if (result == 0)
			{
				result = compareNamesIgnoreCase(a.getSchema(), b.getSchema());

				if (result == 0)
				{
					result = compareNamesIgnoreCase(a.getTable(), b.getTable());
				}
			}
		}
		return result;
	}

	/**
	 * Return procedure key.
	 * @param proc Procedure.
	 * @return Key corresponding to this procedure.
	 */
	protected String procedureKey(LookupSpec proc)
	{
		// The key is the bare name, so procedures with the same name in different catalogs or
		// schemas share a key.
		return proc.getTable();
	}

	/**
	 * Throw procedure index out of range.
	 * @param ordinal Object index.
	 *
	 * @throws DatabaseException Object index out of range.
	 *
	 **/
	@Override
	protected void throwIndexOutOfRange(int ordinal)
		throws DatabaseException
	{
		throw new DatabaseException("SqlException",
									MessageFormatter.format("Invalid procedure index [{0}].", Integer.valueOf(ordinal)));
	}

	/**
	 * Throw key not found.
	 * @param key Key with wrong value.
	 * @throws DatabaseException Key not found.
	 **/
	@Override
	protected void throwKeyNotFound(String key)
		throws DatabaseException
	{
		throw new DatabaseException("SqlException",
									MessageFormatter.format("Invalid procedure name '{0}'", new Object[]{key}));
	}

	/**
	 * Test if filter matches key column.
	 * @param procedure The procedure.
	 * @param kind The kind of filter.
	 * @param key The kind of filter.
	 * @param filter The string to compare the column value to.
	 * @return true if filter matches, column is like string, or equality
	 * depending on filter kind.
	 **/
	protected boolean matchesFilter(LookupSpec procedure, 
									int kind, String key, String filter)
	{
		boolean result = false;

		// Filter kind 1001 keeps only entries that are not functions and ignores key and filter.
		if (kind == 1001)
		{
			result = !procedure.isFunction();
		}
		else
		{
			result = super.matchesFilterObject(procedure, kind, key, filter);
		}

		return result;
	}

	/**
	 * Cast to procedure and delegate implementation to matchesFilter(LookupSpec).
	 * 
	 * @param proc Procedure.
	 * @param kind The kind of filter.
	 * @param key The kind of filter.
	 * @param filter The string to compare the column value to.
	 * @return true if filter matches, column is like string, or equality depending
	 * on filter kind.
	 */
	@Override
	protected boolean matchesFilterObject(Object proc, 
										  int kind, String key, String filter)
	{
		return matchesFilter((LookupSpec)proc, kind, key, filter);
	}

	/**
	 * Cast to procedure and delegate implementation to columnValue(LookupSpec).
	 * 
	 * @param proc Procedure.
	 * @param col Column name.
	 * @return String value of column.
	 */
	@Override
	protected String columnValueObject(Object proc, String col)
	{
		return columnValue((LookupSpec)proc, col);
	}

	/**
	 * Cast to procedure and delegate implementation to procedureKey(LookupSpec).
	 * 
	 * @param o Procedure.
	 * @return Procedure key.
	 */
	@Override
	protected String procedureKeyObject(Object o)
	{
		return procedureKey((LookupSpec)o);
	}

	/**
	 * Compare two Object LookupSpec and delegate implementation
	 * to compareProcedures(LookupSpec, LookupSpec).
	 *
	 * @param a First procedure.
	 * @param b Second procedure.
	 *
	 * @return -1 if a < b 0 if a == b 1 if a > b
	 */
	@Override
	public int compare(Object a, Object b)
	{
		return compareProcedures((LookupSpec)a, (LookupSpec)b);
	}

}
