package WelveVex;

import java.sql.Types;

/**
 * The type a value is converted to, as a column or a function result describes it: the
 * java.sql.Types code with its size, precision and scale. The type is also found as dataType and
 * typeCode, and the scale as decimalDigits and options, under the names their readers use.
 */
public class ConversionInfo
{
	public static final ConversionInfo BOOLEAN = new ConversionInfo(Types.BOOLEAN, 1, 1, 0);

	public final int type;
	public final int dataType;
	public final int typeCode;
	public final int columnSize;
	public final int displaySize;
	public final int precision;
	public final int scale;
	public final int decimalDigits;
	public final int options;
	public final int radix;

	public ConversionInfo(int type, int columnSize, int precision, int scale)
	{
		this.type = type;
		this.dataType = type;
		this.typeCode = type;
		this.columnSize = columnSize;
		this.displaySize = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.decimalDigits = scale;
		this.options = scale;
		this.radix = ColumnInfo2.isNumeric(type) ? 10 : 0;
	}

	@Override
	public String toString()
	{
		return type + "(" + columnSize + "," + precision + "," + scale + ")";
	}
}
