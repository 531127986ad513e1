package WelveVex;

import java.util.Vector;

// XmlXPathWriter - Generates partial XML using simple XPath expressions.
public class XmlXPathWriter
{
    // Fields
    private boolean writeHeader = true; // Whether to write the <?xml> header
    /**
     * In row mode, elements named Row are grouped under one root instead of following strict XPath
     * indexes.
     */
    private boolean rowMode = false; // Whether to use "loose" mode
    private Vector rootElements; // Top-level elements
    private XmlNode2 currentNode; // Currently focused node
    /**
     * Reused by each toString call; its contents are replaced every time.
     */
    StringBuilder buffer = new StringBuilder(); // Buffer for building XML

    // Constructors
    public XmlXPathWriter()
    {
        this.rootElements = new Vector(); // Initialize root elements
    }

    // Constructor that adds multiple XPaths with corresponding values
    public XmlXPathWriter(Vector xpaths, Vector values)
    {
        this.rootElements = new Vector(); // Initialize root elements
        // With mismatched sizes nothing is added, leaving an empty writer.
        if(xpaths.size() != values.size()) return; // Ensure counts match
        for(int i=0;i<xpaths.size();i++) // Add each XPath and value
        {
            try
            {
                // Null paths and values become empty strings. A path that fails is skipped while
                // the rest are still added.
                addXPath(StringUtils2.valueOrDefault((String)xpaths.get(i), ""), StringUtils2.valueOrDefault((String)values.get(i), ""));
            }
            catch(Exception e){}
        }
    }

    // addXPath - Adds a sub-tree at the specified XPath.
    public void addXPath(String xpath) throws DatabaseException
    {
        addXPath(xpath, "");
    }

    // addXPath - Adds a sub-tree at the specified XPath with a value.
    public void addXPath(String xpath, String value) throws DatabaseException
    {
        // CDATA is on unless the three-argument form is used.
        addXPath(xpath, value, true);
    }

