/*
 * Formats an attribute's text as an HTML mailto hyperlink whose address, and optional subject,
 * come from the formatter's arguments; getDocumentation returns the markup that describes this
 * usage and its two inputs.
 */
package WelveVex;

public class MailtoFormatter
extends AttributeFormatter2
implements Function2 {
    @Override
    public String getDocumentation() {
        return "<rsb:info title='[rss:attr | " + StringUtils2.getShortName(this) + "(email[, subject])]' desc='Creates a mail-to link to the email address specified by the parameter. The text represented by the attribute value is displayed as a hyperlink.'><ns prefix=HTML             name=http://www.vendor.example/formatters/html /><input name='email' desc='The email address of the recipient.' required='true' /><input name='subject' desc='The optional default subject to use for the email.' /><output desc='The text represented by the attribute value displayed as a hyperlink.' /></rsb:info>";
    }

    @Override
    public String formatSingle(String text, String[] args) throws DatabaseException {
        // With no arguments there is no address, so the call fails; arguments past the second are
        // ignored.
        if (args.length < 1) {
            throw new DatabaseException(StringUtils2.getShortName(this), "You must set at least one parameter.");
        }
        if (args.length > 1) {
            // Every piece is HTML-escaped so quotes in the address or subject cannot end the href
            // attribute early; the subject is percent-encoded first, as a mailto header value.
            return "<a href=\"mailto:" + escapeHtml(args[0]) + "?subject=" + escapeHtml(StringUtil2.percentEncode(args[1])) + "\">" + escapeHtml(text) + "</a>";
        }
        // With exactly one argument, the link has no subject query.
        return "<a href=\"mailto:" + escapeHtml(args[0]) + "\">" + escapeHtml(text) + "</a>";
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. Tom & "Jo" becomes Tom &amp;
     * &quot;Jo&quot;; a null input is returned as null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                // Every other character, including non-ASCII ones, is copied unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
