/*
 * Turns a row that describes a column into one integer. DataType, DisplaySize and NumericPrecision
 * are found by name, and each keeps its default when absent. prepare builds an INTEGER description
 * once and caches it.
 */
package WelveVex;

import java.sql.Types;

//-----------------------------------------------------------------------------------
// ColumnPrecisionResolver
//-----------------------------------------------------------------------------------
/**
 * Resolves a column's precision: the numeric precision for numeric types,
 * otherwise the display size.
 */
class ColumnPrecisionResolver extends StreamHandlerAdapter {

	/** The cached type. */
	private ConversionInfo cachedType;
	
	@Override
	public Object execute(EvaluationContext ds, ResultSet2 rs) throws Exception {
		// With no DataType column, the VARCHAR default sends the switch to the displaySize branch.
		int lobType = Types.VARCHAR;
		int displaySize = 2000;
		int numericPrecision = 0;
		
		QueryStats rsmi = new QueryStats(rs.getColumns());
		int idx = rsmi.indexOfColumn("DataType", null);
		if(idx > -1) {
			lobType = (Integer)rs.getValue(idx, Types.INTEGER);
		}
		
		idx = rsmi.indexOfColumn("DisplaySize", null);
		if(idx > -1) {
			// Text that does not parse gives -1, which makes execute return null.
			displaySize = StringUtils2.parseInt((String)rs.getValue(idx, Types.VARCHAR), -1);
		}
		
		idx = rsmi.indexOfColumn("NumericPrecision", null);
		if(idx > -1) {
			numericPrecision = StringUtils2.parseInt((String)rs.getValue(idx, Types.VARCHAR), -1);
		}
		
		// Example: DECIMAL with NumericPrecision "18" returns 18. DATE with DisplaySize "10"
		// returns 10, as do unlisted types.
		if(displaySize > -1) {
			switch(lobType) {
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				return numericPrecision;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
				return displaySize;
			}
			
			return displaySize;
		}
		
		return null;
	}
	
	
	@Override
	public ConversionInfo prepare(EvaluationContext ds) throws Exception {

		if (cachedType == null) {
			int sqlType = Types.INTEGER;

			// arr holds scale, precision and display size at indexes 0, 1 and 2.
			int[] arr = JavaTypeMapper.mapTypes(ds.getSettings(), sqlType, null, null, null, false);
			
			int scale = arr[0];
			int precision = arr[1];
			int display = arr[2];

			cachedType = new ConversionInfo(sqlType, scale, precision, display);
		}

		return cachedType;
	}
}
