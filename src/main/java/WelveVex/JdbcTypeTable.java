/*
 * Maps a column index and a JDBC type to a ValueCast through a flattened two-dimensional array.
 * Each column owns STRIDE slots and columnIndex picks the slot, so an entry sits at ix*20+slot.
 * Example: column 2 with INTEGER uses 2*20+11=51.
 */
package WelveVex;

import java.sql.Types;

class JdbcTypeTable
{
	private static int STRIDE = 20;
	private ValueCast[] table;

	public JdbcTypeTable(int nColumns)
	{
		// Each column reserves 20 slots.
		table = new ValueCast[nColumns * STRIDE];
	}

	public ValueCast get(int ix, int sqlType)
	{
		return table[ix * STRIDE + columnIndex(sqlType)];
	}

	public void set(int ix, int sqlType, ValueCast encoder)
	{
		table[ix * STRIDE + columnIndex(sqlType)] = encoder;
	}

	private int columnIndex(int sqlType)
	{
		switch (sqlType)
		{
			// This returns 19, the last slot within STRIDE.
			case -99:
				return 19;
			case Types.TINYINT:
				return 9;
			case Types.BIGINT:
				return 12;
			case Types.LONGVARBINARY:
				return 2;
			case Types.VARBINARY:
				return 1;
			case Types.BINARY:
				return 0;
			case Types.NUMERIC:
				return 17;
			case Types.DECIMAL:
				return 7;
			case Types.INTEGER:
				return 11;
			case Types.SMALLINT:
				return 10;
			case Types.FLOAT:
				return 13;
			case Types.DOUBLE:
				return 8;
			case Types.VARCHAR:
				return 14;
			case Types.BOOLEAN:
				return 4;
			case Types.DATE:
				return 5;
			case Types.TIME:
				return 15;
			case Types.TIMESTAMP:
				return 6;
			case Types.JAVA_OBJECT:
				return 16;
			case Types.BLOB:
				return 3;
			case 66647:
				return 18;
		}
		// Unlisted types fall to slot 0, the same slot as BINARY, so they share one entry per
		// column.
		return 0;
	}
}
