/*
 * Holds one node of a JSON tree (a name, a raw string value, a type code from 0 to 5 and a vector
 * of children) and serializes the tree into a StringBuilder. Every constructor funnels into the
 * four-argument one, which checks name and type through the setters before attaching children.
 * appendTo recurses depth-first and picks brackets from the type, the raw value and whether the
 * first child is named "Row", so "Row" elements act as array or object wrappers rather than as
 * keys.
 */
package WelveVex;

import java.util.Vector;

public class JsonElement
{

	public static int TYPE_STRING = 0;
	public static int TYPE_NUMBER = 1;
	public static int TYPE_BOOLEAN = 2;
	public static int TYPE_NULL = 3;
	public static int TYPE_OBJECT = 4;
	public static int TYPE_ARRAY = 5;

	private String name;
	private String value;
	private int type;
	private Vector children;

	public JsonElement() throws DatabaseException{
		this(null,null,TYPE_NULL,null);
	}

	public JsonElement(String name) throws DatabaseException
	{
		this(name,null,TYPE_NULL,null);
	}

	public JsonElement(String name, String value) throws DatabaseException
	{
		this(name,value,TYPE_NULL,null);
	}

	public JsonElement(String name, String value,int type) throws DatabaseException
	{
		this(name,value, type, null);
	}

	public JsonElement(String name,  int type, Vector children) throws DatabaseException
	{
		this(name,null, type, children);
	}

	/**
	 * setName runs while children is still null, so a null or empty name is accepted here and
	 * stored as "". The name rule for children is checked below, and only when a non-empty
	 * children vector is passed in.
	 */
	public JsonElement(String name, String value, int type, Vector children) throws DatabaseException
	{

		//Set the element name.
		setName(name);
		//Set the element value.
		setValue(value);
		//Set the element type.
		setType(type);
		//Set the element children.
		if(children == null)
		{
			this.children = new Vector();
		}
		else
		{
			if(StringUtils2.isNullOrEmpty(name) && children.size() > 0)
			{
				throw new DatabaseException("JsonElement Error","You must specify an element name.");
			}
			this.children = children;
		}

	}

	public String getName(){
		return name;
	}

	public void setName(String name)
    throws DatabaseException
  {
    // After construction children is never null, so from then on a null or empty name always
    // throws; only the constructor can leave the name blank.
    if (children != null && StringUtils2.isNullOrEmpty(name))
    {
      throw new DatabaseException("JsonElement Error", "You must specify an element name.");
    }

    if (StringUtils2.isNullOrEmpty(name))
    {
      this.name = "";
    }
    else
    {
      this.name = name;
    }
  }

	public String getValue(){
		return value;
	}

	/**
     * Gets formatted value.
     */
	public String getFormattedValue()
	{
		String val;
		// A non-empty TYPE_STRING value is quoted and escaped through quote. An empty string of
		// TYPE_STRING or TYPE_NULL becomes two quote characters. Anything else is returned raw,
		// e.g. TYPE_NUMBER with value "12" gives 12.
		if(type == TYPE_STRING && !StringUtils2.isNullOrEmpty(value))
		{
			val = StringUtils2.quote(value);
		}
		else if((type == TYPE_STRING || type == TYPE_NULL) && "".equals(value))
		{
			val = "\"\"";
		}
		else
		{
			val = value;
		}

		return val;
	}

	public void setValue(String value){
		this.value = value;
	}

	public int getType(){
		return type;
	}

	public void setType(int type) throws DatabaseException
	{
		// Only 0 to 5, the range of the TYPE_ constants, is accepted; on a throw the field keeps
		// its old value.
		if(type < 0 || type > 5)
		{
			throw new DatabaseException("JsonElement Error","Invalid JsonElement type.");
		}
		this.type = type;

	}

	public Vector getChildren(){
		return children;
	}

	public JsonElement getChild(int index)
	{
		return (JsonElement)children.get(index);
	}

	public void addChild(JsonElement child) throws DatabaseException
	{
		if(StringUtils2.isNullOrEmpty(name))
		{
			throw new DatabaseException("JsonElement Error","You must specify an element name when adding children.");
		}
		getChildren().add(child);
	}

	public void removeChild(int child) throws DatabaseException
	{
		getChildren().remove(child);
	}

	public void clearChildren() throws DatabaseException
	{
		getChildren().clear();
	}

