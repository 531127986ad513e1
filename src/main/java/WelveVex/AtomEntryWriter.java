package WelveVex;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * AtomEntryWriter writes the records to an Atom feed item.
 */
class AtomEntryWriter 
    extends RssItemWriter
{
    public AtomEntryWriter()
    {
        // add the names of the category and link elements
        prefixes.add("atom:category");
        prefixes.add("atom:link");
    }
    
    /**
     * The tagName is the RSS element tagName this this class wants to write. 
     * @return
     */
    @Override
    protected String getItemTag()
    {
        return "entry";
    }
    
    @Override
    protected String getItemName()
    {
        return "atom";
    }
    
    /**
     * Writes the title, content, category and link elements to the feed.
     */
    @Override
    protected void writeExtra(OutputStreamWriter out) 
    throws DatabaseException, IOException
    {
        // get the table containing all attributes
        MetadataTable atoms = getContext().getRoot();
        String desc = atoms.getRaw("atom:content");
        String title = atoms.getRaw("atom:title");
        // Content falls back to rss:description, then to the element's own text. Title falls back
        // to rss:title, then to a fixed placeholder.
        if (desc == null || desc.equals("")) 
        {
            desc = atoms.getRaw("rss:description");
        }
        if ((desc == null || desc.equals(""))) 
        {
            desc = itemBuffer.toString();
        }
        if (title == null || title.equals(""))
        {
            title = atoms.getRaw("rss:title");
        }
        if(title == null || title.equals("")) {
            title = "Untitled Item";
        }
        // create a string to hold the record for output later.
        StringBuffer output = new StringBuffer();
        writeItem(output, "title", title);
        writeItem(output, "content", desc);
        // write the categories
        appendElements(atoms, 
                output, 
                "atom:category", 
                new String [] { "label", "scheme", "term" });
        // write the links
        appendElements(atoms, 
                output, 
                "atom:link", 
                new String [] { "href", "rel", "type", "title=" });
        out.write(output.toString());
    }
    
    /**
     * Writes every indexed occurrence of the element, or the single unindexed one,
     * with the given attributes.
     */
    private void appendElements(
            MetadataTable atoms, 
            StringBuffer output, 
            String element, 
            String [] attributes)
    throws DatabaseException
    {
        // declare an integer to identify the number of elements available.
        int index = atoms.getIndex(element);
        // if there are more than one elements indexed then find everyone of them.
        if (index > 1) 
        {
            for (int i = 1; i <= index; i++) 
            {
                appendElement(atoms, output, element, attributes, i);
            }
        }
        else 
        {
            // set index to zero so we can retrieve the correct name.
            appendElement(atoms, output, element, attributes, 0);
        }
    }
    
    /**
     * This method writes one element and its attributes to the StringBuffer
     */
    private void appendElement(
            MetadataTable atoms, 
            StringBuffer output, 
            String element, 
            String [] attributes, 
            int index)
    throws DatabaseException
    {
        // create a string to hold the name and value of 
        // the current atom element and it's attributes.
        String name = element.substring(5);
        String value = null;
        if(index > 0) 
            value = atoms.getRaw(element + "#" + index);
        else 
            value = atoms.getRaw(element);
        // add the elements name to the output string.
        int start = output.length();
        boolean found = value != null;
        output.append("<" + name);
        // loop through the attributes of the current element
        for (int prop = 0; prop < attributes.length; prop++) 
        {
            // check for the current attribute on the current element
            String property = null;
            if(index > 0) 
                property = atoms.getRaw(element + "@" + attributes[prop] + "#" + index);
            else 
                property = atoms.getRaw(element + "@" + attributes[prop]);
            // add the current attribute to the output string
            if (property != null && !property.equals("")) 
            {
                output.append(" " + attributes[prop] + "=\"" + escapeXml(property) + "\" ");
                found = true;
            }
        }
        if (!found)
        {
            output.setLength(start);
            return;
        }
        // close the element start tag.
        output.append(">");
        // add the value of the element
        if (value != null)
            output.append(escapeXml(value));
        // add this element's close tag
        output.append("</" + name  + ">");
    }
}
