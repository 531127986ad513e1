/*
 * Names the columns of a data-type table and builds an in-memory result set from column
 * definitions and rows of values. buildTypeInfoResult makes one column per TypeInfo, in array
 * order, and adds each row as given, so every row's values must follow the same order as the
 * definitions.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Contains information of the data types in a provider.
 */
public class DataTypeInfo {
	public static final String sysDataTypesTable = "sys_datatypes";
	public static final String typeNameColumn = "TypeName";
	public static final String providerDbTypeColumn = "ProviderDbType";
	public static final String columnSizeColumn = "ColumnSize";
	public static final String createFormatColumn = "CreateFormat";
	public static final String createParametersColumn = "CreateParameters";
	public static final String dataTypeColumn = "DataType";
	public static final String isAutoIncrementableColumn = "IsAutoIncrementable";
	public static final String isBestMatchColumn = "IsBestMatch";
	public static final String isCaseSensitiveColumn = "IsCaseSensitive";
	public static final String isConcurrencyTypeColumn = "IsConcurrencyType";
	public static final String isFixedLengthColumn = "IsFixedLength";
	public static final String isFixedPrecisionScaleColumn = "IsFixedPrecisionScale";
	public static final String isLiteralSupportedColumn = "IsLiteralSupported";
	public static final String isLongColumn = "IsLong";
	public static final String isNullableColumn = "IsNullable";
	public static final String isSearchableColumn = "IsSearchable";
	public static final String isSearchableWithLikeColumn = "IsSearchableWithLike";
	public static final String isUnsignedColumn = "IsUnsigned";
	public static final String literalPrefixColumn = "LiteralPrefix";
	public static final String literalSuffixColumn = "LiteralSuffix";
	public static final String maximumScaleColumn = "MaximumScale";
	public static final String minimumScaleColumn = "MinimumScale";

	public static final String lengthAttribute = "length";
	public static final String maxLengthAttribute = "max length";
	public static final String precisionAttribute = "precision";
	public static final String scaleAttribute = "scale";

	/**
	 * Ten definitions, each named after one of the column constants above; passed to
	 * buildTypeInfoResult, their order becomes the column order of the result.
	 */
	public static final TypeInfo[] columnDefinitions = {
			new TypeInfo("TypeName", 0xff, 12),
			new TypeInfo("ProviderDbType", 0xff, 4),
			new TypeInfo("ColumnSize", 0xff, 4), new TypeInfo("CreateFormat", 0xff, 12),
			new TypeInfo("CreateParameters", 0xff, 12),
			new TypeInfo("DataType", 0xff, 12),
			new TypeInfo("IsFixedLength", 0xff, 16),
			new TypeInfo("IsFixedPrecisionScale", 0xff, 16), new TypeInfo("MaximumScale", 0xff, 4),
			new TypeInfo("MinimumScale", 0xff, 4)
	};

	public static ResultSet2 buildTypeInfoResult(TypeInfo[] sysDatatypes, Vector valueRows) {
		// A null sysDatatypes throws NullPointerException here.
		UpperCaseColumnInfo[] columnList = new UpperCaseColumnInfo[sysDatatypes.length];
		for (int nIndex = 0; nIndex < sysDatatypes.length; nIndex++) {
			// Each column carries the pair SystemDataType and the type name that
			// RealDbDataAccess.getTypeName gives for the definition's data type.
			List extendedProps = new ArrayList();
			extendedProps.add("SystemDataType");
			extendedProps.add(RealDbDataAccess.getTypeName(sysDatatypes[nIndex].dataType));

			// The definition's name fills both name arguments; the remaining arguments are the
			// same for every column.
			columnList[nIndex] = new UpperCaseColumnInfo(-1, "", "", "", "", sysDatatypes[nIndex].name,
					sysDatatypes[nIndex].name, sysDatatypes[nIndex].dataType, 0, 2000, 0, 0, false, false, false, true, true, false,
					false, null, null, extendedProps);
		}

		InMemoryResult memResult = new InMemoryResult(columnList);

		Iterator i = valueRows.iterator();
		while (i.hasNext()) {
			// Each element of valueRows must be a Vector, or the cast throws ClassCastException;
			// its elements are added unchanged as one row. An empty valueRows yields a result with
			// columns and no rows.
			Vector rowEntries = (Vector) i.next();
			memResult.addRow(rowEntries.toArray());
		}

		return memResult;
	}
}
