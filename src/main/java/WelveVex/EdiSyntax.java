/*
 * Gives EDI syntax subclasses shared state: a delimiter set, a token, a server URL, a retry flag
 * and the settings array they fill. The matchesSettingN helpers and isTrailerTag compare a tag
 * against one setting using a null-safe equality. The three write methods stamp a target segment
 * in the same order: first a definition or segment name chosen from settings[3], [4] or [5], then
 * the position in element 0, then a name from a subclass getter in element 1, but only when
 * supportsParameters is true. formatField is a separate static helper that pads or escapes a value
 * against a column definition.
 */
package WelveVex;

/**
 * Base for EDI syntaxes; settings must be set by subclasses before getSetting0..5 or the write
 * methods run, and it needs at least six entries, since index 5 is read.
 */
abstract class EdiSyntax extends AbstractOptions {
    /**
     * Created once and never replaced: initProperties refills this same instance and
     * loadProperties copies into it, so a reference taken from getProperties sees those later
     * changes.
     */
    private DelimiterSet properties = new DelimiterSet();

    private String token = "";
    private String serverUrl;
    private boolean retryOnFailure;
    protected String[] settings;

    /**
     * initProperties is abstract and is called here, before any subclass field initializers have
     * run, so subclass implementations must not rely on their own instance fields.
     */
    public EdiSyntax() {
      initProperties(properties);
      serverUrl = "http://www.vendor.example";
      retryOnFailure = false;
    }

    /**
     * Restores the constructor's defaults and also empties the token; the flag goes through
     * setRetryOnFailure, so an override of that setter runs on reset.
     */
    public void reset() {
      initProperties(properties);
      token = "";
      serverUrl = "http://www.vendor.example";
      setRetryOnFailure(false);
    }

    public String[] getSettings() { return settings; }
    public String getToken() {
      return token;
    }
    protected void setToken(String value) {
      token = value;
    }

    public DelimiterSet getProperties() {
      return properties;
    }
    protected void loadProperties(DelimiterSet dsProps) {
      properties.copyFrom(dsProps);
    }

    public abstract int getFieldCount();

    public String getServerUrl() {
      return serverUrl;
    }
    public void setServerUrl(String createServerUrl) {
      this.serverUrl = createServerUrl;
    }

    public boolean isRetryOnFailure() { return retryOnFailure; }
    public void setRetryOnFailure(boolean value) {
      retryOnFailure = value;
    }

    /**
     * Each helper reads through the getSettingN accessor rather than the array, so a subclass that
     * overrides an accessor also changes what the helper matches.
     */
    public boolean matchesSetting0(String value) { return StringUtil3.equalsNullSafe(getSetting0(), value); }
    public boolean matchesSetting1(String value) { return StringUtil3.equalsNullSafe(getSetting1(), value); }
    public boolean matchesSetting2(String value) { return StringUtil3.equalsNullSafe(getSetting2(), value); }
    public boolean matchesSetting3(String value) { return StringUtil3.equalsNullSafe(getSetting3(), value); }
    public boolean matchesSetting4(String value) { return StringUtil3.equalsNullSafe(getSetting4(), value); }
    public boolean matchesSetting5(String value) { return StringUtil3.equalsNullSafe(getSetting5(), value); }

    /**
     * Whether the tag names one of the trailers: transaction, group or interchange.
     */
    public boolean isTrailerTag(String tag) {
      return matchesSetting3(tag) || matchesSetting4(tag) || matchesSetting5(tag);
    }

    public String getSetting0() {return settings[0]; }
    public String getSetting1() {return settings[1]; }
    public String getSetting2() {return settings[2]; }
    public String getSetting3() {return settings[3]; }
    public String getSetting4() {return settings[4]; }
    public String getSetting5() { return settings[5];}

    public abstract void initProperties(DelimiterSet dformat);

    public abstract String getCellText(Segment row);
    public abstract String getCatalogName(Segment row);
    public abstract String getSchemaName(Segment row);
    public abstract String getColumnName(Segment row);
    public abstract void populateRow(Segment row);
    public abstract Segment openRow(TextPosition key, String token)
      throws ApiException;
    public abstract SequenceSegment resolveType(String type);
    public abstract String getProductName();
    public abstract void updateRow(Segment row);
    public abstract void deleteRow(Segment row);
    public abstract void bindParameter(EdiTransactionDef dataSchema, String cid, Segment row);
    public abstract void insertRow(Segment row);
    /**
     * Restores the same state as reset, including the empty token and the default server URL.
     */
    public void clear() {
      initProperties(properties);

      token = "";

      serverUrl = "http://www.vendor.example";
      setRetryOnFailure(false);
    }

