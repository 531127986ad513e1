package WelveVex;

/**
 * A named value of an updategram row: a column read from a before/after block, or a statement
 * parameter built from one. type is the type name given on the column element, empty when none.
 */
class SyncParameter
{
	public String name;
	public String value;
	public String type;

	public SyncParameter(String name, String value, String type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
	}
}
