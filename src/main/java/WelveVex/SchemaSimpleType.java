/*
 * Describes a simple schema column type of kind 1, which carries length bounds, an occurrence
 * count and an optional enumeration with optional descriptions. The enumeration is stored as an
 * ordered list of values plus a map from value to description. isAllowedValue checks values
 * against that list, matches compares two types, and getOwner writes the type out as an sde group.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class SchemaSimpleType extends ColumnDescriptor {
  private int maxOccurs = 0;
  private Vector enumValues;
  private Hashtable enumMap;
  private int minLen = 0;
  private int maxLen = -1;

  @Override
  public int getKind() {
    return 1;
  }

  @Override
  public int getSqlType() {
    // Returns the maximum length, which getOwner also writes as maxLen; -1 means no maximum was
    // set.
    return maxLen;
  }

  public int getMinLength() {
    return minLen;
  }

  /**
   * The length a written value is padded to: the minimum length.
   */
  @Override
  public int getLength() {
    return minLen;
  }

  public void setMinLength(int minLength) {
    this.minLen = minLength;
  }

  public int getMaxLength() {
    return maxLen;
  }

  public void setMaxLength(int maxLength) {
    this.maxLen = maxLength;
  }

  /**
   * Sets the same field as setMaxLength.
   */
  public void setMaxLen(int maxLen) {
    this.maxLen = maxLen;
  }

  public int getMinLen() {
    return minLen;
  }

  public void setMinLen(int minLen) {
    this.minLen = minLen;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public void setMaxOccurs(int mult) {
    this.maxOccurs = mult;
  }

  public void setEnumValues(Vector values) {
    enumValues = values;
  }

  public void setEnumMap(Hashtable map) {
    enumMap = map;
  }

  public void addEnumValue(String val) {
    if (enumValues == null)
      enumValues = new Vector();
    enumValues.add(val);
  }

  /**
   * The value is always added to the list, but it gets a map entry only when its description is
   * not empty.
   */
  public void addEnumEntry(String val, String description) {
    if (enumMap == null)
      enumMap = new Hashtable();

    addEnumValue(val);
    if (description != null && description.length() > 0) 
      CoreUtils.mapPut(enumMap, val, description);
  }

  public String getEnumAttribute(String value) {

    // With no descriptions stored, any value gives an empty string.
    if (enumMap == null || CoreUtils.mapSize(enumMap) <= 0)
      return "";

    return (String) CoreUtils.mapGet(enumMap, value);
  }

  /**
   * A delimiter follows every value, including the last. Example: a and b with ',' give a,b,.
   */
  public String joinEnumValues(char delimiter) {
    if (enumValues != null) {
      StringBuffer result = new StringBuffer();

      for (int i = 0; i < enumValues.size(); i++) {
        result.append((String) enumValues.get(i)).append(delimiter);
      }

      return result.toString();
    }

    return "";
  }

  public boolean hasEnumValues() {
    return enumValues != null && enumValues.size() > 0;
  }

  public boolean isAllowedValue(String value) {
    // An empty value is accepted when the column is unset, even if an enumeration exists.
    if (isUnset() && StringUtil.isEmpty(value))
      return true;

    if (hasEnumValues())
      return enumValues.indexOf(value) >= 0;

    // A type with no enumeration accepts any value.
    return true;
  }

  public void addEnumValues(String values) {
    if (StringUtil.isEmpty(values))
      return;

    // Values are split on the NUL character, the same delimiter that getOwner passes to
    // joinEnumValues.
    String[] tokens = StringUtil.split(values, '\0');
    for (String t : tokens)
      addEnumValue(t);
  }

  @Override
  public boolean matches(ColumnDescriptor desc) {
    // Checking the kind first means only kind-1 descriptors reach the cast below.
    if (desc.getKind() != 1)
      return false;

    if (!super.matches(desc))
      return false;

    SchemaSimpleType other = (SchemaSimpleType) desc;
    Vector myEnum = enumValues;
    Vector otherEnum = other.enumValues;
    int val1 = myEnum != null ? myEnum.size() : 0;
    // Only the number of enum values is compared, so {a,b} matches {c,d}.
    int val2 = otherEnum != null ? otherEnum.size() : 0;
    return maxOccurs == other.maxOccurs
        && minLen == other.minLen && maxLen == other.maxLen && val1 == val2;
  }

  @Override
  public XmlElement getOwner() {
    Vector children = new Vector();
    children.add(SegmentFactory.newTextElement("name", getName()));
    children.add(SegmentFactory.newNumberElement("type", getTypeCode()));
    children.add(SegmentFactory.newNumberElement("minLen", getMinLen()));
    children.add(SegmentFactory.newNumberElement("maxLen", getSqlType()));
    children.add(SegmentFactory.newNumberElement("minOccurs", getOrder()));
    children.add(SegmentFactory.newNumberElement("maxOccurs", getLevel()));
    // minOccurs and maxOccurs are the order and level fields; SegmentXmlParser reads them back.
    children.add(SegmentFactory.newTextElement("enum", joinEnumValues('\0')));
    return SegmentFactory.newGroup("sde", children, "");
  }
}