	public void appendTo(String padding, StringBuilder output, boolean isMultiLine)
	{
		// This is a 0/1 flag for having any children, not a count.
		int kidCount = ((getChildren().size() > 0)?1:0);
		String newLine = ((isMultiLine)?"\r\n":"");

		//Prepend carriage new line if needed.
		if(output.length() > 0)
		{
			// In multi-line mode every element after the first starts on a new line.
			output.append(newLine);
		}

		// A nameless leaf is written as a bare value, e.g. an array item, with quotes added only
		// for TYPE_STRING; non-empty strings are escaped through quote.
		if(kidCount == 0 && StringUtils2.isNullOrEmpty(getName()))
		{

			output.append(padding);

			if(getType() == TYPE_STRING && !StringUtils2.isNullOrEmpty(getValue()))
			{
				output.append(StringUtils2.quote(getValue()));
				return;
			}

			if(getType() == TYPE_STRING)
			{
				output.append("\"");
			}

			output.append(getValue());

			if(getType() == TYPE_STRING)
			{
				output.append("\"");
			}

			return;

		}

		if(getName().equals("Row"))
		{

			if(kidCount != 0 && getChild(0).getName().equals("Row"))
			{
				output.append(padding).append("[");
			}
			else if(getType() == TYPE_OBJECT)
			{
				output.append(padding).append("{");
			}
			else if(isMultiLine)
			{
				// A "Row" that is neither an array wrapper nor an object adds no brackets. In
				// multi-line mode it outdents by two spaces and trims the last two characters of
				// output, which are the CRLF appended above when output was non-empty, so its
				// children continue at the enclosing level.
				padding = padding.substring(2);
				output.setLength(output.length() - 2);
			}

		}
		else
		{

			// A key is written only when something already precedes this element, so the first
			// element written into an empty builder is an unnamed root. A name equal to
			// EMPTY_MARKER yields an empty key.
			if(output.length() > 0)
			{
				output.append(padding).append("\"");

				if(!getName().equals(JsonNode2.EMPTY_MARKER))
				{
					output.append(getName());
				}

				output.append("\":");

				if(isMultiLine)
				{
					output.append(" ");
				}

			}

			// "[" opens an array that has no raw value, or a non-object whose first child is a
			// "Row". An object whose raw value already begins with '{' gets no extra brace.
			if((getType() == TYPE_ARRAY && StringUtils2.isNullOrEmpty(value)) || (getType() != TYPE_OBJECT && kidCount != 0 && getChild(0).getName().equals("Row")))
			{
				output.append("[");
			}
			else if((getType() == TYPE_OBJECT && (StringUtils2.isNullOrEmpty(getValue()) || getValue().indexOf('{') != 0)) || (kidCount != 0))
			{
				output.append("{");
			}

		}

		if(kidCount == 0)
		{

			if(value != null)
			{
				output.append(getFormattedValue());
			}

			// Closing a leaf mirrors the opening tests: an object whose raw value already ends
			// with '}' gets no extra brace.
			if((getType() == TYPE_ARRAY && StringUtils2.isNullOrEmpty(value)))
			{
				output.append("]");
			}
			else if((getType() == TYPE_OBJECT && (StringUtils2.isNullOrEmpty(getValue()) || getValue().lastIndexOf('}') != getValue().length() - 1)))
			{
				output.append("}");
			}

		}
		else
		{

			for (int i = 0; i < getChildren().size(); i++)
			{

				if(i > 0)
				{
					//Seperate array items.
					output.append(",");
				}

				if(!isMultiLine)
				{
					//Output without padding.
					getChild(i).appendTo("",output,isMultiLine);
				}
				else
				{
					//Output with padding.
					getChild(i).appendTo(padding + "  ",output,isMultiLine);
				}

			}

			if(getName().equals("Row"))
			{

				if(kidCount != 0 && getChild(0).getName().equals("Row"))
				{
					output.append(newLine).append(padding).append("]");
				}
				else if(getType() == TYPE_OBJECT)
				{
					output.append(newLine).append(padding).append("}");
				}

			}
			else
			{

				// These tests repeat the opening ones, so each bracket written above is closed
				// here. Example: an object holding child ("b", "1", TYPE_NUMBER), written
				// single-line into an empty builder, gives {"b":1}.
				if((getType() == TYPE_ARRAY && StringUtils2.isNullOrEmpty(value)) || (getType() != TYPE_OBJECT && kidCount != 0 && getChild(0).getName().equals("Row")))
				{
					output.append(newLine).append(padding).append("]");
				}
				else if((getType() == TYPE_OBJECT || kidCount != 0))
				{
					output.append(newLine).append(padding).append("}");
				}

			}

		}

	}

}
