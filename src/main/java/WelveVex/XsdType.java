/*
 * Describes an XSD string type with optional length limits. The type name is built from those
 * limits, and the type is written as a simpleType definition. isSameAs compares the same fields
 * that make up the name.
 */
package WelveVex;

class XsdType extends ResultBase {
	private int minLength = 0;
	private int maxLength = -1;
	private String baseType = "xs:string";

	public boolean isUnconstrained() {
		// returns TRUE if this is unconstrained xsd string
		return (baseType.equals("xs:string") && minLength == 0 && maxLength == -1);
	}

	public XsdType(int minlen, int maxlen) {
		// A minlen of zero or below leaves 0, and a max below min or not positive becomes -1,
		// meaning no upper bound; e.g. (5, 3) gives name String_5_-1_Type.
		if (minlen > 0) {
			minLength = minlen;
		}

		if (maxlen < minlen || maxlen <= 0) {
			maxLength = -1;
		} else {
			maxLength = maxlen;
		}
	}

	public String getTypeName() {
		StringBuilder name = new StringBuilder();
		// generate type name as String_minLen_maxLen_Type string
		name.append("String_").append(minLength).append('_').append(maxLength).append("_Type");
		return name.toString();
	}

	public void writeSchema(StringBuilder sb, String indent) {
		sb.append(indent + "<xs:simpleType name=\"" + getTypeName() + "\">\r\n");
		sb.append(indent + "  <xs:restriction base=\"" + baseType + "\">\r\n");
		// Length facets are written only when a max exists, so a min with max -1 produces a
		// restriction with no facets.
		if (maxLength >= minLength && maxLength > 0) {
			sb.append(indent + "    <xs:minLength value=\"" + minLength + "\"/>\r\n");
			sb.append(indent + "    <xs:maxLength value=\"" + maxLength + "\"/>\r\n");
		}
		sb.append(indent + "  </xs:restriction>\r\n");
		sb.append(indent + "</xs:simpleType>\r\n");
	}

	public boolean isSameAs(XsdType another) {
		return (minLength == another.minLength && maxLength == another.maxLength && baseType.equals(another.baseType));
	}
}
