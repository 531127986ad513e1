package WelveVex;

import java.util.Vector;

/**
 * Represents a segment in an EDI document, parsed based on its definition.
 */
public class Segment extends SegmentVisitor {
  private SequenceSegment segmentDef;
  private String segmentName;
  private Vector elements = new Vector();
  private String text;
  private int occurrence;
  private int startLine;
  private int startColumn;
  private boolean validating = false;
  private SqlException error;

  public Segment() {
    this.segmentDef = null;
    this.occurrence = 0;
    this.startLine = 0;
    this.startColumn = 0;
    this.error = null;
  }

  public Segment(int line, int column) {
    this();
    this.startLine = line;
    this.startColumn = column;
  }

  public void setDefinition(SequenceSegment def) {
    segmentDef = def;
    occurrence = 0;
    if (segmentDef != null) {
      segmentName = segmentDef.getTagName();
    } else {
      segmentName = null;
    }
    elements.clear();
    text = null;
    error = null;
  }

  public Vector getElements() {
    return this.elements;
  }

  public int getOccurrence() {
    return occurrence;
  }

  public void setOccurrence(int value) {
    occurrence = value;
  }

  public SequenceSegment getDefinition() {
    return segmentDef;
  }

  public void bindDefinition(SequenceSegment def) {
    segmentDef = def;
    if (segmentDef == null) {
      return;
    }
    if (getElementCount() > 0) {
      for (int i = 0; i < getElementCount() && i < segmentDef.getChildCount2(); i++) {
        DataElement e = getElement(i);
        e.setSchema(segmentDef.getChild2(i));
      }
    }
  }

  public String getSegmentCode() {
    if (segmentDef == null) {
      return "";
    }
    EdiSegmentNode n = segmentDef.getOwnerNode();
    if (n == null || n.getType() != 2) {
      return "";
    }
    return n.getName();
  }
  
  public String getDisplayName() {
    if (segmentDef != null) {
        return segmentDef.getDefinitionName();
      }
    return getSegmentName();
  }

  public String getSegmentName() {
    return segmentName;
  }

  public void setSegmentName(String value) {
    segmentName = value;
  }

  public String getText() {
    return text;
  }

  public void setText(String value) {
    text = value;
  }

  public SqlException getError() {
    return this.error;
  }

  public void setError(SqlException value) {
    error = value;
  }

  public boolean isValidating() {
    return validating;
  }

  public void setValidating(boolean value) {
    validating = value;
  }

  public DataElement findElement(String name) {
    int index;
    DataElement e;
    for (index = 0; index < elements.size(); index++) {
      e = (DataElement) elements.get(index);
      if (EdiUtils.equalsIgnoreCaseRoot(name, e.getDisplayName())) {
        return e;
      }
      if (EdiUtils.equalsIgnoreCaseRoot(name, e.getTypeName())) {
        return e;
      }
    }
    return null;
  }

  public DataElement getElement(int index) {
    return (DataElement) elements.get(index);
  }

  public int getElementCount() {
    return elements.size();
  }

  /** Return element count - trailing empty elements are excluded. */
  public int getTrimmedCount() {
    int n;
    int i;
    n = getElementCount();
    for (i = n; i > 0; i--) {
      DataElement e = getElement(i - 1);
      if (e == null) {
        continue;
      }
      if (e.allowsEmpty()) {
        if (e.currentLength() > 0) {
          break;
        }
      } else {
        break;
      }
    }
    return i;
  }

  public DataElement getLastElement() {
    if (elements.size() > 0) {
      return ((DataElement) elements.get(elements.size() - 1));
    }
    return null;
  }

  public boolean hasValue(int index) {
    if (index < 0 || index >= getElementCount()) {
      return false;
    }
    DataElement e = getElement(index);
    return !EdiUtils.isEmpty(e.getText());
  }

  public String getElementValue(int index) throws SqlException {
    if (index < 0 || index >= getElementCount()) {
      throw EdiUtils.missingElementError(getDisplayName(), index);
    }
    DataElement e = getElement(index);
    return e.getText();
  }

  public void setElementInt(int index, int value) throws SqlException {
    setElementValue(index, "" + value);
  }

  public void setElementValue(int index, String value) throws SqlException {
    DataElement element = getOrCreateElement(index);
    if (element == null) {
      throw EdiUtils.missingElementError(getDisplayName(), index);
    } else if (!element.isComplex()) {
      element.setCurrentValue(value);
    } else {
      throw EdiUtils.compositeElementError(getDisplayName(), index);
    }
  }

