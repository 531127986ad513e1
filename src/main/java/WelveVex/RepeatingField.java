package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RepeatingField extends DefaultFeatureChecker{
    private ColumnDescriptor schema;
    private String name;
    private String typeName;
    private List<String> values;
    private Vector groups;
    private int currentIndex;
    private int repeatCount;
    private int repeatIndex;
    private int line;
    private int column;
    private boolean nilled;
    private boolean skipEmpty;

    public RepeatingField() {
        this.name = "";
        this.typeName = "";
        this.values = new ArrayList();
        this.groups = new Vector();
        this.schema = null;
        this.currentIndex = 0;
        this.repeatCount = 1;
        this.repeatIndex = 0;
        ComponentList group = new ComponentList();
        this.groups.add(group);
        this.values.add("");
        this.nilled = false;
    }

    public RepeatingField(int line, int column) {
        this();
        this.line = line;
        this.column = column;
    }

    public void bindSchema(ColumnDescriptor descriptor) {
        this.resetSchema(descriptor, "");
    }

    public void resetSchema(ColumnDescriptor descriptor, String value) {
        this.currentIndex = 0;
        this.repeatCount = 1;
        this.repeatIndex = 0;
        this.schema = descriptor;
        if (this.schema != null) {
            this.name = this.schema.getName();
            this.typeName = this.schema.getAlias();
        } else {
            this.name = "";
            this.typeName = "";
        }

        ComponentList group = new ComponentList();
        this.values.clear();
        this.groups.clear();
        this.groups.add(group);
        this.values.add(value);
    }

    public String getDisplayName() {
        return this.nilled && this.typeName.length() > 0 ? this.typeName : this.name;
    }

    public String getEffectiveName() {
        if (this.nilled && this.getSchema() != null) {
            return this.getSchema().getName();
        } else {
            return TextCodec.isNullOrEmpty(this.name) ? this.typeName : this.name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public ComponentList currentGroup() {
        return (ComponentList)this.groups.get(this.getRepeatIndex());
    }

    public void setNilled(boolean nilled) {
        this.nilled = nilled;

        for(int i = 0; i < this.groups.size(); ++i) {
            ComponentList group = (ComponentList)this.groups.get(i);

            for(int j = 0; j < group.rowCount(); ++j) {
                group.getRow(j).setIncluded(this.nilled);
            }
        }

    }

    public String currentValue() {
        return this.values.get(this.getRepeatIndex());
    }

    public void setCurrentValue(String value) {
        if (value == null) {
            value = "";
        }

        this.values.set(this.getRepeatIndex(), value);
    }

    public char firstChar() {
        String value = this.currentValue();
        return value != null && value.length() > 0 ? value.charAt(0) : '\u0000';
    }

    public int currentLength() {
         return StringUtil3.parseInt(this.currentValue());
    }
    public String getText() {return this.currentValue();}

    public String getChildText(int index) throws SqlException {
        if (index >= 0 && index < this.getChildCount()) {
            return this.getChild(index).getValue();
        } else {
            throw StringUtil3.missingComponentError(this.getDisplayName(), index);
        }
    }

    public void setChildText(int index, String value) throws SqlException {
        if (index >= 0 && index < this.getMaxChildren()) {
            DocumentNode child = this.ensureChild(index);
            child.setValue(value);
        } else {
            throw StringUtil3.missingComponentError(this.getDisplayName(), index);
        }
    }

    public void setRepeatedChildText(int index, int subIndex, String value) throws SqlException {
        if (index >= 0 && index < this.getMaxChildren()) {
            DocumentNode child = this.ensureChild(index);
            child.setChildValue(subIndex, value);
        } else {
            throw StringUtil3.missingComponentError(this.getDisplayName(), index);
        }
    }

    public ColumnDescriptor getSchema() {
        return this.schema;
    }

    public void setSchema(ColumnDescriptor descriptor) {
        this.schema = descriptor;
        if (this.schema != null) {
            this.name = this.schema.getName();
            this.typeName = this.schema.getAlias();
            if (this.schema.isKindTwo()) {
                ElementGroup element = (ElementGroup)this.schema;
                int repeats = this.values.size();

                for(int i = 0; i < repeats; ++i) {
                    ComponentList components = (ComponentList)this.groups.get(i);

                    for(int j = 0; j < components.rowCount(); ++j) {
                        components.getRow(j).setSchema(element.getChild(j));
                    }
                }
            }
        }

    }

    public int getRepeatCount() {
        return this.repeatCount > 1 ? this.repeatCount : 0;
    }

    public int countValidRepeats() {
        int count = this.repeatCount;
        int savedIndex = this.getRepeatIndex();
        for(; count > 0; --count) {
            this.setRepeatIndex(count - 1);
            if (this.isComplex() && this.countNonEmptyChildren() > 0 || !this.isComplex() && !this.isEmptyValue()) {
                break;
            }
        }

        this.setRepeatIndex(savedIndex);
        return count;
    }

    public int getRepeatIndex() {
        return this.repeatIndex;
    }

    public void setRepeatIndex(int index) {
        if (index >= 0 && index < this.repeatCount) {
            this.repeatIndex = index;
            this.currentIndex = 0;
        } else {
            throw new SqlException(1022, "Invalid repeat index value.");
        }
    }

    public boolean isComplex() {
        boolean complex;
        if (this.schema != null) {
            complex = this.schema.isKindTwo();
        } else {
            complex = this.getChildCount() > 0;
        }

        return complex;
    }

    public DocumentNode getChild(int index) {
        ComponentList group = this.currentGroup();
        return group.rowCount() <= index ? null : group.getRow(index);
    }

    public int getChildCount() {
        return this.currentGroup().rowCount();
    }

    public int countNonEmptyChildren() {
        int count = this.getChildCount();

        while(count > 0) {
            DocumentNode child = this.getChild(count - 1);
            boolean significant = !child.isValueEmpty() || !this.allowsEmpty() && !child.isOptional();
            if (significant) {
                break;
            }

            --count;
        }

        return count;
    }

    public boolean allowsEmpty() {
        boolean allowed;
        if (this.schema != null) {
            allowed = this.schema.isUnset();
        } else {
            allowed = true;
        }

        return allowed;
    }

    public boolean isEmptyValue() {
        return StringUtil3.isEmpty(this.currentValue());
    }

    public String getTypeLabel() {
        return StringUtil3.typeName(this.getSchemaType());
    }

    public int getSchemaType() {
        int type;
        if (this.schema == null) {
            type = 0;
        } else if (this.isComplex()) {
            type = 9;
        } else {
            type = ((SchemaSimpleType)this.schema).getTypeCode();
        }

        return type;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setCurrentIndex(int index) throws SqlException {
        if (index >= 0 && index < this.getChildCount()) {
            this.currentIndex = index;
        } else {
            throw StringUtil3.missingComponentError(this.name, this.currentIndex);
        }
    }

    public String getCurrentChildValue() {
        return this.isComplex() ? this.getChild(this.currentIndex).getPreferredName() : "";
    }

    public String getCurrentChildKind() {
        int type = 0;
        if (this.isComplex()) {
            type = this.getChild(this.currentIndex).getSqlType();
        }

        return StringUtil3.typeName(type);
    }

    public String getCurrentChildText() {
        return this.isComplex() ? this.getChild(this.currentIndex).getValue() : this.currentValue();
    }

    public String getSchemaNamespace() {
        ColumnDescriptor childSchema = this.getChildSchema();
        return childSchema != null ? childSchema.getDisplayName() : "";
    }

    public String getSchemaTypeName() {
        ColumnDescriptor childSchema = this.getChildSchema();
        return childSchema != null ? childSchema.getComment() : "";
    }

    public String getSchemaAnnotation() {
        return this.schema != null ? this.schema.getComment() : "";
    }

    public String getSchemaPrefix() {
        return this.schema != null ? this.schema.getDisplayName() : "";
    }

    @Override
    public boolean isSupported(String label) {
        for(int i = 0; i < this.getChildCount(); ++i) {
            DocumentNode child = this.getChild(i);
            if (StringUtil3.equalsIgnoreCaseRoot(label, child.getLabel())) {
                return !child.isValueEmpty();
            }
        }

        return false;
    }

    public void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }

    /**
     * The components of the current repetition; with skipEmpty set, trailing empty ones are not
     * counted.
     */
    public int getComponentCount() {
        return this.skipEmpty ? this.countNonEmptyChildren() : this.getChildCount();
    }

    /**
     * The number of components the schema defines, or the number present when there is no
     * composite schema or more are present.
     */
    public int getDefinedComponentCount() {
        int count = this.getChildCount();
        if (this.schema != null && this.schema.isKindTwo()) {
            count = Math.max(count, ((ElementGroup)this.schema).getChildCount());
        }

        return count;
    }

    /**
     * The component at the index, added with its schema (and empty ones before it) when it isn't
     * there yet.
     */
    public DocumentNode getComponent(int index) {
        return this.ensureChild(index);
    }

    public int getLine() {
        return this.line;
    }

    public int getColumn() {
        return this.column;
    }

    public void addRepeat() {
        ComponentList group = new ComponentList();
        this.groups.add(group);
        this.values.add("");
        ++this.repeatCount;
        ++this.repeatIndex;
    }

    public void addChild(DocumentNode child) {
        ComponentList group = this.currentGroup();
        int count = group.rowCount();
        if (child.getSchema() == null && this.schema != null) {
            if (!this.schema.isKindTwo()) {
                String message = "Schema says element " + this.getDisplayName() + " is simple, but document contains composites.";
                throw new SqlException(1099, message);
            }

            child.setSchema(((ElementGroup)this.schema).getChild(count));
        }

        group.addRow(child);
    }

    public void appendXml(DelimiterSet delimiters, boolean includeEmpty, StringBuilder builder) {
        if (!this.isComplex()) {
            if (!this.allowsEmpty() || !this.isEmptyValue()) {
                EdiSyntax.formatField((SchemaSimpleType)this.schema, this.currentValue(), delimiters, builder);
            }
        } else {
            int count = includeEmpty ? this.getChildCount() : this.countNonEmptyChildren();

            for(int i = 0; i < count; ++i) {
                this.getChild(i).appendXml(delimiters, includeEmpty, builder);
                if (i < count - 1) {
                    builder.append(delimiters.getElementSeparator());
                }
            }
        }

    }

    public void validateContent(Segment segment, int position, ErrorReporter reporter) {
        if (this.schema != null && reporter != null) {
            if (this.repeatCount > this.schema.getLevel()) {
                String msg = "Field " + this.getDisplayName() + " has " + this.repeatCount + " repetitions, but schema only allows " + this.schema.getLevel() + ".";
                byte category = 32;
                this.reportError(reporter, category, msg, segment, "12", position, segment.getElementLine(position), segment.getElementColumn(position));
            }

            for(int i = 0; i < this.repeatCount; ++i) {
                this.setRepeatIndex(i);
                if (this.isComplex()) {
                    this.validateComponents(segment, position, reporter);
                } else {
                    Segment.validateSimpleElement(segment, reporter, (SchemaSimpleType)this.schema, this.currentValue(), position, 0);
                }
            }

            this.setRepeatIndex(0);
        }

    }

    public void validateAgainst(ColumnDescriptor descriptor, int position, Segment segment, ErrorReporter reporter) {
        if (descriptor != null && reporter != null) {
            if (this.repeatCount > descriptor.getLevel()) {
                String msg = "Field " + this.getDisplayName() + " has " + this.repeatCount + " repetitions, but schema only allows " + descriptor.getLevel() + ".";
                byte category = 32;
                this.reportError(reporter, category, msg, segment, "12", position, segment.getElementLine(position), segment.getElementColumn(position));
            }

            for(int i = 0; i < this.repeatCount; ++i) {
                this.setRepeatIndex(i);
                if (descriptor.isKindTwo()) {
                    Segment.validateComposite(segment, reporter, (ElementGroup)descriptor, position, this.getOrCreateGroup());
                } else {
                    Segment.validateSimpleElement(segment, reporter, (SchemaSimpleType)descriptor, this.currentValue(), position, 0);
                }
            }

            this.setRepeatIndex(0);
        }

    }

    public void applyRules(int position, String segmentName, int occurrence, ErrorReporter reporter) {
        if (this.schema != null && reporter != null && this.isComplex()) {
            ElementGroup element = (ElementGroup)this.schema;
            for(int i = 0; i < this.repeatCount; ++i) {
                this.setRepeatIndex(i);
                element.notifyListeners(this, position, segmentName, occurrence, this.line, this.column, reporter);
            }

            this.setRepeatIndex(0);
        }

    }

    private DocumentNode ensureChild(int index) {
        ComponentList group = this.currentGroup();
        ElementGroup element = (ElementGroup)this.schema;
        int count = group.rowCount();
        DocumentNode child = null;
        if (index < count) {
            child = group.getRow(index);
        }

        if (child == null) {
            DocumentNode created = new DocumentNode();
            this.initChild(created, element, index);
            if (index < count) {
                group.setRow(created, index);
            } else if (index >= count) {
                for(int i = count; i < index; ++i) {
                    DocumentNode filler = new DocumentNode();
                    this.initChild(filler, element, i);
                    group.addRow(filler);
                }

                group.addRow(created);
            }

            child = group.getRow(index);
        }

        return child;
    }

    private ColumnDescriptor getChildSchema() {
        ColumnDescriptor childSchema;
        if (this.isComplex()) {
            DocumentNode child = this.getChild(this.currentIndex);
            childSchema = child.getSchema();
        } else {
            childSchema = null;
        }

        return childSchema;
    }

    private int getMaxChildren() {
        int max;
        if (this.schema == null) {
            max = 999999999;
        } else {
            ElementGroup element = (ElementGroup)this.schema;
            max = element.getChildCount();
        }

        return max;
    }

    private void initChild(DocumentNode child, ElementGroup element, int index) {
        if (element != null) {
            child.bindSchema(element.getChild(index));
        }

    }

    private void validateComponents(Segment segment, int position, ErrorReporter reporter) {
        this.ensureValueChildren();
        if (reporter != null) {
            if (this.allowsEmpty()) {
                if (this.getChildCount() <= 0) {
                    return;
                }

                DocumentNode first = this.getChild(0);
                if (first.isValueEmpty()) {
                    return;
                }
            }

            int i;
            for(i = 0; i < this.getChildCount(); ++i) {
                this.getChild(i).validateChildren(segment, i + 1, reporter);
            }

            if (this.schema != null) {
                ElementGroup element = (ElementGroup)this.schema;
                if (element.getChildCount() > this.getChildCount()) {
                    ColumnDescriptor schema = element.getChild(this.getChildCount());
                    if (!schema.isUnset()) {
                        byte category = 13;
                        String msg = "Component " + schema.getName() + " is required, but it's missing.";
                        this.reportError(reporter, category, msg, segment, "1", position, this.line, this.column);
                    }
                }
            }

        }
    }

    private void reportError(ErrorReporter reporter, int category, String message, Segment segment, String code, int position, int line, int column) {
        reporter.onError(category, message, segment.getOccurrence(), segment.getSegmentName(), "000", "8", code, position, line, column);
    }

    private ComponentList getOrCreateGroup() {
        ComponentList group = null;

        try {
            group = this.currentGroup();
        } catch (Exception ignored) { }

        if (group != null && group.rowCount() <= 0 && !StringUtil3.isEmpty(this.currentValue())) {
            DocumentNode child = new DocumentNode();
            child.setValue(this.currentValue());
            group.addRow(child);
        }

        return group;
    }

    private void ensureValueChildren() {
        if (this.isComplex()) {
            ElementGroup element = (ElementGroup)this.getSchema();
            ColumnDescriptor firstSchema = element.getChild(0);
            int repeats = this.values.size();

            for(int i = 0; i < repeats; ++i) {
                while(this.groups.size() <= i) {
                    this.groups.add(new ComponentList());
                }

                ComponentList group = (ComponentList)this.groups.get(i);
                if (group.rowCount() <= 0 && !StringUtil3.isEmpty(this.values.get(i))) {
                    DocumentNode child = new DocumentNode();
                    child.setValue(this.values.get(i));
                    child.setSchema(firstSchema);
                    group.addRow(child);
                }
            }

        }
    }

    @Override
    public Object clone() {
        RepeatingField copy = new RepeatingField();
        copy.schema = this.schema;
        copy.name = this.name;
        copy.typeName = this.typeName;
        copy.line = this.line;
        copy.column = this.column;
        copy.setNilled(this.nilled);
        int i;
        if (this.isComplex()) {
            for(i = 0; i < this.getChildCount(); ++i) {
                copy.addChild(this.getChild(i));
            }
        } else {
            copy.setCurrentValue(this.currentValue());
        }

        return copy;
    }
}
