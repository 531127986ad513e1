/*
 * Set of rows on a SortedRowMap, where contains is a key lookup. fillFromResult turns each result
 * row into a NodeList2 of DecimalValue cells, typed by column and using the context's RSB time
 * flag, and adds it only if it is absent.
 */
package WelveVex;

class RowCollection extends SortedRowMap
{
	public RowCollection(final EvalContext evalContext) {
		super(-99, evalContext);
	}

	@Override
	public boolean contains(final RowValue rowValue) {
		return this.containsKey(rowValue);
	}

	public void fillFromResult(final ResultSet2 resultSet, final EvalContext evalContext) throws Exception {
		final ColumnInfo2[] columns = resultSet.getColumns();
		while (resultSet.next()) {
			final Cursor list = new NodeList2();
			for (int i = 0; i < columns.length; ++i) {
				list.addNode(new DecimalValue(resultSet.getValue(i), columns[i].getType(), evalContext.isUseRsbTime()));
			}
			this.addIfAbsent(list);
		}
	}
}
