package WelveVex;

/**
 * A string type restricted to a length range, written into a generated XML schema as a named
 * xs:simpleType. A minimum of 0 or less and a maximum of 0 or less leave the range open.
 */
class StringLengthType {
  private int minLength;
  private int maxLength;

  public StringLengthType(int minLength, int maxLength) {
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  public boolean isUnconstrained() {
    return (minLength <= 0) && (maxLength <= 0);
  }

  public boolean isSameAs(StringLengthType other) {
    return (other != null) && (minLength == other.minLength) && (maxLength == other.maxLength);
  }

  /**
   * For example "string1-35" for lengths 1 to 35, and "string1-" when there is no maximum.
   */
  public String getTypeName() {
    return "string" + ((minLength > 0) ? String.valueOf(minLength) : "0") + "-"
        + ((maxLength > 0) ? String.valueOf(maxLength) : "");
  }

  public void writeSchema(StringBuilder sb, String pad) {
    sb.append(pad + "<xs:simpleType name=\"" + getTypeName() + "\">\r\n");
    sb.append(pad + "  <xs:restriction base=\"xs:string\">\r\n");
    if (minLength > 0)
      sb.append(pad + "    <xs:minLength value=\"" + minLength + "\"/>\r\n");
    if (maxLength > 0)
      sb.append(pad + "    <xs:maxLength value=\"" + maxLength + "\"/>\r\n");
    sb.append(pad + "  </xs:restriction>\r\n");
    sb.append(pad + "</xs:simpleType>\r\n");
  }
}