    // addXPath - Adds a sub-tree at the specified XPath with a value and CDATA option.
    public void addXPath(String xpath, String value, boolean cdata) throws DatabaseException
    {
        try
        {
            // A leading '/' produces an empty first part, which is skipped.
            String[] parts = StringUtils2.split(xpath, false, '/'); // Split XPath into parts
            for (int i = 0; i < parts.length; i++) // Iterate through each part
            {
                String part = parts[i]; // Current part
                if(part.equals("")) continue; // Skip empty parts

                // Get the current element, index and attribute
                String ele = getElementName(part); // Resolve element name
                // Predicates are zero-based: "b" means b[0], and "b[1]" is the second b.
                int ndx = 0; // Default index
                if(part.indexOf('[') > -1) // Check for index in XPath
                {
                    ndx = parsePredicateIndex(part); // Parse index
                }
                // Text after '@' names an attribute. For "soap:Envelope@xmlns:soap", the element
                // is "soap:Envelope" and the attribute is "xmlns:soap".
                String ns = getAttributeName(part); // Resolve attribute name

                // Figure out where the new element will be added, 
                // top-level, or to the current node
                if(currentNode == null) // Handle the top-level node
                {
                    // Counts same-named roots to find the ndx-th one.
                    int totalEle = 0; // Track total found elements
                    for(int ti = 0; ti < rootElements.size(); ti++) // Loop over top-level nodes
                    {
                        XmlNode2 tn = (XmlNode2)rootElements.get(ti); // Get node
                        // In row mode, the first root whose first child is Row is taken, whatever
                        // its name.
                        if(rowMode && tn.getChildren().size() > 0 && tn.getChild(0).getName().equals("Row"))
                        {
                            // Correct for loose RSBXml (row) support
                            currentNode = tn;
                            break;
                        }
                        if(tn.getName().equals(ele)) // Check for matching element
                        {
                            if(ndx == totalEle) // Check for index match
                            {
                                currentNode = tn; // Set current node
                                break;
                            }
                            totalEle++; // Increment total elements found
                        }
                    }

                    // Pads with empty roots so the new one lands at ndx. With one "a" root and
                    // "a[2]", one empty "a" is added and the new "a" becomes the third.
                    while(!rowMode && totalEle < ndx) // Add nodes if necessary in non-row mode
                    {
                        rootElements.add(new XmlNode2(ele, "", "", null, cdata)); // Add a new node
                        totalEle++; // Increment total elements
                    }

                    // An existing root keeps its text; only an attribute can be added to it here.
                    if(currentNode == null) // If no current node found
                    {
                        currentNode = new XmlNode2(ele, value, ns, null, cdata); // Create new node
                        rootElements.add(currentNode); // Add to root elements
                    }
                    else if(!StringUtils2.isNullOrEmpty(ns)) // If an attribute is given
                    {
                        currentNode.addAttribute(ns, value); // Add attribute to current node
                    }
                    else if(rowMode && ndx > 0 && currentNode.getChild(0).getName().equals("Row")) // Handle row mode
                    {
                        XmlNode2 row = new XmlNode2("Row", value, ns, null, cdata); // New row node
                        currentNode.addChild(row); // Add row to current node
                        currentNode = row; // Update current node
                    }
                }
                else
                {
                    // Add to the current node if not root level
                    boolean bFound = false; // Flag for existing node
                    // Starts at -1 so that it ends as the zero-based position of the last match.
                    // The loop stops once it reaches ndx; for children b,b and ndx 0, it stops at
                    // the first b.
                    int totalEle = -1; // Total elements found
                    int n = -1; // Index of found element
                    for(int nc = 0; totalEle < ndx && nc < currentNode.getChildren().size(); nc++) // Loop children
                    {
                        if(currentNode.getChild(nc).getName().equals(ele)) // Check for matching child
                        {
                            bFound = true; // Mark as found
                            totalEle++; // Increment total elements
                            n = nc; // Store index
                        }
                    }

                    if(bFound == false) // If element not found
                    {
                        // Row mode, first Row under this parent. Every root named like the current
                        // node becomes a Row, holding that root's value, under the first root;
                        // only the first root is kept.
                        if(rowMode && rootElements.size() == ndx && ele.equals("Row")) // Check for row mode
                        {
                            for(int x = 0; x < rootElements.size(); x++) // Loop to handle row case
                            {
                                XmlNode2 dev = (XmlNode2)rootElements.get(x); // Get current node
                                if(dev.getName().equals(currentNode.getName())) // Match found
                                {
                                    XmlNode2 devRow = new XmlNode2("Row", dev.getValue()); // New Row node
                                    ((XmlNode2)rootElements.get(0)).addChild(devRow); // Add to children
                                    totalEle++; // Increment total
                                }
                            }
                            rootElements.setSize(1); // Reset root elements
                        }
                        // totalEle is -1 when nothing matched, so ndx empty siblings are added.
                        // For ndx 2, two empty nodes come first and the new node sits at index 2.
                        for(int iei = totalEle; iei < ndx - 1; iei++) // Add missing elements if necessary
                        {
                            XmlNode2 nextNode = new XmlNode2(ele, "", "", null, cdata); // New node
                            currentNode.addChild(nextNode); // Add to current node
                        }

                        // Create the current node
                        XmlNode2 nextNode = new XmlNode2(ele, StringUtils2.isNullOrEmpty(ns) ? value : "", null, null, cdata);
                        // addAttribute is called even when ns is empty, with an empty value.
                        nextNode.addAttribute(ns, !StringUtils2.isNullOrEmpty(ns) ? value : ""); // Add attribute
                        currentNode.addChild(nextNode); // Add to current node
                        currentNode = nextNode; // Update current node
                    }
                    else if(totalEle == ndx) 
                    {
                        // If already added, navigate to the intended node
                        if(i == parts.length - 1) // If at the last part of the XPath
                        {
                            // Adding the same path again overwrites the text or attribute and the
                            // CDATA flag, so "/a/b/f/b" twice keeps only the second value.
                            currentNode = currentNode.getChild(n);
                            if(!StringUtils2.isNullOrEmpty(ns)) // If an attribute is given
                            {
                                currentNode.addAttribute(ns, value); // Add value as attribute
                            }
                            else
                            {
                                currentNode.setValue(value); // Set value for current node
                            }
                            currentNode.setCdata(cdata); // Set CDATA flag
                        }
                        else
                        {
                            // Intermediate parts only move down the tree and leave values alone.
                            currentNode = currentNode.getChild(n); // Navigate to child node
                        }
                    }
                    else if(totalEle >= ndx) // Invalid index scenario
                    {
                        throw new DatabaseException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
                    }
                    else if(rowMode && ele.equals("Row")) // Row mode placement
                    {
                        // Add the 'Row' element in the 'rowMode'
                        XmlNode2 nextNode = new XmlNode2(ele, value, ns, null, cdata); // New "Row" node
                        currentNode.addChild(nextNode); // Add to current node
                        if(i != parts.length - 1)
                        {
                            // Non-terminal XPath...
                            currentNode = nextNode; // Update current node
                        }
                    }
                    else if(rowMode && ndx > 0 && (currentNode.getChild(0).getChildren().size() > 0 && currentNode.getChild(0).getChild(0).getName().equals("Row")))
                    {
                        // n is the last same-named child found, and the new Row goes beneath it.
                        currentNode = currentNode.getChild(n); // Navigate to the child 'Row' node
                        XmlNode2 nextNode = new XmlNode2("Row", value, ns, null, cdata); // New 'Row' node
                        currentNode.addChild(nextNode); // Add to current node
                        currentNode = nextNode; // Update current node
                    }
                    else
                    {
                        // New node in a repeated set - index is unknown by caller
                        for(int iei = totalEle; iei < ndx - 1; iei++) // Add missing elements if necessary
                        {
                            // Pads after the existing matches. With one b (totalEle 0) and ndx 3,
                            // two empty b's are added and the new b is at index 3.
                            XmlNode2 nextNode = new XmlNode2(ele, "", "", null, cdata); // New empty node
                            currentNode.addChild(nextNode); // Add to current node
                        }

                        // New insertion
                        XmlNode2 nextNode = new XmlNode2(ele, value, ns, null, cdata); // New node
                        currentNode.addChild(nextNode); // Add to current node
                        currentNode = nextNode; // Update current node
                    }
                }
            }
            // Each call starts again from the roots; the finally block also resets currentNode
            // when an error occurs.
            currentNode = null; // Clear current node
        }
        catch (DatabaseException ex)
        {
            // Only DatabaseException is wrapped here; other exceptions propagate unchanged.
            throw new CryptoException("Error adding XPath: " + ex.getFullMessage()); // Rethrow with context
        }
        finally
        {
            currentNode = null; // Clear current node
        }
    }

