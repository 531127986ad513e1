/*
 * Holds a public Vector of items, created empty at construction.
 */
package WelveVex;

import java.util.Vector;

class HeaderList
{
	public Vector items;

	public HeaderList()
	{
		items = new Vector ();
	}
}