  public void setComponentValue(int index, int cmp, String value) throws SqlException {
    DataElement element = getOrCreateElement(index);
    if (element == null) {
      throw EdiUtils.missingElementError(getDisplayName(), index);
    } else if (element.getSchema() == null || element.isComplex()) {
      // element has no schema or is complex
      element.setChildText(cmp, value);
    } else {
      throw EdiUtils.simpleElementError(getDisplayName(), index);
    }
  }

  public void setSubComponentValue(int index, int cmp, int subcmp, String value) throws SqlException {
    DataElement element = getOrCreateElement(index);
    if (element == null) {
      throw EdiUtils.missingElementError(getDisplayName(), index);
    } else if (element.getSchema() == null || element.isComplex()) {
      // element has no schema or is complex
      element.setRepeatedChildText(cmp, subcmp, value);
    } else {
      throw EdiUtils.simpleElementError(getDisplayName(), index);
    }
  }

  public int getElementLine(int index) {
    // zero base the index
    DataElement e;
    if (index == 0 || elements.size() == 0) {
      return startLine;
    }
    index--;
    if (elements.size() <= index) {
      e = (DataElement) elements.get(elements.size() - 1);
      return e.getLine();
    }
    e = (DataElement) elements.get(index);
    return e.getLine();
  }

  public int getElementColumn(int index) {
    // zero base the index
    DataElement e;
    if (index == 0 || elements.size() == 0) {
      return startColumn;
    }
    index--;
    if (elements.size() <= index) {
      e = (DataElement) elements.get(elements.size() - 1);
      return e.getColumn() + getLastElement().getText().length();
    }
    e = (DataElement) elements.get(index);
    return e.getColumn();
  }

  public SchemaElement getSchemaElement(int index) {
    if (segmentDef == null) {
      return null;
    }
    return segmentDef.getChild2(index);
  }

  public void addElement(DataElement e) {
    if (EdiUtils.isEmpty(e.getDisplayName())) {
      e.setName(EdiUtils.appendTwoDigits(getSegmentName(), getElementCount() + 1));
    }
    elements.add(e);
  }

  public void addComponentToLast(ElementComponent component) {
    DataElement e;
    if (elements.size() > 0) {
      e = (DataElement) elements.get(elements.size() - 1);
      e.addChild(component);
    }
  }

  public void addSubComponentToLast(ElementComponent subcomponent) {
    DataElement e;
    RowBuffer cmps;
    if (elements.size() > 0) {
      e = (DataElement) elements.get(elements.size() - 1);
      cmps = e.currentGroup();
      if (cmps != null && cmps.rowCount() > 0) {
        ElementComponent cmp = cmps.getRow(cmps.rowCount() - 1);
        cmp.addChild(subcomponent);
      }
    }
  }

  public void finishLastElement() {
    DataElement e;
    if (elements.size() > 0) {
      e = (DataElement) elements.get(elements.size() - 1);
      e.addRepeat();
    }
  }

  public void formatLastElement(DelimiterSet delims) {
    DataElement e;
    if (elements.size() > 0) {
      e = (DataElement) elements.get(elements.size() - 1);
      StringBuilder sb = new StringBuilder();
      e.appendXml(delims, true, sb);
      e.setCurrentValue(sb.toString());
    }
  }



  public void formatLastComponent(DelimiterSet delims) {
    DataElement e;
    RowBuffer cmps;
    if (elements.size() > 0) {
      e = (DataElement) elements.get(elements.size() - 1);
      cmps = e.currentGroup();
      if (cmps != null && cmps.rowCount() > 0) {
        ElementComponent cmp = cmps.getRow(cmps.rowCount() - 1);
        StringBuilder sb = new StringBuilder();
        cmp.appendValues(delims, true, sb);
        cmp.setValue(sb.toString());
      }
    }
  }

  public void clearOccurrences() {
    for (int i = 0; i < getElementCount(); i++) {
      DataElement e = getElement(i);
      e.setRepeatIndex(0);
    }
  }

  public void checkElementExists(int index) {
    DataElement e = getOrCreateElement(index);
    if (e == null) {
      throw EdiUtils.missingElementError(getDisplayName(), index);
    }
  }

