/*
 * Holds property metadata as a collection of writable rows built from one flat string array, with
 * columnNames giving the layout of each row. Each property can be read by position or by key
 * through paired getters that return the raw string of one column. Rows sort by Category and then
 * by Name, and each row's Name is what nameOf returns. Out-of-range indexes and unknown keys raise
 * DatabaseException with property-specific messages.
 */
package WelveVex;

import java.util.ArrayList;

public class PropertyMetadataList extends ColumnCollection {

	/**
	 * The order here is the order of values inside each row of the data array passed to load.
	 */
	public static String[] columnNames = new String[] { "Name", "ShortDescription", "Type", "Values", "Default",
			"Category", "Required", "Value", "IsSessionProperty", "Sensitivity", "PropertyName", "Ordinal",
			"CatOrdinal", "Hierarchy", "alias", "display", "placeholder", "usercredential" };

	public PropertyMetadataList(String[] data) {
		this(data, columnNames);
	}

	protected PropertyMetadataList(String[] data, String[] columnNames) {
		// Starts from an empty table array and then a new item list, which load fills.
		super(new MetadataTable[0]);
		this.items = new ArrayList();
		load(data, columnNames);
	}

	// data holds the rows one after another, each with one value per column name
	public void load(String[] data, String[] columnNames) {
		// A null or empty array on either side leaves the collection empty without error.
		if ((columnNames == null) || (data == null) || (columnNames.length == 0) || (data.length == 0)) {
			return;
		}
		// Integer division drops a trailing partial row: 37 values with 18 columns give 2 rows and
		// the last value is not read.
		int rows = data.length / columnNames.length;

		for (int i = 0; i < rows; i++) {
			Metadata model =  new Metadata();
			Row newRow = new Row(model);
			newRow.setWritable(true);
			MetadataTable row = newRow;
			for (int j = 0; j < columnNames.length; j++) {
				try {
					// Cell (i, j) comes from data[i * columns + j]; with 18 columns, row 1 column
					// 2 reads data[20]. If setRaw throws, that one cell is left unset and loading
					// continues.
					row.setRaw(columnNames[j], data[(i * columnNames.length + j)]);
				} catch (DatabaseException ex) {
				}
			}
			// Rows are appended in input order, so index getters follow the order of the data
			// array.
			this.items.add(row);
		}
	}

	/**
	 * Each At getter looks a row up by position with getItem, and each ByKey getter uses
	 * getByName; both return the raw string of one named column.
	 */
	public String getNameAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("Name");
	}

	public String getNameByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("Name");
	}

	public String getShortDescriptionAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("ShortDescription");
	}

	public String getShortDescriptionByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("ShortDescription");
	}

	public String getTypeAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("Type");
	}

	public String getTypeByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("Type");
	}

	public String getValuesAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("Values");
	}

	public String getValuesByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("Values");
	}

	public String getDefaultAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("Default");
	}

	public String getDefaultByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("Default");
	}

	public String getCategoryAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("Category");
	}

	public String getCategoryByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("Category");
	}

	public String getRequiredAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("Required");
	}

	public String getRequiredByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("Required");
	}

	public String getValueAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("Value");
	}

	public String getValueByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("Value");
	}

	public String getSessionPropertyAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("IsSessionProperty");
	}

	public String getSessionPropertyByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("IsSessionProperty");
	}

	public String getPropertyNameAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("PropertyName");
	}

	public String getPropertyNameByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("PropertyName");
	}

	public String getCatOrdinalAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("CatOrdinal");
	}

	public String getCatOrdinalByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("CatOrdinal");
	}

	public String getAliasAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("alias");
	}

	public String getAliasByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("alias");
	}

	public String getDisplayAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("display");
	}

	public String getDisplayByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("display");
	}

	public String getPlaceholderAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("placeholder");
	}

	public String getPlaceholderByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("placeholder");
	}

	public String getUserCredentialAt(int index) throws DatabaseException {
		return ((MetadataTable) getItem(index)).getRaw("usercredential");
	}

	public String getUserCredentialByKey(String key) throws DatabaseException {
		return ((MetadataTable) getByName(key)).getRaw("usercredential");
	}

	/**
	 * A null row compares as equal. Category is compared first with String.compareTo, which is
	 * case-sensitive, and Name only breaks ties, so (A, x) sorts before (A, y). If a read throws,
	 * the last difference computed so far is returned.
	 */
	public int compareProperties(MetadataTable row1, MetadataTable row2) {
		if ((row1 == null) || (row2 == null)) {
			return 0;
		}
		String[] columnNames = { "Category", "Name" };
		int differs = 0;
		try {
			for (int i = 0; i < columnNames.length; i++) {
				differs = row1.getRaw(columnNames[i]).compareTo(row2.getRaw(columnNames[i]));
				if (differs != 0) {
					break;
				}
			}
		} catch (DatabaseException ex) {
		}
		return differs;
	}

	/**
	 * Gives an empty string if Name cannot be read.
	 */
	protected String safeName(MetadataTable o) {
		try {
			return o.getRaw("Name");
		} catch (DatabaseException ex) {
		}
		return "";
	}

	@Override
	protected void throwIndexOutOfRange(int index) throws DatabaseException {
		throw new DatabaseException("SqlException", Messages3.format("Invalid porperty index [{0}].", Integer.valueOf(index)));
	}

	@Override
	protected void throwKeyNotFound(String key) throws DatabaseException {
		throw new DatabaseException("SqlException", Messages3.format("Invalid property name '{0}'.",  new Object[]{key}));
	}

	/**
	 * The row's Name, or an empty string when it can't be read, is the name given for each item.
	 */
	@Override
	protected String nameOf(Object value) {
		return safeName((MetadataTable) value);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareProperties((MetadataTable) o1, (MetadataTable) o2);
	}
}
