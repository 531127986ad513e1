/*
 * Holds six text filters plus a row limit and an offset, and tests a column, name and value
 * against three of those filters. The TextBuffer fields are created once and reused, so reset only
 * clears them. Getters and setters pass straight through to the buffers, and matches reads only
 * the catalog, name and value buffers.
 */
package WelveVex;

public class ColumnFilter implements Cloneable
{
	private TextBuffer nameFilter;
	private TextBuffer valueFilter;
	private int rowLimit;
	private TextBuffer typeFilter;
	private TextBuffer catalogFilter;
	private TextBuffer schemaFilter;
	private TextBuffer remarksFilter;
	private int offset;

	/**
	 * The buffers must exist before reset runs, because reset calls clear on every one of them.
	 */
	public ColumnFilter()
	{
		nameFilter = new TextBuffer();
		valueFilter = new TextBuffer();
		typeFilter = new TextBuffer();
		catalogFilter = new TextBuffer();
		schemaFilter = new TextBuffer();
		remarksFilter = new TextBuffer();

		reset();
	}

	public void reset()
	{
		rowLimit = 0;
		offset = 0;

		nameFilter.clear();
		valueFilter.clear();
		typeFilter.clear();
		catalogFilter.clear();
		schemaFilter.clear();
		remarksFilter.clear();
	}

	/**
	 * An empty filter accepts anything, so with only the name filter set the result is
	 * nameFilter.matches(name) alone; the column argument is tested against the catalog filter.
	 */
	boolean matches(String column, String name, String value)
	{
		return
			(catalogFilter.length() == 0 || catalogFilter.matches(column)) &&
			(nameFilter.length() == 0 || nameFilter.matches(name)) &&
			(valueFilter.length() == 0 || valueFilter.matches(value));
	}

	public String getNameFilter()
	{
		return (nameFilter.getValue());
	}

	public void setNameFilter(String value)
	{
		nameFilter.setValue(value);
	}

	public String getValueFilter()
	{
		return (valueFilter.getValue());
	}

	public void setValueFilter(String value)
	{
		valueFilter.setValue(value);
	}

	public int getRowLimit()
	{
		return rowLimit;
	}

	public void setRowLimit(int value)
	{
		rowLimit = value;
	}

	public String getTypeFilter()
	{
		return typeFilter.getValue();
	}

	public void setTypeFilter(String value)
	{
		typeFilter.setValue(value);
	}

	public String getCatalogFilter()
	{
		return catalogFilter.getValue();
	}

	public void setCatalogFilter(String value)
	{
		catalogFilter.setValue(value);
	}

	public String getSchemaFilter()
	{
		return schemaFilter.getValue();
	}

	public void setSchemaFilter(String value)
	{
		schemaFilter.setValue(value);
	}

	public String getRemarksFilter()
	{
		return remarksFilter.getValue();
	}

	public void setRemarksFilter(String value)
	{
		remarksFilter.setValue(value);
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int value)
	{
		offset = value;
	}

	/**
	 * super.clone copies field references, so a clone shares its six TextBuffer objects with the
	 * original, and a setter on either changes both; the two ints are copied by value.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
