/*
 * Turns RSS or Atom feed text into per-item name/value records. Text fed through parseText or
 * parseBytes goes to a shared XmlParser3 that calls back into this handler. The first channel,
 * feed or entry start element fixes the feed kind. When an item element closes, its subtree is
 * flattened into the consumer's current item Appender, handed to consumer.handleItem, and then the
 * Appender is cleared. Elements directly under the container go to consumer.currentData() instead.
 * Parse errors, a BreakException and the maxItems limit stop further processing; the errors are
 * left in errorCode and errorMessage for the caller to read.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RssFeedHandler implements XmlParserListener
{
	private static final int atomKind = 2;
	private static final int rssKind = 1;
	/**
	 * Maps an element URI to its last CDATA text; filled by onSpecialSection and cleared after
	 * each item.
	 */
	private Hashtable cdataValues = new Hashtable();
	/**
	 * Closed elements whose parent URI equals this are treated as feed-level data rather than item
	 * content.
	 */
	private String containerName;
	/**
	 * Supplies the Appenders and receives each item; the no-argument constructor leaves it null.
	 */
	private ScriptExecutionContext consumer;
	private boolean aborted = false;
	private String errorCode = null;
	private String errorMessage = null;
	/**
	 * Used only for top-level element names that have no namespace prefix; becomes "atom:" for
	 * Atom feeds.
	 */
	public String prefix = "rss:";
	/**
	 * -1 until the first channel, feed or entry element fixes the kind; after that onStartElement
	 * leaves it alone.
	 */
	private int feedKind = -1;
	private String itemName;
	private long itemCount = 0;
	/**
	 * -1 means no limit; itemCount counts items already dispatched to the consumer.
	 */
	private long maxItems = -1;
	public boolean enabled = true;
	private NamespaceEntry buffer = new NamespaceEntry();
	private XmlParser3 parser;
	
	RssFeedHandler()
	{
		consumer = null;
		parser = new XmlParser3(this, this);
		// DOM building is on because onEndElement reads the closed element's children and text
		// from parser.rootNode.
		parser.setBuildDom(true);
	}
	
	RssFeedHandler(ScriptExecutionContext consumer)
	{
		this.consumer = consumer;
		parser = new XmlParser3(this, this);
		parser.setBuildDom(true);
	}
	
	public void parseBytes(byte[] rawFeed)
	{
		try
		{
			// Once the limit is reached, an error is recorded or processing was aborted, further
			// chunks are ignored; for example, with maxItems 5 and itemCount 5 the method returns
			// at once.
			if (((maxItems != -1) && (itemCount >= maxItems)) || (errorCode != null) || aborted) return;
			String text = ByteStrings.newString(rawFeed);
			parser.writeString(text);
		}
		catch (SqlException2 ex)
		{
			// Parse failures are stored rather than thrown; callers learn of them through
			// getErrorCode and getErrorMessage.
			errorCode = "rsb:parse";
			errorMessage = "Could not parse the incoming feed, error on line :" + parser.lineNumber + " Error: " + SqlException2.messageOf(ex);
		}
	}
	
	public void parseText(String feed)
	{
		try
		{
			if (((maxItems != -1) && (itemCount >= maxItems)) || (errorCode != null) || aborted) return;
			parser.writeString(feed);
		}
		catch (SqlException2 ex)
		{
			errorCode = "rsb:parse";
			errorMessage = "Could not parse the incoming feed, error on line :" + parser.lineNumber + " Error: " + SqlException2.messageOf(ex);
		}
	}
	
	public void processChildren(Appender appender, TreeNode parent)
	{
		Vector childList = parent.getChildren();
		
		for (int i = 0; i < childList.size(); i++)
		{
			TreeNode child = (TreeNode) childList.elementAt(i);
			// Each direct child starts with an empty parent path, so it gets a top-level name.
			processElement("", appender, child);
		}
	}
	
	public void parseFeed(Appender appender, String feed) throws DatabaseException
	{
		try
		{
			// A separate local parser with no listener is used, so no callbacks run and the
			// streaming parser's state is untouched.
			XmlParser3 parser = new XmlParser3(null, new Object());
			parser.setBuildDom(true);
			parser.writeString(feed);
			TreeNode entry = parser.findNode("/");
			
			// A document whose root is a lone entry switches to Atom naming; any other root keeps
			// the current kind and prefix.
			if (entry.getName().equals("entry"))
			{
				feedKind = atomKind;
				itemName = "entry";
				containerName = "";
				prefix = "atom:";
			}
			
			processChildren(appender, entry);
		}
		catch (Exception ex)
		{
			// Every failure, whatever its type, becomes this one DatabaseException, and the
			// original message is dropped.
			throw new DatabaseException("rsb:feed_parser", "Examplesoft feed parser could not parse an item in the feed.");
		}
	}
	
	private void processElement(String parent, Appender appender, TreeNode node)
	{
		try
		{
			boolean isLeaf = true;
			String nameToWrite = "";
			boolean processAttributes = true;
			boolean processChildren = true;
			String epsilon = "";
			int pos = node.getName().indexOf(':');
			
			// Top-level names get the prefix when unqualified; with getUri() "title" in an RSS
			// feed this gives "rss:title". A qualified name such as "dc:creator" is kept, and its
			// prefix "dc" is declared with the node's label.
			if (parent.equals(""))
			{
				if (pos == -1)
				{
					nameToWrite = prefix + node.getUri();
				}
				else
				{
					nameToWrite = node.getName();
					appender.declareNamespace(nameToWrite.substring(0, pos), node.getLabel());
				}
			}
			else
			{
				// A nested element appends its URI to the parent path; the parent path already
				// ends in "_", as in "rss:image_url".
				nameToWrite = parent + node.getUri();
			}
			
			String value = node.value.toString();
			String setting = (cdataValues.get(node.getUri()) == null ? "" : (String) cdataValues.get(node.getUri()));
			
			String newParent = nameToWrite + "_";
			
			// In Atom, the content_properties element writes no value or attributes, and its
			// children restart with an empty parent path, so they get top-level names.
			if ((feedKind == atomKind) && nameToWrite.equals("atom:content_properties"))
			{
				isLeaf = false;
				processAttributes = false;
				newParent = "";
			}
			
			// This first pass only decides the flags, so one matching attribute suppresses the
			// writing of all attributes no matter where it appears.
			for (int i = 0; i < node.filters.size(); i++)
			{
				XmlAttribute2 filter = (XmlAttribute2) node.filters.get(i);
				String name = filter.getName();
				String val = filter.value;
				
				// Atom content of type application/xml is treated as a container: no own value and
				// no attributes, while its children are still written under "atom:content_".
				if ((feedKind == atomKind) && nameToWrite.equals("atom:content") && name.equals("type") && val.equals("application/xml"))
				{
					isLeaf = false;
					processAttributes = false;
				}
				else
				{
					// An Atom element carrying an attribute named null with value true (any case)
					// writes neither value nor attributes; its children are still processed.
					if ((feedKind == atomKind) && name.equalsIgnoreCase("null") && val.equalsIgnoreCase("true"))
					{
						isLeaf = false;
						processAttributes = false;
					}
				}
			}
			
			for (int i = 0; processAttributes && i < node.filters.size(); i++)
			{
				XmlAttribute2 filter = (XmlAttribute2) node.filters.get(i);
				String name = filter.getName();
				String val = filter.value;
				
				// An attribute becomes a value named element@attribute, for example
				// "rss:enclosure@url"; a null name or value is skipped.
				if ((name != null) && (val != null))
					appender.setValue(nameToWrite + "@" + name, val);}
			
			Vector children = node.getChildren();
			
			if ((children.size() > 0) && processChildren)
			{
				for (int i = 0; i < children.size(); i++)
				{
					TreeNode child = (TreeNode) children.elementAt(i);
					processElement(newParent, appender, child);
				}
			}
			
			if (isLeaf)
			{
				// The element's own text is written after its children have been processed.
				appender.setAttribute(nameToWrite, value);
			}
		}
		catch (DatabaseException ex)
		{
		}
	}
	
	@Override
	public void onText(String ignore)
	{
	}
	
	@Override
	public void onComment(String ignore)
	{
	}
	
	@Override
	public void onEndElement(String prefix1, String prefix2, String name, boolean anonymous)
	{
		// parser.rootNode is treated as the element that has just ended.
		TreeNode t = parser.rootNode;
		Appender appender = consumer.currentItem();
		String s3 = t.getUri();
		String s4 = t.getLabel();
		// The atom namespace is declared on every end element, before the item check.
		appender.declareNamespace("atom", "http://www.w3.org/2005/Atom/");
		
		if (s3.equals(itemName))
		{
			// The limit and error checks are repeated here because one chunk of text can close
			// several items.
			if ((maxItems != -1) && (itemCount >= maxItems)) return;
			if ((errorCode != null) || aborted) return;
			itemCount++;
			Vector children = t.getChildren();
			
			for (int i = 0; i < children.size(); i++)
			{
				TreeNode child = (TreeNode) children.elementAt(i);
				processElement("", appender, child);
			}
			
			// CDATA captured while this item was open is discarded so it cannot leak into the next
			// item.
			cdataValues.clear();
			
			try
			{
				consumer.handleItem(appender);
			}
			catch (BreakException ex)
			{
				// A break stops all later items without recording an error.
				aborted = true;
			}
			catch (DatabaseException ex)
			{
				// A consumer failure is recorded, and the guards then skip every later item and
				// chunk.
				errorCode = ex.getSqlState();
				errorMessage = ex.getMessage();
			}
			
			try
			{
				// The Appender is emptied for the next item; a RuntimeException from this is
				// ignored.
				appender.removeValues("*");
			}
			catch (RuntimeException ex)
			{
			}
		}
		else
		{
			// Error code and message elements in the operations namespace carry errors reported by
			// the feed itself; setting errorCode this way also stops later items.
			if (s3.equalsIgnoreCase("ecode") && s4.equalsIgnoreCase("http://www.rssbus.com/ns?RsbOps/v2/"))
				errorCode = t.value.toString();
			else if (s3.equalsIgnoreCase("emessage") && s4.equalsIgnoreCase("http://www.rssbus.com/ns?RsbOps/v2/"))
				errorMessage = t.value.toString();
			else if ((t.getParent() != null) && t.getParent().getUri().equals(containerName))
			{
				// Container-level elements go to the consumer's data Appender, not to the item
				// Appender.
				Appender appender2 = consumer.currentData();
				
				// This test uses the qualified name, while the container test above compares URIs.
				if (t.getName().equals("info"))
					processInfo(appender2, t);
				else
					processElement("", appender2, t);
			}
		}
	}
	
	private void processInfo(Appender appender2, TreeNode t)
	{
		// Each attribute of the info element is added under "info:operation@" plus its name.
		for (int i = 0; i < t.filters.size(); i++)
		{
			XmlAttribute2 filter = (XmlAttribute2) t.filters.get(i);
			String name = filter.getName();
			appender2.addValue("info:operation@" + name, filter.value);
		}
		
		Vector children = t.getChildren();
		
		for (int j = 0; j < children.size(); j++)
		{
			TreeNode t2 = (TreeNode) children.elementAt(j);
			
			// Only input, output and attr children are expanded, each into five fixed attributes.
			// For <input name="x"/> this gives info:input@name "x", info:input@xs:type "string",
			// info:input@key "false", and empty description and default.
			if (t2.getUri().equals("input") || t2.getUri().equals("output") || t2.getUri().equals("attr"))
			{
				Hashtable table = new Hashtable();
				String parent = "info:" + t2.getUri();
				collectAttribute("name", t2.filters, "", table, parent);
				collectAttribute("description", t2.filters, "", table, parent);
				collectAttribute("default", t2.filters, "", table, parent);
				collectAttribute("xs:type", t2.filters, "string", table, parent);
				collectAttribute("key", t2.filters, "false", table, parent);
				Enumeration keys = table.keys();
				
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					// Hashtable enumeration order is unspecified, so the five values may reach
					// putValue in any order.
					appender2.putValue(key, (String) table.get(key));
				}
			}
		}
	}
	
	private void collectAttribute(String attrName, Vector attributes, String defaultValue, Hashtable out, String prefix)
	{
		// i lives outside the loop so the check below can tell whether the break was taken; only
		// the first matching attribute is used.
		int i = 0;
		
		for (i = 0; i < attributes.size(); i++)
		{
			XmlAttribute2 filter = (XmlAttribute2) attributes.elementAt(i);
			
			if (filter.getName().equals(attrName))
			{
				out.put(prefix + "@" + attrName, filter.getValue());
				break;}
		}
		
		// attribute not present: fall back to the default value
		if (i >= attributes.size())
		{
			out.put(prefix + "@" + attrName, defaultValue);}
	}
	
	@Override
	public void onEndPrefixMapping(String ignore)
	{
	}
	
	@Override
	public void onError(int errorKind, String err)
	{
	}
	
	@Override
	public void onEntityReference(String procName, String[] argList)
	{
	}
	
	@Override
	public void onIgnorableWhitespace(String ignore)
	{
	}
	
	@Override
	public void onDeclaration(String ignore)
	{
	}
	
	@Override
	public void onProcessingInstruction(String ignore)
	{
	}
	
	@Override
	public void onSpecialSection(String name, String value)
	{
		if (name.equals("CDATA"))
			cdataValues.put(parser.rootNode.getUri(), value);
	}
	
	@Override
	public void onStartElement(String ignore, String name, String ignore2, boolean ignore3)
	{
		// Only the first channel, feed or entry element decides the kind; later start elements
		// change nothing.
		if (feedKind != -1) return;
		
		if (name.equals("channel"))
		{
			feedKind = rssKind;
			itemName = "item";
			containerName = "channel";
		}
		else if (name.equals("feed"))
		{
			feedKind = atomKind;
			itemName = "entry";
			containerName = "feed";
			prefix = "atom:";
		}
		else if (name.equals("entry"))
		{
			feedKind = atomKind;
			itemName = "entry";
			// An empty container name sets up a lone entry document, which has no enclosing feed
			// element.
			containerName = "";
			prefix = "atom:";
		}
	}
	
	@Override
	public void onStartPrefixMapping(String ignore, String ignore2)
	{
	}
	
	public String getErrorCode()
	{
		return errorCode;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public void setMaxItems(long max)
	{
		// With 0, the first guard is already true, so no text is parsed and no item is dispatched.
		this.maxItems = max;
	}
}
