package WelveVex;

/**
 * One line of an IniSection: a key and its value (type 0), a comment (type 1) or a blank line
 * (type 2). Comments and blank lines keep their text in value; a key without a separator has a
 * null value.
 */
class IniEntry
{
	public int type = 0;
	public String name = null;
	public String value = null;
}
