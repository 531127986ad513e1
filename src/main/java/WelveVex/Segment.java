package WelveVex;

import java.util.Vector;

/**
 * Represents a segment in an EDI document, parsed based on its definition.
 */
public class Segment extends DefaultFeatureChecker {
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
      for (int i = 0; i < getElementCount() && i < segmentDef.getElementDefCount(); i++) {
        RepeatingField e = getElement(i);
        e.setSchema(segmentDef.getElementDef(i));
      }
    }
  }

  public String getSegmentCode() {
    if (segmentDef == null) {
      return "";
    }
    EdiLoopItem n = segmentDef.getOwnerNode();
    if (n == null || n.getType() != 2) {
      return "";
    }
    return n.getName();
  }
  
  public String getDisplayName() {
    if (segmentDef != null) {
        return segmentDef.getName();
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

  public RepeatingField findElement(String name) {
    int index;
    RepeatingField e;
    for (index = 0; index < elements.size(); index++) {
      e = (RepeatingField) elements.get(index);
      if (StringUtil3.equalsIgnoreCaseRoot(name, e.getDisplayName())) {
        return e;
      }
      if (StringUtil3.equalsIgnoreCaseRoot(name, e.getTypeName())) {
        return e;
      }
    }
    return null;
  }

  public RepeatingField getElement(int index) {
    return (RepeatingField) elements.get(index);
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
      RepeatingField e = getElement(i - 1);
      if (e == null) {
        continue;
      }
      if (e.allowsEmpty()) {
        if (e.countValidRepeats() > 0) {
          break;
        }
      } else {
        break;
      }
    }
    return i;
  }

  /**
   * The element at the index, added with its schema (and empty ones before it) when it isn't
   * there yet.
   */
  public RepeatingField getField(int index) {
    return getOrCreateElement(index);
  }

  /** The number of elements the definition holds, or the number present when that is more. */
  public int getDefinedFieldCount() {
    int n = getElementCount();
    if (segmentDef != null && segmentDef.getElementDefCount() > n) {
      n = segmentDef.getElementDefCount();
    }
    return n;
  }

  public RepeatingField getLastElement() {
    if (elements.size() > 0) {
      return ((RepeatingField) elements.get(elements.size() - 1));
    }
    return null;
  }

  public boolean hasValue(int index) {
    if (index < 0 || index >= getElementCount()) {
      return false;
    }
    RepeatingField e = getElement(index);
    return !StringUtil3.isEmpty(e.getText());
  }

  public String getElementValue(int index) throws SqlException {
    if (index < 0 || index >= getElementCount()) {
      throw StringUtil3.missingElementError(getDisplayName(), index);
    }
    RepeatingField e = getElement(index);
    return e.getText();
  }

  public void setElementInt(int index, int value) throws SqlException {
    setElementValue(index, "" + value);
  }

  public void setElementValue(int index, String value) throws SqlException {
    RepeatingField element = getOrCreateElement(index);
    if (element == null) {
      throw StringUtil3.missingElementError(getDisplayName(), index);
    } else if (!element.isComplex()) {
      element.setCurrentValue(value);
    } else {
      throw StringUtil3.compositeElementError(getDisplayName(), index);
    }
  }

  public void setComponentValue(int index, int cmp, String value) throws SqlException {
    RepeatingField element = getOrCreateElement(index);
    if (element == null) {
      throw StringUtil3.missingElementError(getDisplayName(), index);
    } else if (element.getSchema() == null || element.isComplex()) {
      // element has no schema or is complex
      element.setChildText(cmp, value);
    } else {
      throw StringUtil3.simpleElementError(getDisplayName(), index);
    }
  }

  public void setSubComponentValue(int index, int cmp, int subcmp, String value) throws SqlException {
    RepeatingField element = getOrCreateElement(index);
    if (element == null) {
      throw StringUtil3.missingElementError(getDisplayName(), index);
    } else if (element.getSchema() == null || element.isComplex()) {
      // element has no schema or is complex
      element.setRepeatedChildText(cmp, subcmp, value);
    } else {
      throw StringUtil3.simpleElementError(getDisplayName(), index);
    }
  }

  public int getElementLine(int index) {
    // zero base the index
    RepeatingField e;
    if (index == 0 || elements.size() == 0) {
      return startLine;
    }
    index--;
    if (elements.size() <= index) {
      e = (RepeatingField) elements.get(elements.size() - 1);
      return e.getLine();
    }
    e = (RepeatingField) elements.get(index);
    return e.getLine();
  }

  public int getElementColumn(int index) {
    // zero base the index
    RepeatingField e;
    if (index == 0 || elements.size() == 0) {
      return startColumn;
    }
    index--;
    if (elements.size() <= index) {
      e = (RepeatingField) elements.get(elements.size() - 1);
      return e.getColumn() + getLastElement().getText().length();
    }
    e = (RepeatingField) elements.get(index);
    return e.getColumn();
  }

  public ColumnDescriptor getSchemaElement(int index) {
    if (segmentDef == null) {
      return null;
    }
    return segmentDef.getElementDef(index);
  }

  public void addElement(RepeatingField e) {
    if (StringUtil3.isEmpty(e.getDisplayName())) {
      e.setName(StringUtil3.appendTwoDigits(getSegmentName(), getElementCount() + 1));
    }
    elements.add(e);
  }

  public void addComponentToLast(DocumentNode component) {
    RepeatingField e;
    if (elements.size() > 0) {
      e = (RepeatingField) elements.get(elements.size() - 1);
      e.addChild(component);
    }
  }

  public void addSubComponentToLast(DocumentNode subcomponent) {
    RepeatingField e;
    ComponentList cmps;
    if (elements.size() > 0) {
      e = (RepeatingField) elements.get(elements.size() - 1);
      cmps = e.currentGroup();
      if (cmps != null && cmps.rowCount() > 0) {
        DocumentNode cmp = cmps.getRow(cmps.rowCount() - 1);
        cmp.addChild(subcomponent);
      }
    }
  }

  public void finishLastElement() {
    RepeatingField e;
    if (elements.size() > 0) {
      e = (RepeatingField) elements.get(elements.size() - 1);
      e.addRepeat();
    }
  }

  public void formatLastElement(DelimiterSet delims) {
    RepeatingField e;
    if (elements.size() > 0) {
      e = (RepeatingField) elements.get(elements.size() - 1);
      StringBuilder sb = new StringBuilder();
      e.appendXml(delims, true, sb);
      e.setCurrentValue(sb.toString());
    }
  }



  public void formatLastComponent(DelimiterSet delims) {
    RepeatingField e;
    ComponentList cmps;
    if (elements.size() > 0) {
      e = (RepeatingField) elements.get(elements.size() - 1);
      cmps = e.currentGroup();
      if (cmps != null && cmps.rowCount() > 0) {
        DocumentNode cmp = cmps.getRow(cmps.rowCount() - 1);
        StringBuilder sb = new StringBuilder();
        cmp.appendValues(delims, true, sb);
        cmp.setValue(sb.toString());
      }
    }
  }

  public void clearOccurrences() {
    for (int i = 0; i < getElementCount(); i++) {
      RepeatingField e = getElement(i);
      e.setRepeatIndex(0);
    }
  }

  public void checkElementExists(int index) {
    RepeatingField e = getOrCreateElement(index);
    if (e == null) {
      throw StringUtil3.missingElementError(getDisplayName(), index);
    }
  }

  @Override
  public boolean isSupported(String name) {
    int index;
    RepeatingField e;
    for (index = 0; index < elements.size(); index++) {
      e = (RepeatingField) elements.get(index);
      if (StringUtil3.equalsIgnoreCaseRoot(name, e.getEffectiveName())) {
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
      RepeatingField element = getElement(i);
      if (element == null) {
        continue;
      }
      int usedCount = unformatted ? element.getRepeatCount() : element.countValidRepeats();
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

  public void validate(ErrorReporter ctx) {
    RepeatingField element;
    if (segmentDef == null || ctx == null) {
      return;
    }
    segmentDef.validateAttributes(this, getOccurrence(), getSegmentName(), 0, startLine, startColumn, ctx);
    for (int i = 0; i < getElementCount(); i++) {
      element = getElement(i);
      element.applyRules(getOccurrence(), getSegmentName(), i + 1, ctx);
    }
  }

  public void validateSegment(ErrorReporter ctx, boolean isAllowEorD6) {
    RepeatingField element;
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
          ctx.onError(14, "Segment has trailing delimiter.", getOccurrence(), getSegmentName(), "000", "8", "6",
              elementStart, getElementLine(elementStart), getElementColumn(elementStart));
        }
      }
    }
    if (segmentDef.getElementDefCount() > getElementCount()) {
      ColumnDescriptor child = segmentDef.getElementDef(getElementCount());
      if (!child.isUnset()) {
        ctx.onError(10, "Data Element " + child.getName() + " is required, but it's missing.", getOccurrence(),
            getSegmentName(), "000", "8", "1", getElementCount() + 1, getElementLine(getElementCount() + 1),
            getElementColumn(getElementCount() + 1));
      }
    }
  }

  public void validateAgainstDefinition(SequenceSegment segmentDef, ErrorReporter ctx) {
    if (segmentDef == null || ctx == null) {
      return;
    }
    for (int i = 0; i < getElementCount(); i++) {
      RepeatingField e = getElement(i);
      e.validateAgainst(segmentDef.getElementDef(i), i + 1, this, ctx);
    }
    if (segmentDef.getElementDefCount() > getElementCount()) {
      ColumnDescriptor ge = segmentDef.getElementDef(getElementCount());
      if (!ge.isUnset()) {
        ctx.onError(10, "Data Element " + ge.getName() + " is required, but it's missing.", getOccurrence(),
            getSegmentName(), "000", "8", "1", getElementCount() + 1, getElementLine(getElementCount() + 1),
            getElementColumn(getElementCount() + 1));
      }
    } else if (segmentDef.getElementDefCount() < getElementCount()) {
      for (int i = segmentDef.getElementDefCount(); i < getElementCount(); i++) {
        RepeatingField e = getElement(i);
        ctx.onError(14, "Element " + e.getDisplayName() + " is not defined in the schema, but is present.",
            getOccurrence(), getSegmentName(), "000", "8", "13", i + 1, getElementLine(i + 1), getElementColumn(i + 1));
      }
    }
  }

  public static void validateComposite(Segment seg, ErrorReporter ctx, ElementGroup ger, int index, ComponentList cmps) {
    if (ger == null || ctx == null || cmps == null) {
      return;
    }
    if (!ger.isKindTwo()) {
      return;
    }
    ColumnDescriptor schemaElement = null;
    SchemaSimpleType st;
    DocumentNode cmp;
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
        ctx.onError(0, "" + "Component at " + i + " is not required, but is present.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "13", index, seg.getElementLine(index), seg.getElementColumn(index));
      }
    }
    if (ger.getChildCount() > cmps.rowCount()) {
      ColumnDescriptor child = ger.getChild(cmps.rowCount());
      if (!child.isUnset()) {
        ctx.onError(13, "Component " + child.getName() + " is required, but it's missing.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "1", index, seg.getElementLine(index), seg.getElementColumn(index));
      }
    }
  }

  public static void validateSimpleElement(Segment seg, ErrorReporter ctx, SchemaSimpleType st, String str,
      int segment, int element) {
    if (ctx == null || st == null) {
      return;
    }
    if (!isLengthValid(str, st.getMinLen(), st.getSqlType(), st.isUnset())) {
      int len = str == null ? 0 : str.length();
      ctx.onError(11,
          "Value for field " + st.getName() + " has length (" + len + ") outside of range ["
              + st.getMinLen() + "," + st.getSqlType() + "].",
          seg.getOccurrence(), seg.getSegmentName(), "000", "8", len < st.getMinLen() ? "4" : "5",
          segment, seg.getElementLine(segment), seg.getElementColumn(segment));
    }
    if (!st.isAllowedValue(str)) {
      ctx.onError(12, "Value for field " + st.getName() + " has value (" + str + ") not included in enumeration.",
          seg.getOccurrence(), seg.getSegmentName(), "000", "8", "7", segment, seg.getElementLine(segment),
          seg.getElementColumn(segment));
    }
    // format checks for data types above 3 only run while validating
    if (!seg.isValidating() || str == null || str.length() <= 0 || st.getTypeCode() <= 3) {
      return;
    }
    switch (st.getTypeCode()) {
    case 4:
    case 7:
      // decimal types; type 4 allows no decimal point
      int start = str.charAt(0) == '-' ? 1 : 0;
      int point = str.indexOf('.');
      if ((point < 0 && !StringUtil3.isNumeric(str.substring(start)))
          || (point >= 0 && (st.getTypeCode() == 4
              || !StringUtil3.isNumeric(str.substring(start, point)) || !StringUtil3.isNumeric(str.substring(point + 1))))) {
        ctx.onError(12, "Value for field " + st.getName() + " is an invalid  decimal numeric.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "10", segment, seg.getElementLine(segment), seg.getElementColumn(segment));
      }
      break;
    case 5:
      // date
      if ((str.length() != 6 && str.length() != 8)
          || !StringUtil3.isValidDate(str, str.length() == 6 ? "yyMMdd" : "yyyyMMdd")) {
        ctx.onError(12, "Value for field " + st.getName() + " is an invalid date.", seg.getOccurrence(),
            seg.getSegmentName(), "000", "8", "8", segment, seg.getElementLine(segment), seg.getElementColumn(segment));
      }
      break;
    case 6:
      // time
      if ((str.length() != 4 && str.length() != 6 && str.length() != 7 && str.length() != 8) || !StringUtil3.isNumeric(str)
          || StringUtil3.parseInt(str.substring(0, 2)) > 23 || StringUtil3.parseInt(str.substring(2, 4)) > 59) {
        ctx.onError(12, "Value for field " + st.getName() + " is an invalid time.", seg.getOccurrence(),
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

  private RepeatingField getOrCreateElement(int index) {
    RepeatingField e = null;
    int cnt = elements.size();
    if (index < cnt) {
      e = (RepeatingField) elements.get(index);
    }
    if (e == null) {
      e = new RepeatingField();
      bindSchemaElement(index, e);
      if (index < cnt) {
        elements.setElementAt(e, index);
      } else if (index >= cnt) {
        for (int i = cnt; i < index; i++) {
          RepeatingField filler = new RepeatingField();
          bindSchemaElement(i, filler);
          elements.add(filler);
        }
        elements.add(e);
      }
      e = (RepeatingField) elements.get(index);
    }
    return e;
  }

  private void bindSchemaElement(int index, RepeatingField element) {
    if (segmentDef != null) {
      ColumnDescriptor sc = segmentDef.getElementDef(index);
      element.bindSchema(sc);
    }
  }
}
