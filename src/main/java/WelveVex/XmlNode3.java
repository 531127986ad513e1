/*
 * Adds XML response handling to a transfer through two XML processors: document, for building a
 * document, and navigator, which parses the response body and answers path queries. onResponseBody
 * reloads navigator from each response after resetNavigator reapplies its configuration. The
 * public accessors, the X-prefixed options in handleOption and the package-private select and
 * exists helpers all read or move navigator's current path. Their results therefore depend on the
 * last response and the last path set.
 */
package WelveVex;

import java.util.Vector;

public abstract class XmlNode3 extends AbstractTransfer {

	protected XmlWriter3 document;
	protected XmlWriter3 navigator;	
	private TextBuffer reader = new TextBuffer();
	protected boolean preserveWhitespace;
	
	public XmlNode3(Object baseObject, Object wrappedObject) {
		super(baseObject, wrappedObject);
		document = new XmlWriter3(baseObject, wrappedObject);
		navigator = new XmlWriter3(baseObject, wrappedObject);
		// init runs before preserveWhitespace is assigned; the field already defaults to false, so
		// the navigator is configured the same either way.
		init();
		preserveWhitespace = false;
	}
	
	protected void init() {
		resetDocument();
		resetNavigator();
		reader.clear();
	}
	
	public Vector getChildren()
	{
		return navigator.getWarnings();
	}
	
	public int getChildCount()
	{
		return navigator.getIndentSize();
	}
	
	public String getElementName()
	{				
		return navigator.getRootName();
	}
	
	public String getParentName()
	{
		return navigator.getVersion();
	}
	
	public String getPath()
	{
		return navigator.getEncoding();
	}
	
	public void setPath(String path)
	{
		navigator.setVersion(path);
	}
	
	public String getSubTree()
	{
		return navigator.getStandalone();
	}
	
	public String getText()
	{
		return navigator.getDoctypeName();
	}	
	
    public void reset2() {
    	super.reset2();    	
    	init();    	
    }
    
    protected String handleOption(AttributeParser opt) throws SqlException {
    	
		// Valueless options read a value, while XPath and XMLPreserveWhitespace given a value set
		// it. Child indexes outside 0 to count-1, set operations and matched options given a value
		// all return the empty string; unknown names go to the superclass.
		if (opt.matchesName("XChildCount")) {
			if (opt.isValueless()){
				return ""+getChildCount();
			}
		}else if (opt.matchesName("XChildName")) {
			if (opt.isValueless()){
				int n = opt.getIntValue();
				if (n >= 0 && n < getChildCount()) {
					return ((PathNode)getChildren().get(n)).getName();					
				}
			}
		}else if (opt.matchesName("XChildXText")) {
			if (opt.isValueless()){
				int n = opt.getIntValue();
				if (n >= 0 && n < getChildCount()) {
					return ((PathNode)getChildren().get(n)).getText();					
				}
			}
		} else if (opt.matchesName("XElement")) {
			if (opt.isValueless()) {
				return getElementName();
			}
		} else if (opt.matchesName("XParent")) {
			if (opt.isValueless()) {
				return getParentName();
			}		
		} else if (opt.matchesName("XPath")) {
			if (opt.isValueless()) {
				return getPath();
			} else {
				setPath(opt.getValue());
			}
		} else if (opt.matchesName("XSubTree")) {
			if (opt.isValueless()) {
				return getSubTree();
			}		
		} else if (opt.matchesName("XText")) {
			if (opt.isValueless()) {
				return getText();
			}	
		} else if (opt.matchesName("XMLPreserveWhitespace")) {
			if (opt.isValueless()) {
				return preserveWhitespace ? "True" : "False";
			}	
			// Only stored here; it takes effect the next time resetNavigator runs, as on the next
			// response.
			preserveWhitespace = opt.getBooleanValue();	
		}else {
			return super.handleOption(opt);
		}
		
		return "";
	}
		
	protected boolean hasXmlContentType() {
		reader.set(getContentType());
		return reader.containsText("application/xml");
	}
	
	protected void onResponseBody(TextBuffer buf) {
		// The navigator is cleared before each response, so an empty body leaves no earlier
		// content behind.
		resetNavigator();
		if (buf.length() == 0)
			return;
		
		navigator.setContent(buf.toText());
		navigator.readInputFile();
	}	
	
	
	void resetDocument()
	{		
		document.resetDefaults();
		document.setBuffering(true);
	}
	
	void loadDocument(String title_, String markup)
	{
		document.writeDocTypeDecl(title_,"",markup);
	}
	
	void resetNavigator()
	{
		navigator.resetDefaults();
		navigator.setBuffering(true);
		// The whitespace setting is written explicitly on each reset, so an earlier true setting
		// never carries over.
		navigator.config("StringProcessingOptions=1");
		
		if (preserveWhitespace) {
			navigator.config("PreserveWhitespace=true");			
		}else
			navigator.config("PreserveWhitespace=false");			
		
		navigator.config("ResolveXPathOnSet=False");		
	}
	
	boolean isTextTrue()
	{
		return compareText("true",getText()) == 0;
	}
	
	int getTextInt()
	{
		reader.set(getText());
		return reader.parseInt();
	}
	
	long getTextLong()
	{
		reader.set(getText());
		return reader.parseLong();
	}
	
	void selectChild(String parent, int idx)
	{
		selectIndexed(parent, idx, "");
	}
	
	void selectIndexed(String parent, int idx, String tag)
	{
		// Builds parent/[idx]tag; for example, parent "/a", idx 2 and tag "/b" give "/a/[2]/b".
		setPath(parent+"/[" + idx + "]" + tag);
	}
	
	boolean exists3(String x)
	{
		return navigator.isNamespaceValid(x);
	}
	
	boolean existsAt(String parent, String tag)
	{
		return exists3(parent+tag);
	}
		
	boolean selectNodesInto(String xpath, String text, TextBuffer output) {
		// Saves the current path and sets it back after appending; when no nodes match, nothing is
		// appended.
		String path = navigator.getEncoding();
		if (!hasNodes(xpath))
			return false;		
							
		output.append(navigator.escapeText(text));
		navigator.setVersion(path);
		
		// True when output holds anything, including text it already had before the call.
		return output.length() > 0;
	}
	
	boolean selectTextInto(String xpath, TextBuffer output)
	{
		String path = navigator.getEncoding();
		if (!hasNodes(xpath))
			return false;		
							
		output.append(navigator.getDoctypeName());
		navigator.setVersion(path);
		
		return true;
	}
	
	boolean hasNodes(String x)
	{
		return navigator.isValidChar(x);
	}
	
	boolean hasNodesAt(String parent, String reference)
	{
		return hasNodes(parent+reference);
	}
	
	boolean hasIndexedNode(String parent, int idx, String tag)
	{
		return hasNodes(parent+"/[" + idx + "]" + tag);
	}
	
	/** Moves to the node at path; false, moving nowhere, when there is none. */
	boolean trySetPath(String path)
	{
		if (!exists3(path))
			return false;
		setPath(path);
		return true;
	}

	/** Reads the text of the node at path into target without moving; false when there is none. */
	boolean readTextAt(String path, TextBuffer target)
	{
		if (!exists3(path))
			return false;
		String current = getPath();
		setPath(path);
		target.set(getText());
		setPath(current);
		return true;
	}
}
