/*
 * Reads a schema file into a SchemaEntry and turns it into an EdiTransactionDef tree. The spec
 * name comes from the model type, and the doc type and version come from the schema name and model
 * name. addGroups walks the column list recursively: fields with children become loop definitions,
 * and leaf fields become segments. Each segment's elements are built by addSegments from the
 * model's index entry, as a group (createField) or a simple element (createComposite). The names
 * table is never cleared, so unique names carry over between convert calls on one instance.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

class EdiConverter
	extends AbstractOptions
{
	/**
	 * Registry passed to StringUtil3.uniqueName for loop and segment names; it lives as long as
	 * this converter.
	 */
	private Hashtable names;

	public EdiConverter()
	{
		super();
		this.names = new Hashtable();
	}

	public EdiTransactionDef convert(String file)
		throws SqlException
	{
		SchemaEntry model = new SchemaEntry();
		SchemaXmlHandler parser = new SchemaXmlHandler( model);
		parser.parseSchemaFile(file);
		EdiTransactionDef loop = new EdiTransactionDef();

		// Type 0 maps to X12 and type 1 to EFACT; any other type leaves the spec name unset.
		switch ( model.getType() )
		{
			case 0:
				loop.setSpecName( "X12" );
				break;
			case 1:
				loop.setSpecName( "EFACT" );
				break;
		}
		loop.setDocType(model.getSchemaName());
		loop.setVersion(model.getName());
		this.addGroups( loop, model, model.getColumnList() );

		return loop;
	}

	private void addGroups(EdiLoopItem parent, SchemaEntry model, Vector list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			FieldInfo field = (FieldInfo) list.get(i);
			if ( field.hasChildren() )
			{
				EdiLoopDef node = new EdiLoopDef();
				// Loop names get a "Loop" suffix on the field's effective name before being made
				// unique.
				node.setName(StringUtil3.uniqueName(this.names, field.getEffectiveName() + "Loop",true));
				// The field's precision and scale serve as the minimum and maximum occurrence
				// counts here and for segments.
				node.setMinOccurs(field.getPrecision());
				node.setMaxOccurs(field.getScale());
				this.addGroups(node, model, field.getChildren() );
				parent.addChild(node);
				continue;
			}
			else
			{
				SequenceSegment segment = new SequenceSegment();
				segment.setMinOccurs(field.getPrecision());
				segment.setMaxOccurs(field.getScale());
				segment.setTag(field.getEffectiveName());
				segment.setName(StringUtil3.uniqueName(this.names, field.getLabel(),false));
				// The segment's definition is looked up by display name; if none is found, the
				// segment is added with no value and no elements.
				FieldInfo item = model.getIndex(field.getDisplayName());
				if (item != null)
				{
					segment.setValue( item.getFormat() );
					this.addSegments( segment, model, item.getChildren() );
				}
				parent.addChild(segment);
			}
		}
	}

	private void addSegments(SequenceSegment segment, SchemaEntry model, Vector children)
	{
		// The counter runs across all children of the segment, so generated names keep numbering
		// rather than restarting per child.
		int count = 0;
		for (int i = 0; i < children.size(); i++)
		{
			FieldInfo child = (FieldInfo) children.get(i);
			FieldInfo colDef = child;
			// A child with an empty display name is its own definition; otherwise the model column
			// of that name is used.
			if (StringUtil3.isEmpty(child.getDisplayName()) == false)
				colDef = model.getColumn(child.getDisplayName());

			FieldInfo data = null;
			// A child of size n is emitted n times, and size 0 emits nothing.
			for (int j = 0; j < child.getSize(); j++)
			{
				ColumnDescriptor composite;
				if (colDef.hasChildren())
					composite = this.createField(child, colDef, model, segment.getTagName(), ++count);
				else
					composite = this.createComposite(child, colDef, model, segment.getTagName(), ++count);
				composite.setComment(colDef.getFormat());
				segment.addChildNode(composite);
			}
		}
	}

	private ElementGroup createField(FieldInfo child, FieldInfo colDef, SchemaEntry model, String parentName, int count)
	{
		ElementGroup composite = new ElementGroup();
		// A single occurrence keeps its label; repeated ones are named after the parent with the
		// running count appended zero-padded.
		if (child.getSize() <= 1)
			composite.setName( child.getLabel() );
		else
			composite.setName(StringUtil3.appendZeroPadded( parentName, count ) );
		composite.setOrder(child.getPrecision());
		composite.setLevel(child.getScale());
		// Numbering of sub-elements restarts from 1 inside each group.
		int count2 = 0;
		Vector children = colDef.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			FieldInfo subchild = (FieldInfo) children.get(i);
			// Sub-elements with a display name take their definition from the model; otherwise
			// the sub-element itself is used.
			FieldInfo subdef = subchild;
			if (StringUtil3.isEmpty(subchild.getDisplayName()) == false)
				subdef = model.getColumn(subchild.getDisplayName());

			for (int j = 0; j < subchild.getSize(); j++)
			{
				SchemaSimpleType element = this.createComposite( subchild, subdef, model, composite.getName(), ++count2 );
				composite.addChild(element);
			}
		}

		return composite;
	}

	private SchemaSimpleType createComposite(FieldInfo child, FieldInfo colDef, SchemaEntry model, String parentName, int count)
	{
		SchemaSimpleType element = new SchemaSimpleType();

		if (child.getSize() <= 1)
			element.setName( child.getLabel() );
		else
			element.setName(StringUtil3.appendZeroPadded( parentName, count ) );

		element.setOrder(child.getPrecision());
		element.setLevel(child.getScale());
		// The definition's offset and position supply the minimum and maximum length.
		element.setMinLength(colDef.getOffset());
		element.setMaxLength(colDef.getPosition());
		element.setTypeCode(this.toTypeCode(colDef.getDefaultValue()));

		// Enumerated values are found by the definition's column name; when the lookup returns
		// null, no values are set.
		Vector values = model.getValues(colDef.getName());
		if (values != null)
			element.setEnumValues(values);
		return element;
	}

	private int toTypeCode( String s )
	{
		// The type name is lower-cased; "string" gives 3, "decimal" 4, "date" 5, "time" 6, and any
		// other name falls back to 3.
		String type = StringUtil3.toLowerRoot(s);

		if (type.equals("string"))
		{
			return 3;
		}
		else if (type.equals("decimal"))
		{
			return 4;
		}
		else if (type.equals("time"))
		{
			return 6;
		}
		else if (type.equals("date"))
		{
			return 5;
		}

		return 3;
	}
}