    // Clears the current tree and resets the internal buffer
    public void clear() throws DatabaseException
    {
        // Children are cleared on each root before the list itself is emptied.
        for (int mt = 0; mt < rootElements.size(); mt++) // Loop through root elements
        {
            ((XmlNode2)rootElements.get(mt)).clearChildren(); // Clear children
        }
        rootElements.clear(); // Clear root elements
        currentNode = null; // Reset current node
        buffer.setLength(0); // Clear the buffer
    }

    // Returns the attribute name in the current part.
    private String getAttributeName(String part)
    {
        // Everything after the first '@' is the attribute name.
        int nsndx = part.indexOf('@'); // Find '@' symbol
        if (nsndx == -1) return ""; // No attribute found
        else
            return part.substring(nsndx + 1); // Return attribute name
    }

    // Returns the index found in the current part.
    private int parsePredicateIndex(String part) throws DatabaseException
    {
        // Uses the first '[' and the first ']'. "b[2]" gives 2, and a non-numeric predicate raises
        // a DatabaseException.
        int eleStart = part.indexOf('['); // Find start of index
        int eleEnd = part.indexOf(']'); // Find end of index
        String ndxs = "0"; // Default index
        if (eleStart >= 0 && eleEnd >= 0) // If both found
        {
            ndxs = part.substring(eleStart + 1, eleEnd); // Extract index
        }
        try
        {
            return StringUtils2.parseInt(ndxs); // Return integer index
        }
        catch (Exception e)
        {
            throw new DatabaseException("RSBXmlWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + part); // Handle error
        }
    }

    // Returns the element name found in the current part.
    private String getElementName(String part)
    {
        // Name is the text before '[' if present, otherwise before '@'. "b[1]@id" gives "b".
        int eleStart = part.indexOf('['); // Find start of index
        if(eleStart >= 0) // If found
            return part.substring(0, eleStart); // Return element name
        else
        {
            int atndx = part.indexOf('@'); // Find '@' symbol
            if(atndx >= 0) return part.substring(0, part.indexOf('@')); // Return name before '@'
            else return part; // Return part if no other info found
        }
    }

    // Set whether to write the start xml tag
    public void setWriteHeader(boolean b)
    {
        this.writeHeader = b; // Set write header flag
    }

    // Set whether to output in "loose" (rowMode) or "strict" (!rowMode) mode
    public void setRowMode(boolean b)
    {
        this.rowMode = b; // Set row mode flag
    }

    // Return the final XML document string
    @Override
    public String toString()
    {
        // Rebuilt on every call, so repeated calls return the same text while the tree is
        // unchanged.
        buffer.setLength(0); // Clear buffer
        // The header is written with no trailing newline.
        if (writeHeader) buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); // Add XML header

        for (int i = 0; i < rootElements.size(); i++) // Loop through root elements
        {
            ((XmlNode2)rootElements.get(i)).writeTo("", buffer); // Write each element
        }

        return buffer.toString(); // Return the accumulated string
    }

