/*
 * Adapts the generic database driver to the Kafka provider. Once the base connection is open it
 * adds ALTER to the schema capabilities. It rewrites an add-column ALTER into a CREATE TABLE
 * statement built from the table's current columns plus the new ones. In transfer mode 1 it clears
 * four alteration flags on a copy of the settings before delegating. Each override hands the final
 * work to the superclass.
 */
package WelveVex;

public class ApacheKafkaDriver extends CDataDatabase
{
	public static final String	DRIVER_CLASS		= "cdata.jdbc.apachekafka.ApacheKafkaDriver";
	public static final String	CONNECTION_CLASS	= "cdata.jdbc.apachekafka.ApacheKafkaConnection"; 

	public ApacheKafkaDriver(ConfigSource cfg)
	{
		super(cfg);
	}

	@Override
	public String getProviderName()
	{
		return "ApacheKafka";
	}

	@Override
	protected void openConnectionInternal(boolean autoCreateDb) throws Exception
	{
		super.openConnectionInternal(autoCreateDb);
		// Runs after the base connection opens because it reads the schema object through
		// getSchema.
		addAlterSupport();
	}

	/**
	 * Null or empty input gives false; otherwise any id containing "kafka" in any case matches,
	 * e.g. "org.KAFKA.Sink".
	 */
	public static boolean splitList(String connectorId)
	{
		return (!StringHelper.isNullOrEmpty(connectorId)) && ((StringHelper.containsIgnoreCase(connectorId, "kafka")) || (StringHelper.containsIgnoreCase(connectorId, "cdata.jdbc.apachekafka.ApacheKafkaDriver")));
	}

	private void addAlterSupport()
	{
		// Grows extraArgs by one slot and puts "ALTER" last, e.g. ["A","B"] becomes
		// ["A","B","ALTER"]; an empty array becomes ["ALTER"].
		this.capabilities = this.getSchema();
		String[] extra = this.capabilities.extraArgs;
		String[] newList = new String[extra.length + 1];
		System.arraycopy(extra, 0, newList, 0, extra.length);
		newList[(newList.length - 1)] = "ALTER";
		this.capabilities.extraArgs = newList;
		this.capabilities.supportsAlter = true;
	}

	@Override
	public String buildSql(StatementNode set) throws Exception
	{
		// Only an ALTER whose definition adds columns is rewritten; every other statement goes
		// straight to the base builder.
		if (((set instanceof AlterTableNode)) && ((((AlterTableNode)set).getDefinition() instanceof AddColumnOperation)))
		{
			AddColumnOperation ao = (AddColumnOperation)((AlterTableNode)set).getDefinition();
			TableReference parent = set.getParent();
			ColumnInfo2[] columns = getColumns2(parent.getCatalog(), parent.getSchema(), parent.getTable());
			CreateTableStatement mock = new CreateTableStatement(null);
			mock.setTable(parent);
			CloneableArrayList<ColumnInfo2> mockColumns = new CloneableArrayList<ColumnInfo2>();
			// the generated Offset, Timestamp and Partition columns are left out
			for (ColumnInfo2 column : columns)
			{
				if ((!StringHelper.equalsIgnoreCase(column.getName(), "Offset")) && (!StringHelper.equalsIgnoreCase(column.getName(), "Timestamp")) && (!StringHelper.equalsIgnoreCase(column.getName(), "Partition")))
					mockColumns.add(TableUtil.toColumnInfo(column));
			}
			for (ColumnInfo2 column : ao.getArguments()) {
				mockColumns.add(column);
			}
			mock.setColumns(mockColumns);

			return super.buildSql(mock);
		}

		return super.buildSql(set);
	}

	@Override
	public ResultAccumulator execute2(ResultSet2 cx, TableReference parent, TableTransferSettings metadata) throws Exception
	{
		// Works on a copy so the caller's settings keep their flags.
		TableTransferSettings nmetadata = metadata.copy();

		if (nmetadata.hasModeFlag(1))
		{
			// Clears bits 8, 0x20, 4 and 0x10 and leaves the rest, e.g. flags 0x3F become 0x03.
			nmetadata.flags &= ~8;
			nmetadata.flags &= ~0x20;

			nmetadata.flags &= ~4;
			nmetadata.flags &= ~0x10;

			writeLog(2, "[" + getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ", "The column data type/size/drop/name alteration are disabled.", new String[0]);
		}
		return super.execute2(cx, parent, nmetadata);
	}
}
