/*
 * Copies every row of a result set into a table through one parameterized INSERT, and can create
 * the table first. execute2 builds the statement from the result's columns and prepares it once on
 * the source. Each row's values are then bound as @p1..@pN and the statement runs once per row.
 */
package WelveVex;

public class BatchExecutor implements ExpressionEvaluator
{
	public BatchExecutor(ConnectionContext4 source)
	{
		this.source = source;
	}
	
	public ResultAccumulator execute2(ResultSet2 rs, TableReference oCInfo, TableTransferSettings oDelete) throws Exception
	{
		ResultAccumulator acc = new ResultAccumulator();
		
		// The table is dropped and recreated only when both the mode flag and the state flag are
		// set.
		if(oDelete.hasModeFlag(1) && oDelete.hasStateFlag(1))
		{
			TableBuilder.prepareTable((BaseDatabase) source, oCInfo);
			TableBuilder.createTable((BaseDatabase) source, oCInfo, rs.getColumns(), null, null, oDelete);
		}
		
		DataMetadata qs = new DataMetadata(ParsedStatement.parse(buildQuery(oCInfo, rs.getColumns())), 1);
		CdcReader reader = source.prepareQuery(qs);
		source.setValue(reader);
		
		int count = 0;
		
		ParamList params = new ParamList();
		
		while(rs.next())
		{
			for(int i = 0; i < rs.getColumns().length; i++)
			{
				params.add(new ColumnValue("@p"+(i+1), rs.getValue(i)));
			}
			
			try
			{
				source.executeStatement(reader, params, 0);
			}
			catch(Exception e)
			{
				// A failing row does not stop the loop, and only the latest error is kept. count
				// still includes the failed rows.
				acc.error = e;
			}
			
			count++;
			params.clear();
		}
		
		acc.count = count;
		
		return acc;
	}
	
	private String buildQuery(TableReference info, ColumnInfo2[] columns) throws Exception
	{
		CloneableArrayList entries = new CloneableArrayList<>();
		
		for(int i = 0; i < columns.length; i++)
		{
			// Columns are bound by position: column i gets the placeholder @p(i+1), which matches
			// the names execute2 binds.
			entries.add(new ParameterExpression(columns[i].getName(), new ValueExpression("@p"+(i+1))));
		}
		
		InsertStatement2 node = new InsertStatement2(null);
		node.setTable(info);
		node.setColumns(entries);
		
		return DialectBase.createDefault().formatStatement(node);
	}
	
	ConnectionContext4 source;
}