    /**
     * Reads element 1 of the row directly rather than going through getCellText.
     */
    public String getCellDisplay(Segment row) {
      return row.getElementValue(1);
    }

    public boolean supportsUpdates() {
      return true;
    }

    public boolean supportsFilter() { return true; }
    public boolean supportsGroup() { return true; }
    public boolean supportsJoin() { return true; }
    public boolean supportsLimit() { return true; }

    public boolean requiresQuoting(Segment columnDescriptor) {
      return false;
    }

    public boolean supportsParameters() {
      return true;
    }
    public int getMaxNameLength() {
      return -1;
    }

    public EdiSyntax getFallback() {
      return null;
    }

    /**
     * The definition comes from settings[5], read from the array directly, so an override of
     * getSetting5 has no effect here; it is set before the elements are written so they go into
     * the resolved layout.
     */
    public void writeColumnValue(Segment row, Segment value, int position) {
      value.setDefinition(resolveType(settings[5]));
      String val = getCatalogName(row);
      value.setElementInt(0, position);
      if (supportsParameters()) {
        value.setElementValue(1, val);
      }
    }

    /**
     * Follows the same steps as writeColumnValue, with settings[4] as the type and the schema name
     * in element 1.
     */
    public void writeColumnName(Segment row, Segment name, int position) {
      name.setDefinition(resolveType(settings[4]));
      String val = getSchemaName(row);
      name.setElementInt(0, position);
      if (supportsParameters()) {
        name.setElementValue(1, val);
      }
    }

    /**
     * Prefers the child of dataSchema whose name is settings[3] as the full definition. If
     * dataSchema is null or has no such child, only the segment name is set and no definition is
     * applied.
     */
    public void writeParameterClause(EdiTransactionDef dataSchema, Segment row, Segment clause, int position) {
      boolean matched = false;
      if (dataSchema != null) {
        SequenceSegment template = dataSchema.findChild(settings[3]);
        if (template != null) {
          clause.setDefinition(template);
          matched = true;
        }
      }
      if (!matched) {
        clause.setSegmentName(settings[3]);
      }
      String val = getColumnName(row);
      clause.setElementInt(0, position);
      if (supportsParameters()) {
        clause.setElementValue(1, val);
      }
    }

    /**
     * The result is negative when the value is longer than the column, and appendRepeated then
     * writes nothing; for example, length 5 with "abc" gives 2.
     */
    public static int computePadding(SchemaSimpleType colDef, String val) {
      return colDef.getLength() - val.length();
    }

    /**
     * A null colDef means the value is only escaped through the delimiter set. Otherwise the type
     * code picks the layout: type 1 is raw and space-padded on the right, type 3 is escaped and
     * space-padded using the unescaped length, type 4 is zero-padded on the left, and any other
     * type is written unpadded.
     */
    public static void formatField(SchemaSimpleType colDef, String val,
      DelimiterSet format, StringBuilder sb) {
      if (colDef == null) {
        format.escapeInto(val, sb);
      } else {
        String rowVal = val;
        switch(colDef.getType()) {
          case 1:
            sb.append(rowVal);
            appendRepeated(computePadding(colDef, val), ' ', sb);
            break;
          case 3:
            format.escapeInto(rowVal, sb);
            appendRepeated(computePadding(colDef, val), ' ', sb);
            break;
          case 4:
            // For a leading minus sign the sign is written first and the zeros go after it; val's
            // length already counts the sign, so the padding is used as is. With length 5 and "-42", "-"
            // then two zeros then "42" gives "-0042".
            if (rowVal.startsWith("-")) {
              sb.append('-');
              rowVal = rowVal.substring(1);
              appendRepeated(computePadding(colDef, val), '0', sb);
              sb.append(rowVal);
            } else {
              // A non-negative value gets its zeros in front; with length 5, "42" becomes "00042".
              appendRepeated(computePadding(colDef, val), '0', sb);
              sb.append(rowVal);
            }
            break;
          default:
            sb.append(rowVal);
            break;
        }
      }
    }

    /**
     * The post-decrement test writes exactly number characters, so zero or a negative count
     * appends nothing.
     */
    public static void appendRepeated(int number, char appendMe, StringBuilder sb) {
      while (number-- > 0) {
        sb.append(appendMe);
      }
    }
}
