package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Renders an item of a feed as Atom XML for AtomFeedWriter: each attribute becomes one element per
 * value, named after the attribute. The rss: attributes take the Atom names (rss:description is
 * the feed's subtitle or the entry's summary, rss:link a link with an href, any other rss:x the
 * element x); attributes without a prefix go under the anonymous "x" prefix. A feed item renders
 * its elements bare; any other item is wrapped in an entry element.
 */
class XmlNodeWriter
{
	static final String ANONYMOUS_URI = "http://www.feedhub.example/ns?RsbOps/v2/anonymous/";

	/** Declares, on the element itself, a prefix that the prefix table does not hold. */
	public boolean includeDeclarations = false;
	/** Writes the attributes that have no prefix. */
	public boolean includeDefault = true;

	private Hashtable prefixes;
	private boolean isFeed;
	private Appender item;

	public XmlNodeWriter(Hashtable prefixes, boolean isFeed, Appender item)
	{
		this.prefixes = prefixes;
		this.isFeed = isFeed;
		this.item = item;
	}

	public String render()
	{
		StringBuffer b = new StringBuffer();
		if (!isFeed)
		{
			b.append("<entry>");
		}
		if (item != null)
		{
			Vector names = item.getFieldNames((String) null, false);
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String) names.elementAt(i);
				// name#x attributes describe the attribute name and are not elements of their own.
				if (name.indexOf('#') != -1)
				{
					continue;
				}
				Vector values = item.getValues(name, false);
				for (int j = 0; j < values.size(); j++)
				{
					Object value = values.elementAt(j);
					writeElement(b, name, value == null ? "" : value.toString());
				}
			}
		}
		if (!isFeed)
		{
			b.append("</entry>");
		}
		return b.toString();
	}

	private void writeElement(StringBuffer b, String name, String value)
	{
		int ix = name.indexOf(':');
		String prefix = (ix == -1) ? null : name.substring(0, ix);
		String local = (ix == -1) ? name : name.substring(ix + 1);
		if (prefix == null)
		{
			if (!includeDefault)
			{
				return;
			}
			prefix = "x";
		}
		if (prefix.equals("rss"))
		{
			if (local.equals("link"))
			{
				b.append("<link href=\"").append(Utils.escapeXml(value)).append("\"/>");
				return;
			}
			if (local.equals("description"))
			{
				local = isFeed ? "subtitle" : "summary";
			}
			b.append("<").append(local).append(">").append(Utils.escapeXml(value)).append("</").append(local).append(">");
			return;
		}
		String tag = prefix + ":" + local;
		b.append("<").append(tag);
		if (includeDeclarations && prefixes.get(prefix) == null)
		{
			String uri = item.getNamespaceUri(prefix);
			b.append(" xmlns:").append(prefix).append("=\"").append(Utils.escapeXml(uri == null ? ANONYMOUS_URI : uri)).append("\"");
		}
		b.append(">").append(Utils.escapeXml(value)).append("</").append(tag).append(">");
	}
}
