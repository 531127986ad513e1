/*
 * Parses a connection string of NAME=value pairs, where a value is a bare token, a double-quoted
 * string, or one or more parenthesised NAME=value groups that may nest. parse resets the state and
 * fills an ordered list of upper-cased names and a table from name to PropertyNode. getParameter
 * and getNames read that state, so parse must run first. Parsing is recursive descent over the
 * inner Tokenizer, and a token that does not fit throws an Exception carrying the whole string and
 * the position.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class OracleParameters {
    private String connectionString;

    private List<String> names;

    private Hashtable<String, PropertyNode> parameters;

    public void parse(String connectionString) throws Exception {
        this.connectionString = connectionString;
        // Reset on each parse so that a second call drops the previous names.
        names = new ArrayList();
        parameters = new Hashtable();
        Tokenizer tokenizer = new Tokenizer(connectionString);
        String name;
        // Stops at end of input, at an empty token, or at a pair with no value; a repeated name is
        // listed twice, but the table keeps only the last node.
        while ((name = tokenizer.nextToken()) != null && name.length() > 0) {
            expect(tokenizer, "=");
            Object value = parseValue(tokenizer);
            if (name != null && name.length() > 0 && value != null) {
                PropertyNode property = new PropertyNode(name.toUpperCase(), value);
                names.add(property.getName());
                parameters.put(property.getName(), property);
            } else {
                break;
            }
        }
    }

    public PropertyNode getParameter(String name) {
        // The lookup uses the upper-cased name as stored, and an unknown name gives null.
        PropertyNode property = parameters.get(name);
        return property;
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * Reads (NAME=value) groups while the next token is '(', so A=(B=1)(C=2) yields a Vector of
     * two PropertyNodes; each inner value may itself be a list.
     */
    private Vector parseList(Tokenizer tokenizer) throws Exception {
        Vector list = new Vector();
        String peeked;
        do {
            expect(tokenizer, "(");
            String name = tokenizer.nextToken();
            expect(tokenizer, "=");
            Object value = parseValue(tokenizer);
            expect(tokenizer, ")");
            PropertyNode property = new PropertyNode(name.toUpperCase(), value);
            list.add(property);
            peeked = tokenizer.peek();
        } while (peeked != null && peeked.equals("("));
        return list;
    }

    private Object parseValue(Tokenizer tokenizer) throws Exception {
        String peeked = tokenizer.peek();
        if (StringUtils2.isBlank(peeked))
            return null;
        // Inside quotes the tokens are glued together without the whitespace the tokenizer
        // dropped, so "a b" reads as ab; running out of input before the closing quote makes
        // expect throw.
        if (peeked.equals("\"")) {
            StringBuilder str = new StringBuilder();
            tokenizer.nextToken();
            while (true) {
                peeked = tokenizer.peek();
                if (StringUtils2.isBlank(peeked))
                    expect(tokenizer, "\"");
                if (peeked.equals("\"")) {
                    tokenizer.nextToken();
                    return str.toString();
                }
                tokenizer.nextToken();
                str.append(peeked);
            }
        }
        if (peeked.equals("("))
            return parseList(tokenizer);
        // Anything else is a single bare token taken as the value.
        peeked = tokenizer.nextToken();
        return peeked;
    }

    /**
     * Consumes one token and throws through fail when it is not the expected one; the reported
     * position is after that token.
     */
    private void expect(Tokenizer tokenizer, String token) throws Exception {
        String peeked = tokenizer.nextToken();
        if (peeked == null || !peeked.equals(token)) {
            fail(StringUtils2.format("Expected {0} but found {1} instead at position {2}.", new String[] { token, peeked, "" + tokenizer.getPosition() }));
        }
    }

    private void fail(String message) throws Exception {
        throw new Exception("Malformed Oracle Parameters: " + connectionString + "\r\n " + message);
    }

    class Tokenizer {
        private String text;

        private int position;

        private StringBuilder current;

        public Tokenizer(String text) {
            this.text = text;
            this.position = 0;
            this.current = new StringBuilder();
        }

        /**
         * Saves and restores only the position; nextToken empties the builder, so a peek leaves no
         * trace.
         */
        public String peek() {
            int pos = this.position;
            String token = nextToken();
            this.position = pos;
            return token;
        }

        /**
         * Whitespace is dropped anywhere, not only between tokens, so HOST = my host reads as
         * HOST, =, myhost. Each of = ( ) and the double quote is a token of its own and ends any
         * token being built. Null means end of input, and an empty string means only whitespace
         * was left.
         */
        public String nextToken() {
            if (this.position >= this.text.length())
                return null;
            while (this.position < this.text.length()) {
                char ch = this.text.charAt(this.position);
                if (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t') {
                    this.position++;
                    continue;
                }
                if (ch == '=' || ch == '(' || ch == ')' || ch == '"') {
                    if (this.current.length() == 0) {
                        this.current.append(ch);
                        this.position++;
                    }
                    break;
                }
                this.current.append(ch);
                this.position++;
            }
            String token = this.current.toString();
            this.current.setLength(0);
            return token;
        }

        public int getPosition() {
            return this.position;
        }
    }
}