  @Override
  public boolean isSupported(String name) {
    int index;
    DataElement e;
    for (index = 0; index < elements.size(); index++) {
      e = (DataElement) elements.get(index);
      if (EdiUtils.equalsIgnoreCaseRoot(name, e.getEffectiveName())) {
        return !e.isEmptyValue();
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  public void writeTo(DelimiterSet delims, int startIndex, boolean unformatted, StringBuilder b) {
    b.append(getSegmentName());
    int n = unformatted ? getElementCount() : getTrimmedCount();
    for (int i = startIndex; i < n; i++) {
      if (i == startIndex && delims.getEffectiveDecimalMark() != '\u0000') {
        b.append(delims.getEffectiveDecimalMark());
      } else {
        if (delims.getReleaseChar() != '\u0000') {
          b.append(delims.getReleaseChar());
        }
      }
      DataElement element = getElement(i);
      if (element == null) {
        continue;
      }
      int usedCount = unformatted ? element.getRepeatCount() : element.currentLength();
      if (usedCount > 0) {
        for (int j = 0; j < usedCount; j++) {
          element.setRepeatIndex(j);
          element.appendXml(delims, unformatted, b);
          if (j < usedCount - 1) {
            b.append(delims.getSubelementSeparator());
          }
        }
      } else {
        element.appendXml(delims, unformatted, b);
      }
    }
    char segmentTerminator = delims.getSegmentTerminator();
    if (segmentTerminator != '\u0000') {
      b.append(segmentTerminator);
    }
  }

  public void validate(SegmentContext ctx) {
    DataElement element;
    if (segmentDef == null || ctx == null) {
      return;
    }
    segmentDef.checkSegment(this, getOccurrence(), getSegmentName(), 0, startLine, startColumn, ctx);
    for (int i = 0; i < getElementCount(); i++) {
      element = getElement(i);
      element.applyRules(getOccurrence(), getSegmentName(), i + 1, ctx);
    }
  }

  public void validateSegment(SegmentContext ctx, boolean isAllowEorD6) {
    DataElement element;
    int elementStart;
    int i;

    if (segmentDef == null || ctx == null) {
      return;
    }
    elementStart = getElementCount();
    for (i = 0; i < elementStart; i++) {
      element = getElement(i);
      element.validateContent(this, i + 1, ctx);
      // validate trailing delimiter
      if (isAllowEorD6 == false) {
        if ((i + 1 == elementStart) && element.isEmptyValue() && element.allowsEmpty()) {
          ctx.report(14, "Segment has trailing delimiter.", getOccurrence(), getSegmentName(), "000", "8", "6",
              elementStart, getElementLine(elementStart), getElementColumn(elementStart));
        }
      }
    }
    if (segmentDef.getChildCount2() > getElementCount()) {
      SchemaElement child = segmentDef.getChild2(getElementCount());
      if (!child.isUnset()) {
        ctx.report(10, "Data Element " + child.getName() + " is required, but it's missing.", getOccurrence(),
            getSegmentName(), "000", "8", "1", getElementCount() + 1, getElementLine(getElementCount() + 1),
            getElementColumn(getElementCount() + 1));
      }
    }
  }

  public void validateAgainstDefinition(SequenceSegment segmentDef, SegmentContext ctx) {
    if (segmentDef == null || ctx == null) {
      return;
    }
    for (int i = 0; i < getElementCount(); i++) {
      DataElement e = getElement(i);
      e.validateAgainst(segmentDef.getChild2(i), i + 1, this, ctx);
    }
    if (segmentDef.getChildCount2() > getElementCount()) {
      SchemaElement ge = segmentDef.getChild2(getElementCount());
      if (!ge.isUnset()) {
        ctx.report(10, "Data Element " + ge.getName() + " is required, but it's missing.", getOccurrence(),
            getSegmentName(), "000", "8", "1", getElementCount() + 1, getElementLine(getElementCount() + 1),
            getElementColumn(getElementCount() + 1));
      }
    } else if (segmentDef.getChildCount2() < getElementCount()) {
      for (int i = segmentDef.getChildCount2(); i < getElementCount(); i++) {
        DataElement e = getElement(i);
        ctx.report(14, "Element " + e.getDisplayName() + " is not defined in the schema, but is present.",
            getOccurrence(), getSegmentName(), "000", "8", "13", i + 1, getElementLine(i + 1), getElementColumn(i + 1));
      }
    }
  }

  public static void validateComposite(Segment seg, SegmentContext ctx, ElementGroup ger, int index, RowBuffer cmps) {
    if (ger == null || ctx == null || cmps == null) {
      return;
    }
    if (!ger.isKindTwo()) {
      return;
    }
    SchemaElement schemaElement = null;
    SchemaSimpleType st;
    ElementComponent cmp;
    String cmpvalue;
    if (ger.isUnset()) {
      if (cmps.rowCount() <= 0) {
        return;
      }
      if (cmps.getRow(0).isValueEmpty()) {
        return;
      }
    }
    for (int i = 0; i < cmps.rowCount(); i++) {
      cmp = cmps.getRow(i);
      schemaElement = ger.getChild(i);
      if (schemaElement != null) {
        if (schemaElement.isKindTwo()) {
          validateComposite(seg, ctx, (ElementGroup) schemaElement, i + 1, cmp);
        } else {
          st = (SchemaSimpleType) schemaElement;
          cmpvalue = cmp.getValue();
          validateSimpleElement(seg, ctx, st, cmpvalue, index, i + 1);
        }
      } else {
        ctx.report(0, "" + "Component at " + i + " is not required, but is present.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "13", index, seg.getElementLine(index), seg.getElementColumn(index));
      }
    }
    if (ger.getChildCount() > cmps.rowCount()) {
      SchemaElement child = ger.getChild(cmps.rowCount());
      if (!child.isUnset()) {
        ctx.report(13, "Component " + child.getName() + " is required, but it's missing.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "1", index, seg.getElementLine(index), seg.getElementColumn(index));
      }
    }
  }

  public static void validateSimpleElement(Segment seg, SegmentContext ctx, SchemaSimpleType st, String str,
      int segment, int element) {
    if (ctx == null || st == null) {
      return;
    }
    if (!isLengthValid(str, st.getMinLength(), st.getMaxLength(), st.isEmptyAllowed())) {
      ctx.report(11,
          "Value for field " + st.getName() + " has length (" + str.length() + ") outside of range ["
              + st.getMinLength() + "," + st.getMaxLength() + "].",
          seg.getOccurrence(), seg.getSegmentName(), "000", "8", str.length() < st.getMinLength() ? "4" : "5",
          segment, seg.getElementLine(segment), seg.getElementColumn(segment));
    }
    if (!st.isAllowedValue(str)) {
      ctx.report(12, "Value for field " + st.getName() + " has value (" + str + ") not included in enumeration.",
          seg.getOccurrence(), seg.getSegmentName(), "000", "8", "7", segment, seg.getElementLine(segment),
          seg.getElementColumn(segment));
    }
    // format checks for data types above 3 only run while validating
    if (!seg.isValidating() || str == null || str.length() <= 0 || st.getDataType() <= 3) {
      return;
    }
    switch (st.getDataType()) {
    case 4:
    case 7:
      // decimal types; type 4 allows no decimal point
      int start = str.charAt(0) == '-' ? 1 : 0;
      int point = str.indexOf('.');
      if ((point < 0 && !EdiUtils.isNumeric(str.substring(start)))
          || (point >= 0 && (st.getDataType() == 4
              || !EdiUtils.isNumeric(str.substring(start, point)) || !EdiUtils.isNumeric(str.substring(point + 1))))) {
        ctx.report(12, "Value for field " + st.getName() + " is an invalid  decimal numeric.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "10", segment, seg.getElementLine(segment), seg.getElementColumn(segment));
      }
      break;
    case 5:
      // date
      if ((str.length() != 6 && str.length() != 8)
          || !EdiUtils.isValidDate(str, str.length() == 6 ? "yyMMdd" : "yyyyMMdd")) {
        ctx.report(12, "Value for field " + st.getName() + " is an invalid date.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "8", segment, seg.getElementLine(segment), seg.getElementColumn(segment));
      }
      break;
    case 6:
      // time
      if ((str.length() != 4 && str.length() != 6 && str.length() != 7 && str.length() != 8) || !EdiUtils.isNumeric(str)
          || EdiUtils.parseInt(str.substring(0, 2)) > 23 || EdiUtils.parseInt(str.substring(2, 4)) > 59) {
        ctx.report(12, "Value for field " + st.getName() + " is an invalid time.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "9", segment, seg.getElementLine(segment), seg.getElementColumn(segment));
      }
      break;
    }
  }

  private static boolean isLengthValid(String value, int min, int max, boolean ea) {
    if (value == null) {
      return ea;
    }
    if (value.length() <= 0 && ea) {
      return true;
    }
    if (value.length() < min) {
      return false;
    }
    if ((max > 0) && (value.length() > max)) {
      return false;
    }
    return true;
  }

  private DataElement getOrCreateElement(int index) {
    DataElement e = null;
    int cnt = elements.size();
    if (index < cnt) {
      e = (DataElement) elements.get(index);
    }
    if (e == null) {
      e = new DataElement();
      bindSchemaElement(index, e);
      if (index < cnt) {
        elements.setElementAt(e, index);
      } else if (index >= cnt) {
        for (int i = cnt; i < index; i++) {
          DataElement filler = new DataElement();
          bindSchemaElement(i, filler);
          elements.add(filler);
        }
        elements.add(e);
      }
      e = (DataElement) elements.get(index);
    }
    return e;
  }

  private void bindSchemaElement(int index, DataElement element) {
    if (segmentDef != null) {
      SchemaElement sc = segmentDef.getChild2(index);
      element.bindSchema(sc);
    }
  }
}
