/*
 * Splits a comma- or semicolon-separated address list into name and value pairs and keeps a Vector
 * of MailAddress entries in step with it. setItems drops every entry of the given type and adds
 * one per parsed item, and joinItems joins the display strings of that type with ", ". One parser
 * instance walks the characters once: each advance() call sets name and value for the next item
 * until it returns false.
 */
package WelveVex;

import java.util.Vector;

class CommaListParser {
    public static void setItems(Vector addresses, String addressList, int type) {
        // Walks backward so that removing an element does not shift the indexes still to be
        // visited.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            if (((MailAddress) addresses.get(i)).getType() == type)
                addresses.removeElementAt(i);
        }
        CommaListParser parser = new CommaListParser(addressList);
        while (parser.advance())
            addresses.add(new MailAddress(parser.getName(), parser.getValue(), "", type));
    }

    public static String joinItems(Vector addresses, int type) {
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < addresses.size(); i++) {
            MailAddress address = (MailAddress)addresses.elementAt(i);
            if (address.getType() == type) {
                if (joined.length() != 0)
                    joined.append(", ");
                joined.append(address.toDisplayString());
            }
        }
        return joined.toString();
    }

    /**
     * Scan state: 0 between items, 1 inside an item before any '<', 2 after a '<' that ended a
     * display name.
     */
    private int state = 0;

    private int pos = 0;

    private int len = 0;

    private char[] chars = null;

    private String value = "";

    private String name = "";

    CommaListParser(String text) {
        this.chars = text.toCharArray();
        this.len = this.chars.length;
    }

    public boolean advance() {
        // At the end of input no item is left; otherwise name and value are cleared, so an item
        // with no '<' has an empty name.
        if (this.pos == this.len)
            return false;
        this.value = "";
        this.name = "";
        int tokenstart = this.pos;
        int tokenend = this.pos;
        boolean inquote = false;
        while (this.pos < this.len) {
            char c = this.chars[this.pos++];
            // Whitespace does not move tokenend, so trailing spaces fall outside the substring
            // while inner spaces stay inside it.
            if (Character.isWhitespace(c))
                continue;
            switch (this.state) {
                case 0:
                    // Leading separators are skipped; the first other character starts an item and
                    // falls through to state 1 with that same character.
                    if (c == ',' || c == ';')
                        continue;
                    tokenstart = this.pos - 1;
                    this.state = 1;
                case 1:
                    if (c == '<' && tokenend > tokenstart && !inquote) {
                        if (this.chars[tokenstart] == '"')
                            tokenstart++;
                        if (this.chars[tokenend - 1] == '"')
                            tokenend--;
                        this.name = new String(this.chars, tokenstart, tokenend - tokenstart);
                        tokenstart = this.pos - 1;
                        this.state = 2;
                    } else if (!Character.isWhitespace(c)) {
                        if (c == '"')
                            inquote = !inquote;
                        // A comma outside quotes or any semicolon ends an item that had no display
                        // name; angle brackets around the value are stripped.
                        if ((!inquote && c == ',') || c == ';') {
                            if (this.chars[tokenstart] == '<')
                                tokenstart++;
                            if (this.chars[tokenend - 1] == '>')
                                tokenend--;
                            this.value = new String(this.chars, tokenstart, tokenend - tokenstart);
                            this.state = 0;
                            return true;
                        }
                        // Inside quotes a backslash consumes the next character, so an escaped
                        // quote does not toggle inquote.
                        if (c == '\\' && inquote && this.pos < this.len)
                            this.pos++;
                    }
                    break;
                case 2:
                    // Quotes are no longer tracked here, and the first comma or semicolon ends the
                    // address.
                    if (!Character.isWhitespace(c) && (c == ',' || c == ';')) {
                        if (this.chars[tokenstart] == '<')
                            tokenstart++;
                        if (this.chars[tokenend - 1] == '>')
                            tokenend--;
                        this.value = new String(this.chars, tokenstart, tokenend - tokenstart);
                        this.state = 0;
                        return true;
                    }
                    break;
            }
            tokenend = this.pos;
        }
        // Input ran out: a pending token becomes the last value, brackets stripped; if only spaces
        // or separators remained, false is returned.
        if (tokenstart != tokenend) {
            if (this.chars[tokenstart] == '<')
                tokenstart++;
            if (this.chars[tokenend - 1] == '>')
                tokenend--;
            this.value = new String(this.chars, tokenstart, tokenend - tokenstart);
        }
        return !(tokenstart == tokenend);
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }
}
