/*
 * Describes one named option: a short and a long name, a description, an argument count, presence
 * and hidden flags, a value name, and the values collected for it. The setters and addValue fill
 * it in, and the getters report it.
 */
package WelveVex;

import java.util.Vector;

public class ParamDescriptor
{
	public static final int UNSET = -1;

	private String name;

	private String longName;

	private String valueName = "arg";

	private String description;

	private boolean present = false;

	private boolean hidden;

	/**
	 * UNSET (-1) and 0 both make takesArgs false; the two-argument constructor uses 1.
	 */
	private int argCount = UNSET;

	private java.util.Vector<String> values = new java.util.Vector<String>();

	ParamDescriptor(String name, String description)
	{
		this(name, null, 1, description);
	}

	ParamDescriptor(String name, int argCount, String description)
	{
		this(name, null, argCount, description);
	}

	ParamDescriptor(String name, String longName, int argCount, String description)
	{
		this.name = name;
		this.longName = longName;
		this.argCount = argCount;
		this.description = description;
	}

	public void addValue(String value)
	{
		values.add(value);
	}

	public void clearValues()
	{
		values.clear();
	}
	
	public boolean isPresent(){
	    return present;
	}

	/**
	 * Falls back to the long name when no short name was given.
	 */
	public String getName()
	{
		if (name == null)
		{
			return longName;
		}
		return name;
	}

	public String getValueName()
	{
		return valueName;
	}

	public String getShortName()
	{
		return name;
	}

	public String getLongName()
	{
		return longName;
	}

	/**
	 * Returns the live Vector, so changes made by the caller show up in this descriptor.
	 */
	public Vector<String> getValues()
	{
		return values;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean takesArgs()
	{
		return argCount > 0;
	}

	/**
	 * False for null or empty; the default value name is arg.
	 */
	public boolean hasValueName()
	{
		return valueName != null && valueName.length() > 0;
	}

	public boolean hasLongName()
	{
		return longName != null;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setLongName(String longName)
	{
		this.longName = longName;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setArgCount(int argCount)
	{
		this.argCount = argCount;
	}

	public void setValueName(String valueName)
	{
		this.valueName = valueName;
	}
}
