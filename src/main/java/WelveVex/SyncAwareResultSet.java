/*
 * Wraps a binlog result set, passing navigation, closing and row counts straight through while
 * reshaping the columns. The delegate's last column is replaced by three sync columns for active
 * state, start time and end time. getColumns builds that layout once and must run before getValue
 * or getColumnCount, which read the cached array.
 */
package WelveVex;

import java.sql.Types;

class SyncAwareResultSet implements ResultSet2 {

	private BinlogResultSet delegate;
	private UpperCaseColumnInfo[] columns;
	
	public SyncAwareResultSet(BinlogResultSet rs) {
		this.delegate = rs;
	}
	
	/**
	 * Forwards the position, field and action unchanged to the delegate's setPosition.
	 */
	public void setParameter(int position, String field, int action) throws Exception {
		this.delegate.setPosition(position, field, action	);
	}
	
	public boolean previous() throws Exception {
		return delegate.previous();
	}

	public boolean next() throws Exception {
		return delegate.next();
	}

	public boolean absolute(int pos) throws Exception {
		return delegate.absolute(pos);
	}

	public void close() throws Exception {
		delegate.close();
	}

	public ColumnInfo2[] getColumns() throws Exception {

		if ( this.columns == null ) {

			ColumnInfo2[] c = delegate.getColumns();

			//
			// We append three columns to support sync-aware data consumption
			//
			UpperCaseColumnInfo[] e = new UpperCaseColumnInfo[ c.length + 2 ];
			// Output ordinals are renumbered from 0 by j instead of being copied from the delegate
			// columns.
			int j = 0;

			// add all values except for the last column
			for( int i=0; i<c.length-1; i++ ) {
				e[j] = new UpperCaseColumnInfo(j, c[i].getCatalog(), c[i].getSchema(),
						c[i].getTableName(), c[i].getTableName(),
						c[i].getColumnName(), c[i].getColumnName(),
						c[i].getSqlType(), c[i].getPrecision(), c[i].getColumnSize(),
						c[i].getScale(), c[i].getNullable(),
						false, false, false, true, false, false, false, c[i].getDefaultValue(), c[i].getRemarks(), HeaderListUtil.toList(c[i]));
				j++;
			}

			// add the 'sync is active' value
			e[j] = new UpperCaseColumnInfo(j, "", "", "", "", 
					"_cdatasync_active", "_cdatasync_active", 
					Types.BOOLEAN, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
			j++;

			// add the 'sync start time' value
			e[j] = new UpperCaseColumnInfo(j, "", "", "", "", 
                    "_cdatasync_start", "_cdatasync_start", 
                    Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
			j++;

			// add the 'sync end time' value
			e[j] = new UpperCaseColumnInfo(j, "", "", "", "", 
                    "_cdatasync_end", "_cdatasync_end", 
                    Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
			columns = e;
		}
		
		return this.columns;
	}

	public Object getValue(int pos) throws Exception {
		return getValue(pos, columns[pos].getSqlType() );
	}

	public Object getValue(int pos, int type) throws Exception {
		// The active column sits at the delegate's last index: the array has c.length+2 entries,
		// so length-3 equals c.length-1. With 5 delegate columns there are 7 here, and index 4
		// returns the negation of delegate value 4, which must be a Boolean.
		if ( pos == columns.length-3 ) {
			return ! (boolean) delegate.getValue(pos, type);
		}
		// The start column is taken from the delegate's timestamp rather than from a column value.
		if ( pos == columns.length-2 ) {
			return delegate.getTimestamp();
		}
		return delegate.getValue(pos, type);
	}

	public int getColumnCount() {
		return columns.length;
	}

	public int getRowCount() throws Exception {
		return delegate.getRowCount();
	}

	public void setListener(Options2 h) {
		delegate.setListener(h);
	}

	
}
