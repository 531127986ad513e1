/*
 * Holds a named, typed list of name/value string pairs in two parallel vectors, with a cursor
 * index for reading the current pair. clone copies both vectors, so the copy can be extended
 * independently.
 */
package WelveVex;

import java.util.Vector;

public class TypedValueList extends AbstractOptions {
	private Vector names = new Vector();
	private Vector values = new Vector();

	private String typeName;
	private int index;
	private String name;
	private String alias;
	private String dataType;
	private String description;


	public TypedValueList() {
	}
	public TypedValueList(String name, String alias, String dataType, String typeName, String description) {
		this.name = name;
		this.alias = alias;
		this.dataType = dataType;
		this.typeName = typeName;
		this.index = 0;
		// A null or empty data type defaults to the XML Schema string type URI.
		if (TextCodec.isNullOrEmpty(this.dataType))
			this.dataType = "http://www.w3.org/2001/XMLSchema#string";
		this.description = description;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDescription() {
		return description;
	}

	public int getCount() {
		return names.size();
	}
	public int getIndex() {
		return this.index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * Reads the pair at index without checking it here, so index must be below getCount.
	 */
	public String getCurrentName() {
		return (String)names.elementAt(this.index);
	}
	public String getCurrentValue() {
		return (String)values.elementAt(this.index);
	}
	public String getName() {
		return name;
	}
	public String getAlias() {
		return alias;
	}
	public String getDataType() {
		return dataType;
	}

	@Override
	public Object clone() {
		TypedValueList res = new TypedValueList();

		res.alias = alias;
		res.dataType = dataType;
		res.name = name;
		res.typeName = typeName; 

		// The vectors are cloned so that adds on either copy leave the other alone. The strings
		// inside are shared.
		res.values = (Vector)values.clone();
		res.names = (Vector)names.clone();
		res.index = index;
		res.description = description;

		return res;
	}
	
	/**
	 * Appends to both vectors together, so a name and its value keep the same position.
	 */
	public void add(String name, String value) {
		names.add(name);
		values.add(value);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
