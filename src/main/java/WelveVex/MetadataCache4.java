package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MetadataCache4
{
	private Object rootLock = new Object(), lock = new Object();
	private Hashtable<String, Object> lockMap;

	private ResultCache2 store;
	private Hashtable<String, TimedValue> indexesCache, columnsCache, procedureColumnsCache, primaryKeysCache, importedKeysCache, exportedKeysCache;
	private boolean columnsLoaded;
	private ValueQuad cacheState;
	private String schema, catalog;
	private int useCount, timeout;
	private CDataConnection info;

	public MetadataCache4(CDataConnection settings,int timeout)
	{
		lockMap = new Hashtable<String, Object>();
		indexesCache = new Hashtable<String, TimedValue>();
		columnsCache = new Hashtable<String, TimedValue>();
		procedureColumnsCache = new Hashtable<String, TimedValue>();
		primaryKeysCache = new Hashtable<String, TimedValue>();
		importedKeysCache = new Hashtable<String, TimedValue>();
		exportedKeysCache = new Hashtable<String, TimedValue>();
		columnsLoaded = false;
		cacheState = null;
		catalog = settings.getCatalog();
		schema = settings.getSchema();
		info = settings;
		this.timeout = timeout;
		useCount = 1;
		cacheState = new ValueQuad();
		store = new ResultCache2(settings, cacheState);
	}

	private MetadataCache4(CDataConnection settings,int timeout, Object rootLock, Object lock)
	{
		lockMap = new Hashtable<String, Object>();
		indexesCache = new Hashtable<String, TimedValue>();
		columnsCache = new Hashtable<String, TimedValue>();
		procedureColumnsCache = new Hashtable<String, TimedValue>();
		primaryKeysCache = new Hashtable<String, TimedValue>();
		importedKeysCache = new Hashtable<String, TimedValue>();
		exportedKeysCache = new Hashtable<String, TimedValue>();
		columnsLoaded = false;
		cacheState = null;
		catalog = settings.getCatalog();
		schema = settings.getSchema();
		info = settings;
		this.timeout = timeout;
		useCount = 1;
		cacheState = new ValueQuad();
		store = new ResultCache2(settings, cacheState);
		this.rootLock = rootLock;
		this.lock = lock;
	}

	public MetadataCache4 withSession(CDataConnection settings,int timeout)
	{
		return new MetadataCache4(settings, timeout, rootLock, lock);
	}

	public static String toUpperOrEmpty(String value)
	{
		return (value == null ? "" : value.toUpperCase());
	}

	// Cache key: catalog, schema and table each terminated by a NUL character, upper-cased
	public static String buildKey(String catalogName,String schemaName,String tableName)
	{
		String key = null;
		return ((catalogName != null) ? (((schemaName != null) ? ((tableName != null)?((catalogName + "\u0000") + schemaName + "\u0000" + tableName + "\u0000"):((catalogName + "\u0000") + schemaName + "\u0000\u0000")) : ((tableName != null)?(catalogName + "\u0000\u0000" + tableName + "\u0000"):(catalogName + "\u0000\u0000\u0000")))) : (((schemaName != null) ? ((tableName != null)?("\u0000" + schemaName + "\u0000" + tableName + "\u0000"):("\u0000" + schemaName + "\u0000\u0000")) : ((tableName != null)?("\u0000\u0000" + tableName + "\u0000"):("\u0000\u0000\u0000"))))).toUpperCase();
	}

	public void setCatalogs(NameList[] catalogs)
	{
		for (int index = 0, count = catalogs.length;index < count;index++)
		{
			store.update(MetadataType.Catalogs, catalogs[index].getName(), null, null, new MetadataCache2(catalogs[index], info, cacheState));
		}
	}

	public NameList[] getCatalogs()
	{
		List entries = store.collect(MetadataType.Catalogs, null, null, null, null);
		if (entries != null)
		{
			int index = 0;
			NameList[] result = new NameList[entries.size()];
			for (index = 0;index < result.length;index++)
			{
				result[index] = (NameList)entries.get(index);
			}
			return result;
		}
		return null;
	}

	public void setSchemas(String catalogName,SchemaDescriptor[] schemas)
	{
		for (int index = 0, count = schemas.length;index < count;index++)
		{
			SchemaDescriptor entry = schemas[index];
			String resolvedCatalog = resolveCatalog(catalogName, entry.getName());
			String description = entry.getDescription();
			store.update(MetadataType.Schemas, resolvedCatalog, null, description, entry);
		}
	}

	public SchemaDescriptor[] getSchemas(String catalogName)
	{
		List entries = store.collect(MetadataType.Schemas, catalogName, null, null, null);
		if (entries != null)
		{
			int index = 0;
			SchemaDescriptor[] result = new SchemaDescriptor[entries.size()];
			for (index = 0;index < result.length;index++)
			{
				result[index] = (SchemaDescriptor)entries.get(index);
			}
			return result;
		}
		return null;
	}

	public void setTables(String catalogName,String schemaName,TableInfo2[] tables)
	{
		for (int index = 0, count = tables.length;index < count;index++)
		{
			TableInfo2 row = tables[index];
			String resolvedCatalog = resolveCatalog(catalogName, row.getCatalog());
			String resolvedSchema = resolveSchema(schemaName, row.getSchema());
			store.update(MetadataType.Tables, resolvedCatalog, resolvedSchema, row.getTable(), row);
		}
	}

	public TableInfo2[] getTables(String catalogName,String schemaName,String tableName,String[] types)
	{
		if (!info.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false))
		{
			catalogName = catalog;
		}
		if (!info.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false))
		{
			schemaName = schema;
		}
		List entries = store.collect(MetadataType.Tables, catalogName, schemaName, tableName, types);
		if (entries != null)
		{
			List result = new ArrayList(entries.size());
			for (int index = 0;index < entries.size();index++)
			{
				TableInfo2 row = (TableInfo2)entries.get(index);
				if ((types == null || StringUtil2.contains(types, row.getType())))
				{
					result.add(row);
				}
			}
			return (TableInfo2[])result.toArray(new TableInfo2[result.size()]);
		}
		return null;
	}

	public void setProcedures(String catalogName,String schemaName,LookupSpec[] procedures)
	{
		for (int index = 0, count = procedures.length;index < count;index++)
		{
			LookupSpec procedure = procedures[index];
			String resolvedCatalog = resolveCatalog(catalogName, procedure.getName());
			String resolvedSchema = resolveSchema(schemaName, procedure.getSchema());
			store.update(MetadataType.Procedures, resolvedCatalog, resolvedSchema, procedure.getTable(), procedure);
		}
	}

	public LookupSpec[] getProcedures(String catalogName,String schemaName,String procedureName)
	{
		if (!info.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false))
		{
			catalogName = catalog;
		}
		if (!info.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false))
		{
			schemaName = schema;
		}
		List entries = store.collect(MetadataType.Procedures, catalogName, schemaName, procedureName, null);
		if (entries != null)
		{
			int index = 0;
			LookupSpec[] result = new LookupSpec[entries.size()];
			for (index = 0;index < result.length;index++)
			{
				result[index] = (LookupSpec)entries.get(index);
			}
			return result;
		}
		return null;
	}

	public ColumnInfo2[] getColumns(String catalogName,String schemaName,String tableName)
	{
		if (catalogName == null)
		{
			catalogName = catalog;
		}
		if (schemaName == null)
		{
			schemaName = schema;
		}
		String key = buildKey(catalogName, schemaName, tableName);
		if (tableName != null)
		{
			if (columnsCache.containsKey(key))
			{
				return (ColumnInfo2[])columnsCache.get(key).value;
			}
			if (columnsLoaded == true)
			{
				return new ColumnInfo2[0];
			}
			return null;
		}
		String prefix = "";
		List result = null;
		if (!StringUtil2.isNullOrEmpty(catalogName))
		{
			if (!StringUtil2.isNullOrEmpty(schemaName))
			{
				key = buildKey(catalogName, schemaName, null);
				prefix = key.substring(0, key.length() - 1);
			}
			else
			{
				key = buildKey(catalogName, null, null);
				prefix = key.substring(0, key.length() - 2);
			}
		}
		else
		{
			key = buildKey(catalogName, null, null);
			prefix = key.substring(0, key.length() - 3);
		}
		Enumeration keys = columnsCache.keys();
		while (keys.hasMoreElements())
		{
			key = (String)keys.nextElement();
			if (StringUtil2.startsWith(key, prefix, false))
			{
				if (result == null)
				{
					result = new ArrayList();
				}
				for (ColumnInfo2 column : (ColumnInfo2[])columnsCache.get(key).value)
				{
					result.add(column);
				}
			}
		}
		return ((result == null)?null:(ColumnInfo2[])result.toArray((new ColumnInfo2[result.size()])));
	}

	public ProcedureParamInfo[] getProcedureColumns(String catalogName,String schemaName,String procedureName)
	{
		if (catalogName == null)
		{
			catalogName = catalog;
		}
		if (schemaName == null)
		{
			schemaName = schema;
		}
		String key = buildKey(catalogName, schemaName, procedureName);
		if (procedureColumnsCache.containsKey(key))
		{
			return (ProcedureParamInfo[])procedureColumnsCache.get(key).value;
		}
		return null;
	}

	public ImmutableCatalogEntry[] getIndexes(String catalogName,String schemaName,String tableName)
	{
		if (catalogName == null)
		{
			catalogName = catalog;
		}
		if (schemaName == null)
		{
			schemaName = schema;
		}
		String key = buildKey(catalogName, schemaName, tableName);
		if (indexesCache.containsKey(key))
		{
			return (ImmutableCatalogEntry[])indexesCache.get(key).value;
		}
		return null;
	}

	public PrimaryKeyInfo[] getPrimaryKeys(String catalogName,String schemaName,String tableName)
	{
		if (catalogName == null)
		{
			catalogName = catalog;
		}
		if (schemaName == null)
		{
			schemaName = schema;
		}
		if (tableName != null)
		{
			String key = buildKey(catalogName, schemaName, tableName);
			if (primaryKeysCache.containsKey(key))
			{
				return (PrimaryKeyInfo[])primaryKeysCache.get(key).value;
			}
			if (cacheState.second == FillState.Full)
			{
				String pattern = null;
				Enumeration keys = null;
				List result = null;
				if (!StringUtil2.isNullOrEmpty(schemaName))
				{
					if (StringUtil2.isNullOrEmpty(catalogName))
					{
						pattern = buildKey(null, schemaName, tableName).substring(1);
					}
				}
				else
				{
					pattern = buildKey(null, null, tableName).substring(2);
				}
				keys = primaryKeysCache.keys();
				while (keys.hasMoreElements())
				{
					key = (String)keys.nextElement();
					if (StringUtil2.matchesPattern(key, pattern, false))
					{
						if (result == null)
						{
							result = new ArrayList();
						}
						for (PrimaryKeyInfo primaryKey : (PrimaryKeyInfo[])primaryKeysCache.get(key).value)
						{
							result.add(primaryKey);
						}
					}
				}
				return ((result == null)?null:(PrimaryKeyInfo[])result.toArray((new PrimaryKeyInfo[result.size()])));
			}
			return null;
		}
		String prefix = !StringUtil2.isNullOrEmpty(catalogName) ? (!StringUtil2.isNullOrEmpty(schemaName) ? buildKey(catalogName, schemaName, null).substring(0, buildKey(catalogName, schemaName, null).length() - 1) : buildKey(catalogName, null, null).substring(0, buildKey(catalogName, null, null).length() - 2)) : buildKey(catalogName, null, null).substring(0, buildKey(catalogName, null, null).length() - 3);
		List result = null;
		if (cacheState.second == FillState.Full)
		{
			for (Enumeration keys = primaryKeysCache.keys();keys.hasMoreElements();)
			{
				String key = (String)keys.nextElement();
				if (StringUtil2.startsWith(key, prefix, false))
				{
					if (result == null)
					{
						result = new ArrayList();
					}
					for (PrimaryKeyInfo primaryKey : (PrimaryKeyInfo[])primaryKeysCache.get(key).value)
					{
						result.add(primaryKey);
					}
				}
			}
		}
		return ((result == null)?null:(PrimaryKeyInfo[])result.toArray((new PrimaryKeyInfo[result.size()])));
	}

	public ForeignKeyInfo[] getForeignKeys(String catalogName,String schemaName,String tableName,MetadataType type)
	{
		if (catalogName == null)
		{
			catalogName = catalog;
		}
		if (schemaName == null)
		{
			schemaName = schema;
		}
		if (tableName != null)
		{
			String key = buildKey(catalogName, schemaName, tableName);
			if (type == MetadataType.ImportedForeignKeys)
			{
				if (importedKeysCache.containsKey(key))
				{
					return (ForeignKeyInfo[])importedKeysCache.get(key).value;
				}
				if (cacheState.third == FillState.Full)
				{
					String pattern = null;
					Enumeration keys = null;
					List result = null;
					if (!StringUtil2.isNullOrEmpty(schemaName))
					{
						if (StringUtil2.isNullOrEmpty(catalogName))
						{
							pattern = buildKey(null, schemaName, tableName).substring(1);
						}
					}
					else
					{
						pattern = buildKey(null, null, tableName).substring(2);
					}
					keys = importedKeysCache.keys();
					while (keys.hasMoreElements())
					{
						key = (String)keys.nextElement();
						if (StringUtil2.matchesPattern(key, pattern, false))
						{
							if (result == null)
							{
								result = new ArrayList();
							}
							for (ForeignKeyInfo foreignKey : (ForeignKeyInfo[])importedKeysCache.get(key).value)
							{
								result.add(foreignKey);
							}
						}
					}
					return ((result == null)?null:(ForeignKeyInfo[])result.toArray((new ForeignKeyInfo[result.size()])));
				}
			}
			else if (type == MetadataType.ExportedForeignKeys)
			{
				if (exportedKeysCache.containsKey(key))
				{
					return (ForeignKeyInfo[])exportedKeysCache.get(key).value;
				}
				if (cacheState.fourth == FillState.Full)
				{
					String pattern = null;
					Enumeration keys = null;
					List result = null;
					if (!StringUtil2.isNullOrEmpty(schemaName))
					{
						if (StringUtil2.isNullOrEmpty(catalogName))
						{
							pattern = buildKey(null, schemaName, tableName).substring(1);
						}
					}
					else
					{
						pattern = buildKey(null, null, tableName).substring(2);
					}
					keys = exportedKeysCache.keys();
					while (keys.hasMoreElements())
					{
						key = (String)keys.nextElement();
						if (StringUtil2.matchesPattern(key, pattern, false))
						{
							if (result == null)
							{
								result = new ArrayList();
							}
							for (ForeignKeyInfo foreignKey : (ForeignKeyInfo[])exportedKeysCache.get(key).value)
							{
								result.add(foreignKey);
							}
						}
					}
					return ((result == null)?null:(ForeignKeyInfo[])result.toArray((new ForeignKeyInfo[result.size()])));
				}
			}
		}
		else
		{
			List result = null;
			String prefix = !StringUtil2.isNullOrEmpty(catalogName) ? (!StringUtil2.isNullOrEmpty(schemaName) ? buildKey(catalogName, schemaName, null).substring(0, buildKey(catalogName, schemaName, null).length() - 1) : buildKey(catalogName, null, null).substring(0, buildKey(catalogName, null, null).length() - 2)) : buildKey(catalogName, null, null).substring(0, buildKey(catalogName, null, null).length() - 3);
			if (type == MetadataType.ImportedForeignKeys)
			{
				if (cacheState.third == FillState.Full)
				{
					for (Enumeration keys = importedKeysCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false))
						{
							if (result == null)
							{
								result = new ArrayList();
							}
							for (ForeignKeyInfo foreignKey : (ForeignKeyInfo[])importedKeysCache.get(key).value)
							{
								result.add(foreignKey);
							}
						}
					}
					return ((result == null)?null:(ForeignKeyInfo[])result.toArray((new ForeignKeyInfo[result.size()])));
				}
			}
			else if (type == MetadataType.ExportedForeignKeys)
			{
				if (cacheState.fourth == FillState.Full)
				{
					for (Enumeration keys = exportedKeysCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false))
						{
							if (result == null)
							{
								result = new ArrayList();
							}
							for (ForeignKeyInfo foreignKey : (ForeignKeyInfo[])exportedKeysCache.get(key).value)
							{
								result.add(foreignKey);
							}
						}
					}
					return ((result == null)?null:(ForeignKeyInfo[])result.toArray((new ForeignKeyInfo[result.size()])));
				}
			}
		}
		return null;
	}

	public void setIndexes(String catalogName,String schemaName,String tableName,ImmutableCatalogEntry[] indexes)
	{
		if (indexes == null || indexes.length == 0)
		{
			putIndexes(buildKey(resolveCatalog(catalogName, (String)null), resolveSchema(schemaName, (String)null), tableName), new ImmutableCatalogEntry[0]);
		}
		else
		{
			putIndexes(buildKey(resolveCatalog(catalogName, indexes[0].getKey()), resolveSchema(schemaName, indexes[0].getValue()), tableName), indexes);
		}
	}

	public void setPrimaryKeys(String catalogName,String schemaName,String tableName,PrimaryKeyInfo[] keys)
	{
		if (keys != null && keys.length != 0)
		{
			boolean groupByTable = ((tableName == null || (catalogName == null && info.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false)) || (schemaName == null && info.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false)))) ? true : false;
			if (groupByTable == true)
			{
				Hashtable groups = new Hashtable();
				for (PrimaryKeyInfo primaryKey : keys)
				{
					String groupKey = buildKey(resolveCatalog(catalogName, primaryKey.getCatalog()), resolveSchema(schemaName, primaryKey.getSchema()), primaryKey.getTable());
					List group;
					if (groups.containsKey(groupKey))
					{
						group = (List)groups.get(groupKey);
					}
					else
					{
						group = new ArrayList();
						groups.put(groupKey, group);
					}
					group.add(primaryKey);
				}
				Enumeration groupKeys = groups.keys();
				while (groupKeys.hasMoreElements())
				{
					String groupKey = (String)groupKeys.nextElement();
					List group = (List)groups.get(groupKey);
					putPrimaryKeys(groupKey, (PrimaryKeyInfo[])group.toArray((new PrimaryKeyInfo[group.size()])));
				}
				boolean fullLoad = ((tableName == null && (!info.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false) || catalogName == null) && (!info.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false) || schemaName == null))) ? true : false;
				if (fullLoad == true)
				{
					cacheState.second = FillState.Full;
				}
			}
			else
			{
				putPrimaryKeys(buildKey(resolveCatalog(catalogName, keys[0].getCatalog()), resolveSchema(schemaName, keys[0].getSchema()), tableName), keys);
			}
		}
		else
		{
			putPrimaryKeys(buildKey(resolveCatalog(catalogName, (String)null), resolveSchema(schemaName, (String)null), tableName), new PrimaryKeyInfo[0]);
		}
	}

	public void setForeignKeys(String catalogName,String schemaName,String tableName,int kind,ForeignKeyInfo[] keys)
	{
		if (keys == null || keys.length == 0)
		{
			putForeignKeys(buildKey(resolveCatalog(catalogName, (String)null), resolveSchema(schemaName, (String)null), tableName), kind, new ForeignKeyInfo[0]);
		}
		else
		{
			boolean groupByTable = ((tableName == null || (catalogName == null && info.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false)) || (schemaName == null && info.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false)))) ? true : false;
			if (groupByTable == true)
			{
				Hashtable groups = new Hashtable();
				for (int index = 0, count = keys.length;index < count;index++)
				{
					ForeignKeyInfo foreignKey = keys[index];
					String groupKey = buildKey(resolveCatalog(catalogName, kind == 2 ? foreignKey.getPkCatalog() : foreignKey.getCatalog()), resolveSchema(schemaName, kind == 2 ? foreignKey.getPkSchema() : foreignKey.getSchema()), kind == 2 ? foreignKey.getPkTable() : foreignKey.getTable());
					List group;
					if (groups.containsKey(groupKey))
					{
						group = (List)groups.get(groupKey);
					}
					else
					{
						group = new ArrayList();
						groups.put(groupKey, group);
					}
					group.add(foreignKey);
				}
				Enumeration groupKeys = groups.keys();
				while (groupKeys.hasMoreElements())
				{
					String groupKey = (String)groupKeys.nextElement();
					List group = (List)groups.get(groupKey);
					putForeignKeys(groupKey, kind, (ForeignKeyInfo[])group.toArray((new ForeignKeyInfo[group.size()])));
				}
				boolean fullLoad = ((tableName == null && (!info.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false) || catalogName == null) && (!info.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false) || schemaName == null))) ? true : false;
				if (fullLoad == true)
				{
					if (kind == 1)
					{
						cacheState.third = FillState.Full;
					}
					else if (kind == 2)
					{
						cacheState.fourth = FillState.Full;
					}
				}
			}
			else
			{
				putForeignKeys(buildKey(resolveCatalog(catalogName, kind == 2 ? keys[0].getPkCatalog() : keys[0].getCatalog()), resolveSchema(schemaName, kind == 2 ? keys[0].getPkSchema() : keys[0].getSchema()), tableName), kind, keys);
			}
		}
	}

	public void setColumns(String catalogName,String schemaName,String tableName,ColumnInfo2[] columns)
	{
		if (columns == null || columns.length == 0)
		{
			putColumns(buildKey(resolveCatalog(catalogName, (String)null), resolveSchema(schemaName, (String)null), tableName), new ColumnInfo2[0]);
		}
		else
		{
			boolean groupByTable = ((tableName == null || (catalogName == null && info.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false)) || (schemaName == null && info.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false)))) ? true : false;
			if (groupByTable == true)
			{
				Hashtable groups = new Hashtable();
				int count = columns == null ? 0 : columns.length;
				for (int index = 0;index < count;index++)
				{
					ColumnInfo2 column = columns[index];
					String groupKey = buildKey(resolveCatalog(catalogName, column.getCatalog()), resolveSchema(schemaName, column.getSchema()), column.getTable());
					List group;
					if (groups.containsKey(groupKey))
					{
						group = (List)groups.get(groupKey);
					}
					else
					{
						group = new ArrayList();
						groups.put(groupKey, group);
					}
					group.add(column);
				}
				Enumeration groupKeys = groups.keys();
				while (groupKeys.hasMoreElements())
				{
					String groupKey = (String)groupKeys.nextElement();
					List group = (List)groups.get(groupKey);
					putColumns(groupKey, (ColumnInfo2[])group.toArray((new ColumnInfo2[group.size()])));
				}
			}
			else
			{
				putColumns(buildKey(resolveCatalog(catalogName, columns[0].getCatalog()), resolveSchema(schemaName, columns[0].getSchema()), tableName), columns);
			}
			if (StringUtil2.indexOf((String[])info.getOption(ConnectorProperty.QueryFullMetadata), "Columns") > -1)
			{
				columnsLoaded = true;
			}
		}
	}

	public void setProcedureColumns(String catalogName,String schemaName,String procedureName,ProcedureParamInfo[] columns)
	{
		if (columns == null || columns.length == 0)
		{
			putProcedureColumns(buildKey(resolveCatalog(catalogName, (String)null), resolveSchema(schemaName, (String)null), procedureName), new ProcedureParamInfo[0]);
		}
		else
		{
			putProcedureColumns(buildKey(resolveCatalog(catalogName, columns[0].getCatalog()), resolveSchema(schemaName, columns[0].getSchema()), procedureName), columns);
		}
	}

	public void applyCacheLevel(MetadataType type,String catalogName,String schemaName,String[] tableTypes,FillState level)
	{
		if (type == MetadataType.Catalogs)
		{
			setCatalogLevel(level);
		}
		else if (type == MetadataType.Schemas)
		{
			setSchemaLevel(catalogName, level);
		}
		else if (type == MetadataType.Tables)
		{
			setTableLevelFor(catalogName, schemaName, tableTypes, level);
		}
		else if (type == MetadataType.Procedures)
		{
			setProcedureLevelFor(catalogName, schemaName, level);
		}
	}

	public void clearCache()
	{
		synchronized (getMonitorFor(MetadataType.Catalogs, null, null, null))
		{
			if (store.isExpired(timeout))
			{
				store = new ResultCache2(info, new ValueQuad());
				indexesCache = new Hashtable<String, TimedValue>();
				columnsCache = new Hashtable<String, TimedValue>();
				procedureColumnsCache = new Hashtable<String, TimedValue>();
				columnsLoaded = false;
			}
			cacheState = new ValueQuad();
		}
	}

	public boolean isCached(MetadataType type,String catalogName,String schemaName,String tableName)
	{
		if (((type != MetadataType.Catalogs && type != MetadataType.Schemas && type != MetadataType.Tables && type != MetadataType.Views && type != MetadataType.Procedures)))
		{
			if (tableName != null)
			{
				if (catalogName != null)
				{
					String key = buildKey(catalogName, (schemaName == null) ? schema : schemaName, tableName);
					if (type == MetadataType.Columns)
					{
						if (columnsCache.containsKey(key))
						{
							return columnsCache.get(key).isOlderThan(timeout);
						}
					}
					else if (type == MetadataType.Indexes)
					{
						if (indexesCache.containsKey(key))
						{
							return indexesCache.get(key).isOlderThan(timeout);
						}
					}
					else if (type == MetadataType.SpParameters)
					{
						if (procedureColumnsCache.containsKey(key))
						{
							return procedureColumnsCache.get(key).isOlderThan(timeout);
						}
					}
					else if (type == MetadataType.PrimaryKeys)
					{
						if (primaryKeysCache.containsKey(key))
						{
							return primaryKeysCache.get(key).isOlderThan(timeout);
						}
					}
					else if (type == MetadataType.ImportedForeignKeys)
					{
						if (importedKeysCache.containsKey(key))
						{
							return importedKeysCache.get(key).isOlderThan(timeout);
						}
					}
					else if (type == MetadataType.ExportedForeignKeys)
					{
						if (exportedKeysCache.containsKey(key))
						{
							return exportedKeysCache.get(key).isOlderThan(timeout);
						}
					}
				}
				else
				{
					String pattern = "";
					if (schemaName == null)
					{
						pattern = buildKey(null, null, tableName).substring(2);
					}
					else
					{
						pattern = buildKey(null, schemaName, tableName).substring(1);
					}
					if (type == MetadataType.Columns)
					{
						for (Enumeration keys = columnsCache.keys();keys.hasMoreElements();)
						{
							String key = (String)keys.nextElement();
							if (StringUtil2.matchesPattern(key, pattern, false) && columnsCache.get(key).isOlderThan(timeout))
							{
								return true;
							}
						}
					}
					else if (type == MetadataType.Indexes)
					{
						for (Enumeration keys = indexesCache.keys();keys.hasMoreElements();)
						{
							String key = (String)keys.nextElement();
							if (StringUtil2.matchesPattern(key, pattern, false) && indexesCache.get(key).isOlderThan(timeout))
							{
								return true;
							}
						}
					}
					else if (type == MetadataType.SpParameters)
					{
						for (Enumeration keys = procedureColumnsCache.keys();keys.hasMoreElements();)
						{
							String key = (String)keys.nextElement();
							if (StringUtil2.matchesPattern(key, pattern, false) && procedureColumnsCache.get(key).isOlderThan(timeout))
							{
								return true;
							}
						}
					}
					else if (type == MetadataType.PrimaryKeys)
					{
						for (Enumeration keys = primaryKeysCache.keys();keys.hasMoreElements();)
						{
							String key = (String)keys.nextElement();
							if (StringUtil2.matchesPattern(key, pattern, false) && primaryKeysCache.get(key).isOlderThan(timeout))
							{
								return true;
							}
						}
					}
					else if (type == MetadataType.ImportedForeignKeys)
					{
						for (Enumeration keys = importedKeysCache.keys();keys.hasMoreElements();)
						{
							String key = (String)keys.nextElement();
							if (StringUtil2.matchesPattern(key, pattern, false) && importedKeysCache.get(key).isOlderThan(timeout))
							{
								return true;
							}
						}
					}
					else if (type == MetadataType.ExportedForeignKeys)
					{
						for (Enumeration keys = exportedKeysCache.keys();keys.hasMoreElements();)
						{
							String key = (String)keys.nextElement();
							if (StringUtil2.matchesPattern(key, pattern, false) && exportedKeysCache.get(key).isOlderThan(timeout))
							{
								return true;
							}
						}
					}
				}
			}
			else
			{
				String prefix = "";
				if (catalogName != null)
				{
					if (schemaName != null)
					{
						prefix = buildKey(catalogName, schemaName, null).substring(0, buildKey(catalogName, schemaName, null).length() - 1);
					}
					else
					{
						prefix = buildKey(catalogName, null, null).substring(0, buildKey(catalogName, null, null).length() - 2);
					}
				}
				else
				{
					prefix = buildKey(catalogName, null, null).substring(0, buildKey(catalogName, null, null).length() - 3);
				}
				if (type == MetadataType.Columns)
				{
					for (Enumeration keys = columnsCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false) && columnsCache.get(key).isOlderThan(timeout))
						{
							return true;
						}
					}
				}
				else if (type == MetadataType.Indexes)
				{
					for (Enumeration keys = indexesCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false) && indexesCache.get(key).isOlderThan(timeout))
						{
							return true;
						}
					}
				}
				else if (type == MetadataType.SpParameters)
				{
					for (Enumeration keys = procedureColumnsCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false) && procedureColumnsCache.get(key).isOlderThan(timeout))
						{
							return true;
						}
					}
				}
				else if (type == MetadataType.PrimaryKeys)
				{
					for (Enumeration keys = primaryKeysCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false) && primaryKeysCache.get(key).isOlderThan(timeout))
						{
							return true;
						}
					}
				}
				else if (type == MetadataType.ImportedForeignKeys)
				{
					for (Enumeration keys = importedKeysCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false) && importedKeysCache.get(key).isOlderThan(timeout))
						{
							return true;
						}
					}
				}
				else if (type == MetadataType.ExportedForeignKeys)
				{
					for (Enumeration keys = exportedKeysCache.keys();keys.hasMoreElements();)
					{
						String key = (String)keys.nextElement();
						if (StringUtil2.startsWith(key, prefix, false) && exportedKeysCache.get(key).isOlderThan(timeout))
						{
							return true;
						}
					}
				}
			}
			return false;
		}
		return store.isExpired(timeout);
	}

	public void invalidate(MetadataType type,String catalogName,String schemaName,String tableName)
	{
		String[] parts = keyParts(type, catalogName, schemaName, tableName);
		Object monitor = getMonitorFor(type, catalogName, schemaName, tableName);
		switch (type)
		{
			case Catalogs:
			case Schemas:
			case Tables:
			case Procedures:
			{
				synchronized (monitor)
				{
					store.invalidate(type, parts[0], parts[1], parts[2]);
					cacheState = new ValueQuad();
				}
			}
			break;
			case Columns:
			{
				String key = buildKey(parts[0], parts[1], parts[2]);
				if (columnsCache.containsKey(key))
				{
					synchronized (monitor)
					{
						if (columnsCache.containsKey(key))
						{
							Hashtable copy = (Hashtable)columnsCache.clone();
							copy.remove(key);
							columnsCache = copy;
						}
					}
				}
			}
			break;
			case Indexes:
			{
				String key = buildKey(parts[0], parts[1], parts[2]);
				if (indexesCache.containsKey(key))
				{
					synchronized (monitor)
					{
						if (indexesCache.containsKey(key))
						{
							Hashtable copy = (Hashtable)indexesCache.clone();
							copy.remove(key);
							indexesCache = copy;
						}
					}
				}
			}
			break;
			case SpParameters:
			{
				String key = buildKey(parts[0], parts[1], parts[2]);
				if (procedureColumnsCache.containsKey(key))
				{
					synchronized (monitor)
					{
						if (procedureColumnsCache.containsKey(key))
						{
							Hashtable copy = (Hashtable)procedureColumnsCache.clone();
							copy.remove(key);
							procedureColumnsCache = copy;
						}
					}
				}
			}
			break;
			case PrimaryKeys:
			{
				String key = buildKey(parts[0], parts[1], parts[2]);
				if (primaryKeysCache.containsKey(key))
				{
					synchronized (monitor)
					{
						if (primaryKeysCache.containsKey(key))
						{
							Hashtable copy = (Hashtable)primaryKeysCache.clone();
							copy.remove(key);
							primaryKeysCache = copy;
						}
					}
				}
			}
			break;
			case ImportedForeignKeys:
			{
				String key = buildKey(parts[0], parts[1], parts[2]);
				if (importedKeysCache.containsKey(key))
				{
					synchronized (monitor)
					{
						if (importedKeysCache.containsKey(key))
						{
							Hashtable copy = (Hashtable)importedKeysCache.clone();
							copy.remove(key);
							importedKeysCache = copy;
						}
					}
				}
			}
			break;
			case ExportedForeignKeys:
			{
				String key = buildKey(parts[0], parts[1], parts[2]);
				if (exportedKeysCache.containsKey(key))
				{
					synchronized (monitor)
					{
						if (exportedKeysCache.containsKey(key))
						{
							Hashtable copy = (Hashtable)exportedKeysCache.clone();
							copy.remove(key);
							exportedKeysCache = copy;
						}
					}
				}
			}
		}
	}

	public void clearStore()
	{
		store.invalidate(MetadataType.Catalogs, null, null, null);
	}

	public Object getLockFor(MetadataType type,String catalogName,String schemaName,String tableName)
	{
		if (type == MetadataType.Root)
		{
			return rootLock;
		}
		String[] parts = keyParts(type, catalogName, schemaName, tableName);
		String key = buildKey(parts[0], parts[1], parts[2]);
		if (!lockMap.containsKey(key))
		{
			synchronized (lockMap)
			{
				if (!lockMap.containsKey(key))
				{
					lockMap.put(key, new Object());
				}
			}
		}
		return lockMap.get(key);
	}

	public Object getMonitorFor(MetadataType type,String catalogName,String schemaName,String tableName)
	{
		return lock;
	}

	public void setTableLevel(MetadataType type,FillState level)
	{
		if (type == MetadataType.Tables)
		{
			cacheState.first = level;
		}
	}

	public void release()
	{
		useCount += 1;
	}

	public void acquire()
	{
		useCount -= 1;
	}

	public int getUseCount()
	{
		return useCount;
	}

	public MetadataCache4 copy()
	{
		MetadataCache4 result = new MetadataCache4(info, timeout);
		result.store = store.copy();
		result.indexesCache = new Hashtable<String, TimedValue>(indexesCache);
		result.columnsCache = new Hashtable<String, TimedValue>(columnsCache);
		result.procedureColumnsCache = new Hashtable<String, TimedValue>(procedureColumnsCache);
		result.primaryKeysCache = new Hashtable<String, TimedValue>(primaryKeysCache);
		result.importedKeysCache = new Hashtable<String, TimedValue>(importedKeysCache);
		result.exportedKeysCache = new Hashtable<String, TimedValue>(exportedKeysCache);
		return result;
	}

	static Map synchronizedCopy(Map source)
	{
		Map result = new LinkedHashMap();
		synchronized (source)
		{
			for (Object item : source.entrySet())
			{
				Map.Entry entry = (Map.Entry)item;
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return Collections.synchronizedMap(result);
	}

	private void putColumns(String key,ColumnInfo2[] columns)
	{
		TimedValue entry = new TimedValue();
		entry.value = columns;
		entry.timestamp = System.currentTimeMillis();
		columnsCache.put(key, entry);
	}

	private void putIndexes(String key,ImmutableCatalogEntry[] indexes)
	{
		TimedValue entry = new TimedValue();
		entry.value = indexes;
		entry.timestamp = System.currentTimeMillis();
		indexesCache.put(key, entry);
	}

	private void putProcedureColumns(String key,ProcedureParamInfo[] columns)
	{
		TimedValue entry = new TimedValue();
		entry.value = columns;
		entry.timestamp = System.currentTimeMillis();
		procedureColumnsCache.put(key, entry);
	}

	private void putPrimaryKeys(String key,PrimaryKeyInfo[] keys)
	{
		TimedValue entry = new TimedValue();
		entry.value = keys;
		entry.timestamp = System.currentTimeMillis();
		primaryKeysCache.put(key, entry);
	}

	private void putForeignKeys(String key,int kind,ForeignKeyInfo[] keys)
	{
		TimedValue entry = new TimedValue();
		entry.value = keys;
		entry.timestamp = System.currentTimeMillis();
		if (kind == 1)
		{
			importedKeysCache.put(key, entry);
		}
		else if (kind == 2)
		{
			exportedKeysCache.put(key, entry);
		}
	}

	private void setCatalogLevel(FillState level)
	{
		if (store.status != FillState.Full)
		{
			store.status = level;
		}
	}

	private void setSchemaLevel(String catalogName,FillState level)
	{
		if (catalogName == null)
		{
			List entries = store.getEntries();
			int index = 0;
			for (index = 0;index < entries.size();index++)
			{
				MetadataCache2 entry = (MetadataCache2)entries.get(index);
				if (entry.state != FillState.Full)
				{
					entry.state = level;
				}
			}
		}
		else
		{
			MetadataCache2 entry = store.getEntry(catalogName);
			if (entry != null)
			{
				if (entry.state != FillState.Full)
				{
					entry.state = level;
				}
			}
		}
	}

	public void setTableLevelFor(String catalogName,String schemaName,String[] tableTypes,FillState level)
	{
		if (catalogName == null)
		{
			List entries = store.getEntries();
			int index = 0;
			for (index = 0;index < entries.size();index++)
			{
				MetadataCache2 entry = (MetadataCache2)entries.get(index);
				entry.updateTables(schemaName, tableTypes, level);
			}
		}
		else
		{
			MetadataCache2 entry = store.getEntry(catalogName);
			if (entry != null)
			{
				entry.updateTables(schemaName, tableTypes, level);
			}
		}
	}

	private void setProcedureLevelFor(String catalogName,String schemaName,FillState level)
	{
		int index = 0;
		if (catalogName == null)
		{
			List entries = store.getEntries();
			for (index = 0;index < entries.size();index++)
			{
				MetadataCache2 entry = (MetadataCache2)entries.get(index);
				entry.updateProcedures(schemaName, level);
			}
		}
		else
		{
			MetadataCache2 entry = store.getEntry(catalogName);
			if (entry != null)
			{
				entry.updateProcedures(schemaName, level);
			}
		}
	}

	private String resolveCatalog(String requested,String actual)
	{
		String result = actual;
		if (StringUtil2.isNullOrEmpty(actual))
		{
			result = requested;
		}
		if (StringUtil2.isNullOrEmpty(result))
		{
			result = catalog;
		}
		return result;
	}

	private String resolveSchema(String requested,String actual)
	{
		String result = actual;
		if (StringUtil2.isNullOrEmpty(actual))
		{
			result = requested;
		}
		if (StringUtil2.isNullOrEmpty(result))
		{
			result = schema;
		}
		return result;
	}

	private String[] keyParts(MetadataType type,String catalogName,String schemaName,String tableName)
	{
		switch (type)
		{
			case Catalogs:
			{
				catalogName = null;
				schemaName = null;
				tableName = null;
			}
			break;
			case Schemas:
			{
				catalogName = (catalogName != null) ? catalogName : catalog;
				schemaName = null;
				tableName = null;
			}
			break;
			case Tables:
			case Procedures:
			{
				catalogName = (catalogName != null) ? catalogName : catalog;
				schemaName = (schemaName != null) ? schemaName : schema;
				tableName = null;
			}
			break;
			default:
			{
				catalogName = (catalogName != null) ? catalogName : catalog;
				schemaName = (schemaName != null) ? schemaName : schema;
			}
			break;
		}
		return new String[]{catalogName, schemaName, tableName};
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
