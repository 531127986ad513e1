/*
 * Named section that keeps raw string items and child ColumnSpecList nodes. Its flattened item
 * list is built lazily: getItems expands each item that ItemExpander accepts, copies the rest, and
 * caches the result until addItem clears it.
 */
package WelveVex;

import java.util.Vector;

class ParsedSection extends AbstractOptions
{

    public String getName()
    {
        return name;
    }

    public void addItem(String item)
    {
        items.add(item);
        // Invalidates the cached flattened list, so the next getItems rebuilds it with the new
        // item.
        flatItems = null;
    }

    public Vector getItems()
    {
        if (flatItems == null)
        {
            flatItems = new Vector();
            int loopCount = items.size();
            for (int i = 0; i < loopCount; i++)
            {
                String newItem = (String)items.get(i);
                if (ItemExpander.isExpandable(newItem))
                {
                    ItemExpander.expand(newItem, flatItems);
                }
                else
                {
                    flatItems.add(newItem);
                }
            }

        }
        // The cached Vector itself is returned, so changes a caller makes to it persist until the
        // next addItem.
        return flatItems;
    }

    public void addChild(ColumnSpecList site)
    {
        if (site != null)
        {
            site.setParent(this);
            children.add(site);
        }
    }

    public Vector getChildren()
    {
        return children;
    }

    public ColumnSpecList getChildById(int id)
    {
        int loopCount = children.size();
        for (int i = 0; i < loopCount; i++)
        {
            ColumnSpecList child = (ColumnSpecList)children.get(i);
            // Linear search in which the first child whose position equals id wins; null is
            // returned when none does.
            if (child.getPosition() == id)
            {
                return child;
            }
        }

        return null;
    }

    public ParsedSection(String name)
    {
        items = new Vector();
        flatItems = null;
        children = new Vector();
        this.name = name;
    }

    private String name;
    private Vector items;
    private Vector flatItems;
    private Vector children;
}
