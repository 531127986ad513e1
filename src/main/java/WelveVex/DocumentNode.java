package WelveVex;

/**
 * A component of an element, or a subcomponent of a component. It holds its text and, when the
 * schema makes it a composite, its subcomponents as rows.
 */
public class DocumentNode extends ComponentList {
    private ColumnDescriptor schema;
    private String name;
    private String typeName;
    private String value;
    private boolean included;
    private boolean skipEmpty;

    public DocumentNode() {
        this.schema = null;
        this.name = "";
        this.typeName = "";
        this.value = "";
        this.included = false;
        this.skipEmpty = false;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        if (value == null) {
            value = "";
        }

        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Like an element's display name: the type name while included, else the name.
     */
    public String getDisplayName() {
        return this.included && this.typeName.length() > 0 ? this.typeName : this.name;
    }

    public String getLabel() {
        if (this.included && this.schema != null) {
            return this.schema.getName();
        } else {
            return this.getPreferredName();
        }
    }

    public String getPreferredName() {
        return StringUtil3.isEmpty(this.name) ? this.typeName : this.name;
    }

    public void setIncluded(boolean included) {
        this.included = included;

        for(int i = 0; i < this.rowCount(); ++i) {
            this.getRow(i).setIncluded(included);
        }

    }

    public void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }

    public ColumnDescriptor getSchema() {
        return this.schema;
    }

    public void bindSchema(ColumnDescriptor descriptor) {
        this.setSchema(descriptor);
    }

    public void setSchema(ColumnDescriptor descriptor) {
        this.schema = descriptor;
        if (this.schema != null) {
            this.name = this.schema.getName();
            this.typeName = this.schema.getAlias();
            if (this.schema.isKindTwo()) {
                ElementGroup group = (ElementGroup)this.schema;

                for(int i = 0; i < this.rowCount(); ++i) {
                    this.getRow(i).setSchema(group.getChild(i));
                }
            }
        }

    }

    /**
     * The type code of the schema: 0 with no schema, 9 for a composite.
     */
    public int getSqlType() {
        if (this.schema == null) {
            return 0;
        } else if (this.schema.isKindTwo()) {
            return 9;
        } else {
            return this.schema.getTypeCode();
        }
    }

    public boolean isOptional() {
        return this.schema == null || this.schema.isUnset();
    }

    public boolean isValueEmpty() {
        if (this.rowCount() > 0) {
            for(int i = 0; i < this.rowCount(); ++i) {
                if (!this.getRow(i).isValueEmpty()) {
                    return false;
                }
            }

            return true;
        } else {
            return StringUtil3.isEmpty(this.value);
        }
    }

    public void addChild(DocumentNode child) {
        if (child.getSchema() == null && this.schema != null && this.schema.isKindTwo()) {
            child.setSchema(((ElementGroup)this.schema).getChild(this.rowCount()));
        }

        this.addRow(child);
    }

    public int getChildCount() {
        return this.rowCount();
    }

    public String getChildValue(int index) {
        return this.getRow(index).getValue();
    }

    /**
     * Sets the text of a subcomponent, adding empty ones up to it when it doesn't exist yet.
     */
    public void setChildValue(int index, String value) {
        this.getSubcomponent(index).setValue(value);
    }

    public DocumentNode getSubcomponent(int index) {
        while(this.rowCount() <= index) {
            DocumentNode filler = new DocumentNode();
            if (this.schema != null && this.schema.isKindTwo()) {
                filler.bindSchema(((ElementGroup)this.schema).getChild(this.rowCount()));
            }

            this.addRow(filler);
        }

        return this.getRow(index);
    }

    /**
     * With skipEmpty set, trailing empty subcomponents are not counted.
     */
    public int getSubcomponentCount() {
        return this.skipEmpty ? this.countNonEmpty() : this.rowCount();
    }

    /**
     * The number of subcomponents the schema defines, or the number present when there is no
     * composite schema or more are present.
     */
    public int getDefinedSubcomponentCount() {
        int count = this.rowCount();
        if (this.schema != null && this.schema.isKindTwo()) {
            count = Math.max(count, ((ElementGroup)this.schema).getChildCount());
        }

        return count;
    }

    public void appendXml(DelimiterSet delimiters, boolean includeEmpty, StringBuilder builder) {
        if (this.rowCount() > 0) {
            this.appendValues(delimiters, includeEmpty, builder);
        } else if (includeEmpty || !this.isOptional() || !this.isValueEmpty()) {
            SchemaSimpleType simple = this.schema instanceof SchemaSimpleType ? (SchemaSimpleType)this.schema : null;
            EdiSyntax.formatField(simple, this.value, delimiters, builder);
        }

    }

    /**
     * Writes the subcomponents separated by the component separator; without includeEmpty the
     * trailing empty ones are left out.
     */
    public void appendValues(DelimiterSet delimiters, boolean includeEmpty, StringBuilder builder) {
        int count = includeEmpty ? this.rowCount() : this.countNonEmpty();

        for(int i = 0; i < count; ++i) {
            this.getRow(i).appendXml(delimiters, includeEmpty, builder);
            if (i < count - 1) {
                builder.append(delimiters.getComponentSeparator());
            }
        }

    }

    public void validateChildren(Segment segment, int position, ErrorReporter reporter) {
        if (this.schema != null && reporter != null) {
            if (this.schema.isKindTwo()) {
                Segment.validateComposite(segment, reporter, (ElementGroup)this.schema, position, this);
            } else if (this.schema instanceof SchemaSimpleType) {
                Segment.validateSimpleElement(segment, reporter, (SchemaSimpleType)this.schema, this.value, position, 0);
            }
        }
    }

    private int countNonEmpty() {
        int count = this.rowCount();

        while(count > 0) {
            DocumentNode child = this.getRow(count - 1);
            if (!child.isValueEmpty() || !child.isOptional()) {
                break;
            }

            --count;
        }

        return count;
    }
}
