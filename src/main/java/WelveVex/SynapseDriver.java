package WelveVex;

/// <summary>
///  Factory for Azure Synapse connections
/// </summary>
public class SynapseDriver extends CDataDatabase {
	/// <summary>
	/// The actual driver class
	/// </summary>
	public final static String DRIVER_CLASS = "cdata.jdbc.azuresynapse.AzureSynapseDriver";

	/// <summary>
	/// The actual connection class
	/// </summary>
	public final static String CONNECTION_CLASS = "cdata.jdbc.azuresynapse.AzureSynapseConnection";

	/// <summary>
	/// Constructor
	/// </summary>
	/// <param name="props">Connection options</param>
	public SynapseDriver(ConnectionProperties props) {
		super(props);
	}

	/// <summary>
    /// Execute a statement
    /// </summary>
    /// <param name="for_executor">Statement being executed</param>
    /// <param name="for_target_table">Target table</param>
    /// <param name="settings">Internal controls</param>
    /// <returns>Response</returns>
	@Override
    public ResultAccumulator execute2(ResultSet2 for_executor,
			TableReference for_target_table, TableTransferSettings settings) throws Exception {
		// Counts BLOB columns in the statement being executed. A null column array counts as zero.
		int blob_columns = 0;
		ColumnInfo2[] columns = for_executor.getColumns();
		if (columns != null)
			for (ColumnInfo2 column : columns)
				if (column.isBlob())
					++blob_columns;

		// More than one BLOB column switches an unset insert mode to 1
		if ((blob_columns > 1) && (settings.insertMode == 0))
			settings.insertMode = 1;

		// The insert mode may already have been changed above. The settings object passed in is
		// modified, not copied.
		return super.execute2(for_executor, for_target_table, settings);
	}

	/// <summary>
	/// Gets the name of the provider.
	/// </summary>
	/// <returns>The name of the provider.</returns>
	@Override
	public String getProviderName() {
		return "CDATASynapse";
	}

	/// <summary>
	/// Create SQL generator
	/// </summary>
	/// <returns>Built SQL generator</returns>
	@Override
	protected QualifierStrippingDataAccess createQueryBuilder() {
		return new OncePerRunFilter(this, true, true);
	}

	/// <summary>
	/// Tells whether or not the specified type name is one recognized by this
	/// provider.
	/// </summary>
	/// <param name="typeName">
	/// Type name in question.
	/// </param>
	/// <returns>
	/// <c>true</c> if the type name is supported, otherwise <c>false</c>.
	/// </returns>
	public static boolean splitList(String typeName) {
		// True when the type name contains "synapse" or the driver class name, ignoring case. Null
		// or empty names give false.
		return !StringUtils2.isNullOrEmpty(typeName) && ((StringUtils2.containsIgnoreCase(typeName, "synapse"))
				|| (StringUtils2.containsIgnoreCase(typeName, DRIVER_CLASS)));
	}
}
