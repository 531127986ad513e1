/*
 * Holds a column's name, type, title and comment as plain public strings.
 */
package WelveVex;

class ColumnDefinition2
{
	public String name;
	public String type;
	public String title;
	public String comment;
}
