/*
 * Stack of XML namespace scopes that only materialises a scope when a namespace is added to it.
 * depth counts pushes not yet backed by a list. The first add after them appends null placeholders
 * for all but the last push and a new list for the last, so later pops stay aligned. find searches
 * from the innermost scope outward.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class ScopeStack
{
	private List<List<XmlNamespace>> scopes;
	private List<XmlNamespace> current;
	private int depth;

	public List<XmlNamespace> getCurrent()
	{
		return current;
	}

	public ScopeStack()
	{
		scopes = new ArrayList();
		current = null;
		depth = 0;
	}

	public void reset()
	{
		scopes.clear();

		current = null;
		depth = 0;
	}

	public void add(XmlNamespace ns)
	{
		if (current == null)
		{
			if (depth > 0)
			{
				// After push, push, add(ns), scopes hold [null, [ns]], and two pops remove both
				// entries.
				for (int i = 0; i < depth - 1; i++)
					scopes.add(null);

				depth = 0;
			}

			current = new ArrayList();
			scopes.add(current);
		}

		current.add(ns);
	}

	public void push()
	{
		current = null;
		depth++;
	}

	public void pop()
	{
		boolean skip = false;
		if (depth > 0)
		{
			depth--;
			// A pop that matches a push with no namespaces only reduces depth; when depth reaches
			// zero, the current list is restored without removing it.
			if (depth != 0)
				return;

			skip = true;
		}

		int i = scopes.size();
		if (skip == false && i > 0)
			scopes.remove(--i);

		current = i > 0 ? scopes.get(i - 1) : null;
	}

	public XmlNamespace find( String prefix )
	{
		// A null prefix is looked up as the empty prefix.
		if ( prefix == null)
			prefix = "";

		for (int i = scopes.size() - 1; i >= 0; i--)
		{
			List list = scopes.get(i);
			if (list == null)
				continue;
			for (int j = 0; j < list.size(); j++)
			{
				XmlNamespace ns = (XmlNamespace)list.get(j);
				if ( prefix.equals( ns.getPrefix() ) )
					return ns;
			}
		}
		return null;
	}
}