    // Demo method for testing
    public static void runDemo(String[] args)
    {
        try
        {
            XmlXPathWriter x = new XmlXPathWriter();

            String soap = "http://schemas.xmlsoap.org/soap/envelope/";
            x.addXPath("/soap:Envelope@xmlns:soap", soap);
            x.addXPath("/soap:Envelope@xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            x.addXPath("/soap:Envelope@xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

            x.addXPath("/soap:Envelope/soap:Header");
            String ns = "https://adwords.google.com/api/adwords/cm/v201109_1";
            x.addXPath("/soap:Envelope/soap:Header/RequestHeader@xmlns", ns);
            x.addXPath("/soap:Envelope/soap:Header/RequestHeader/authToken@xmlns", ns);
            x.addXPath("/soap:Envelope/soap:Header/RequestHeader/authToken", "******");
						
            x.addXPath("/a/b/c");
            x.addXPath("/a/b/d", "TestD");
            x.addXPath("/a/b/e", "TestE");
            x.addXPath("/a/b/f/a", "TestFA");
            x.addXPath("/a/b/f/b", "TestFB");
            // Same path again: this replaces TestFB rather than adding a second b.
            x.addXPath("/a/b/f/b", "TestFC");
            x.addXPath("/a/b/f/b[1]", "TestFC");
            x.addXPath("/a/b/f[1]/a", "TestFA");
            x.addXPath("/a/b/f[1]/b", "TestFB");
            x.addXPath("/a/b/f[1]/b", "TestFC");
            x.addXPath("/a/b/f[1]/b[1]", "TestFC");
            x.addXPath("/a/b/f[1]/b[2]", "TestFC");
            x.addXPath("/a/b/f/b", "TestFZ");
            x.addXPath("/a/b/g", "TestG");

            System.out.println(x.toString());

        }
        catch (DatabaseException ex)
        {
            System.out.println(ex.getFullMessage()); // Handle exception
        }
    }
}
