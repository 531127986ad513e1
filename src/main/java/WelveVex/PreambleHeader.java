package WelveVex;

/**
 * The preamble header of a RosettaNet business message. RNIF 2.0 (version 1) writes the standard
 * name (GlobalAdministeringAuthorityCode) and the standard version (VersionIdentifier); RNIF 1.1
 * (version 0) writes the administering authority, the usage code (Test or Production) and the
 * version. The secure transport value is kept for the message; the preamble has no element for it.
 */
public class PreambleHeader extends RnifXmlElement {

    private TextBuffer authorityCode = new TextBuffer();
    private TextBuffer versionIdentifier = new TextBuffer();
    private TextBuffer secureTransport = new TextBuffer();
    // 0 Test, 1 Production
    private int usageCode = 0;
    // when true, the XML declaration and DOCTYPE are written
    private boolean validate = true;

    public PreambleHeader(Object owner) {
        super(owner, "Preamble");
        resetFields();
    }

    /**
     * Sets the defaults; they do not count as changes.
     */
    public void resetFields() {
        try {
            setStandardName("RosettaNet");
            setStandardVersion(copyCharTable() == 0 ? "1.1" : "V02.00");
            setSecureTransport("");
            setUsageCode(0);
        } catch (SqlException ignored) {
        } finally {
            super.endInit();
        }
    }

    @Override
    protected String resetState() {
        TextBuffer sb = new TextBuffer();
        int version = copyCharTable();
        if (validate) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
            sb.append(version == 1 ? "<!DOCTYPE Preamble SYSTEM \"Preamble_MS_V02_00.dtd\">\r\n"
                    : "<!DOCTYPE Preamble SYSTEM \"Preamble.dtd\">\r\n");
        }
        writeStartTag(sb, "Preamble", 0, true);
        if (version == 1) {
            writeNestedElement(sb, "standardName", "GlobalAdministeringAuthorityCode", authorityCode, 1);
            writeNestedElement(sb, "standardVersion", "VersionIdentifier", versionIdentifier, 1);
        } else {
            writeElement(sb, "GlobalAdministeringAuthorityCode", authorityCode, 1);
            writeElementText(sb, "GlobalUsageCode", usageCode == 1 ? "Production" : "Test", 1);
            writeElement(sb, "VersionIdentifier", versionIdentifier, 1);
        }
        writeEndTag(sb, "Preamble", 0);
        return sb.getText();
    }

    @Override
    protected void isUnescapedAllowed() throws SqlException {
        if (copyCharTable() == 1) {
            writeFieldContent(authorityCode, "/Preamble/standardName/GlobalAdministeringAuthorityCode", true);
            writeFieldContent(versionIdentifier, "/Preamble/standardVersion/VersionIdentifier", true);
        } else {
            writeFieldContent(authorityCode, "/Preamble/GlobalAdministeringAuthorityCode", true);
            TextBuffer usage = new TextBuffer();
            writeFieldContent(usage, "/Preamble/GlobalUsageCode", true);
            if (usage.textEquals("Test")) {
                usageCode = 0;
            } else if (usage.textEquals("Production")) {
                usageCode = 1;
            } else {
                throw new SqlException(3008, "Unknown value for GlobalUsageCode.");
            }
            writeFieldContent(versionIdentifier, "/Preamble/VersionIdentifier", true);
        }
    }

    /** The whole preamble as XML text. */
    public String getRawXml() {
        return emitCdata();
    }

    /** The administering authority of the standard, "RosettaNet". */
    public String getStandardName() {
        return authorityCode.getText();
    }

    public void setStandardName(String value) throws SqlException {
        writeText(authorityCode, value);
    }

    /** The version of the standard, "V02.00" for RNIF 2.0 and "1.1" for RNIF 1.1. */
    public String getStandardVersion() {
        return versionIdentifier.getText();
    }

    public void setStandardVersion(String value) throws SqlException {
        writeText(versionIdentifier, value);
    }

    /** Whether secure transport is required ("Yes" or "No"). */
    public String getSecureTransport() {
        return secureTransport.getText();
    }

    public void setSecureTransport(String value) throws SqlException {
        writeText(secureTransport, value);
    }

    /** The usage code of RNIF 1.1: 0 Test, 1 Production. */
    public int getUsageCode() {
        return usageCode;
    }

    public void setUsageCode(int value) throws SqlException {
        usageCode = value;
        stale = true;
    }

    /** Whether the XML declaration and DOCTYPE are written. */
    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean value) {
        validate = value;
    }
}
