/*
 * Parses a records file and its companion definitions file into an ObjectScope. The file name
 * first sets the scope's id, name and owner through two patterns. Then the text is scanned for a
 * "from records..." import, whose .py file in the same folder supplies named record definitions,
 * and finally the "structure = [ ... ]" block is read into a tree of segments. Every parser reads
 * tokens from a shared TokenReader, so each must leave it positioned just after what it consumed.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Support that can help parse records files.
 */
class RecordsFileParser extends ResultBase {

    /**
     * Legacy name: 3 digits, 5 digits, one more digit, then ".py".
     */
    static PatternHelper legacyNamePattern = new PatternHelper("(\\d{3,3})(\\d{5,5})\\d\\.py");
    /**
     * Current name: 6 word characters, 4 letters or digits, 2 word characters, then ".py".
     */
    static PatternHelper namePattern = new PatternHelper("(\\w{6,6})([a-zA-Z0-9]{4,4})\\w\\w\\.py");

    /**
     * IO failures are wrapped in ApiException, and the reader is closed whether parsing succeeds
     * or fails.
     */
    public static ObjectScope parseFile(String inputFile) {
        File file = new File(inputFile);
        TokenReader reader = null;
        try {
            reader = new TokenReader(new FileInputStream(file));
            return parseStructure(reader, file);
        }
        catch (IOException ex) {
            throw new ApiException(ex);
        }
        finally {
            if (reader != null) reader.close();
        }
    }
    
    /**
     * Reads "[name, usage, size, type]", where size is a number, "(min, max)" or a nested "[...]"
     * list of elements; for example "[ABC, M, (1, 35), AN]" gives name ABC, separator 'M', min 1,
     * max 35 and text AN.
     */
    protected static GroupNode parseElement(TokenReader input) {
        GroupNode result;
        String token;
        if (input.isEof()) return null;

        token = input.readToken();
        // The opening bracket is optional, and a leading "]" returns null, which tells list
        // parsers the list has ended.
        if (input.matchesIgnoreCase(token, "[")) {
            token = input.readToken();
        }
        else if (input.matchesIgnoreCase(token, "]")) {
            return null;
        }
        input.requireToken(token, "element name");
        result = new GroupNode();
        result.setName(token);

        input.expectToken(input.readToken(), ",");
        token = input.readRequiredToken("element usage");
        // Only the first character of the usage token is kept.
        result.setSeparator(token.charAt(0));

        input.expectToken(input.readToken(), ",");
        token = input.readRequiredToken("element max length, '(' or '['");

        //check for sub-group
        if (input.matchesIgnoreCase(token, "[")) {
            parseElementList(result, input);
            input.expectToken(input.readToken(), "]");
            return result; //skip final data type: we didn't have one
        }

        //check for min,max group
        else if (input.matchesIgnoreCase(token, "(")) {
            token = input.readRequiredToken("element min length");
            result.setMinOccurs(StringUtil3.parseInt(token));
            input.expectToken(input.readToken(), ",");
            token = input.readRequiredToken("element max length");
            result.setMaxOccurs(StringUtil3.parseInt(token));
            input.expectToken(input.readToken(), ")");
        }
        else { //treat this as an element length
            // A bare number sets only the maximum, and the minimum keeps its default.
            result.setMaxOccurs(StringUtil3.parseInt(token));
        }

        //read data type
        input.expectToken(input.readToken(), ",");
        token = input.readToken();
        input.requireToken(token, "element data type");
        // The data type is stored as the node's text.
        result.setText(token);

        input.expectToken(input.readToken(), "]");
        return result;
    }

    /**
     * Elements are separated by commas, and a "]" after an element ends the list.
     */
    private static void parseElementList(GroupNode parent, TokenReader in) {
        while (true) {
            GroupNode child = parseElement(in);
            if (child == null) break;
            parent.addChild(child);

            String next = in.readToken();
            if (in.matchesIgnoreCase(next, "]")) break;
            in.expectToken(next, ",");
        }
    }

    /**
     * The reader is closed even when parsing throws.
     */
    public static Hashtable parseRecordDefsFile(File file)
            throws IOException {

        TokenReader reader = new TokenReader(new FileInputStream(file));
        try {
            return parseRecordDefs(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects "recorddefs = { NAME: x [ elements ], ... }" and returns definitions keyed by name.
     */
    public static Hashtable parseRecordDefs(TokenReader input) {
        Hashtable result = new Hashtable();

        //Search for start of recorddefs statement
        while (true) {
            // Tokens before the keyword are skipped, and each one passes requireToken first.
            String token = input.readToken();
            input.requireToken(token, "recorddefs");
            if (input.matchesIgnoreCase(token, "recorddefs")) break;
        }
        input.expectToken(input.readToken(), "=");
        input.expectToken(input.readToken(), "{");

        //Loop through record definitions
        while (true) {
            NamedNode3 child = parseRecordDef(input);
            if (child == null) break;
            PlatformUtils.mapPut(result, child.getName(), child);

            // Definitions are separated by commas, and "}" ends the table.
            String next = input.readRequiredToken(", or }");
            if (input.matchesIgnoreCase(next, "}")) break;
            input.expectToken(next, ",");
        }
        return result;
    }

    /**
     * Returns null at end of input, on an empty token or on "}", so callers can stop their loops.
     */
    public static NamedNode3 parseRecordDef(TokenReader input) {
        String name;
        NamedNode3 result;
        if (input.isEof()) return null;

        String token = input.readToken();
        if (StringUtil3.isEmpty(token)) return null;
        if (input.matchesIgnoreCase(token, "}")) return null;
        name = token;

        input.expectToken(input.readToken(), ":");
        result = new NamedNode3(name);

        // The token after the colon is read and discarded.
        token = input.readToken(); //ignore: not sure what it means
        input.expectToken(input.readToken(), "[");

        while (true) {
            GroupNode child = parseElement(input);
            if (child == null) break;
            result.addChild(child);

            String next = input.readRequiredToken(", or ]");
            if (input.matchesIgnoreCase(next, "]")) break;
            input.expectToken(next, ",");
        }
        return result;
    }

    /**
     * Reads "{ID: tag, MIN: n, MAX: n, LEVEL: [ {...}, ... ]}" into a segment, and child segments
     * under LEVEL recurse through parseSegmentLevels.
     */
    public static RecordNode parseSegment(
            TokenReader input) {
        String token;
        if (input.isEof()) return null;
        token = input.readToken();
        if (input.matchesIgnoreCase(token, "{")) {
            token = input.readToken();
        }
        else if (input.matchesIgnoreCase(token, "]")) {
            return null;
        }
        RecordNode result = new RecordNode();
        do {
            String name = token;
            input.expectToken(input.readToken(), ":");
            // Key names are compared ignoring case.
            if (name.equalsIgnoreCase("ID")) {
                token = input.readRequiredToken("segment tag");
                result.setTag(token);
            }
            else if (name.equalsIgnoreCase("MIN")) {
                token = input.readRequiredToken("min occurs");
                result.setMinOccurs(StringUtil3.parseInt(token));
            }
            else if (name.equalsIgnoreCase("MAX")) {
                token = input.readRequiredToken("max occurs");
                result.setMaxOccurs(StringUtil3.parseInt(token));
            }
            else if (name.equalsIgnoreCase("LEVEL")) {
                parseSegmentLevels(input, result);
            }

            // After each key's value comes "," and another key, or "}" to close the segment.
            token = input.readToken();
            if (input.matchesIgnoreCase(token, "}")) break;
            input.expectToken(token, ",");
            token = input.readRequiredToken("field name");
        } while (true);
        return result;
    }

    private static void parseSegmentLevels(TokenReader input, RecordNode parent) {
        input.expectToken(input.readToken(), "[");
        while (true) {
            RecordNode child = parseSegment(input);
            if (child == null) break;
            parent.addChild(child);

            // Any token between children other than "]" is read without being checked.
            String next = input.readRequiredToken(", or ]");
            if (input.matchesIgnoreCase(next, "]")) break;
        }
    }

    private static ObjectScope parseStructure(TokenReader input, File file)
            throws IOException {

        ObjectScope result = new ObjectScope();
        // The file name sets id, name and owner before any content is read.
        applyNamePattern(result, file.getName());

        // Tokens are scanned until a "from" whose following name starts with "records"; other
        // "from" lines are passed over.
        while (true) {
            String token = input.readRequiredToken("records file name");
            if (input.matchesIgnoreCase("from", token)) {
                token = input.readRequiredToken("import file name");
                if (token.startsWith("records")) {
                    // The imported module is looked up as "<name>.py" next to the records file.
                    File idsFile = new File(file.getParent(), token + ".py");
                    result.setEntries(parseRecordDefsFile(idsFile));
                    break;
                }
            }
        }

        if (true) {
            String token;
            while (true) {
                token = input.readToken();
                input.requireToken(token, "structure");
                if (input.matchesIgnoreCase(token, "structure")) break;
            }
            input.expectToken(input.readToken(), "=");
            input.expectToken(input.readToken(), "[");
            // The structure holds one root segment, which becomes the scope's parent.
            result.setParent(parseSegment(input));

            token = input.readToken();
            // A comma after the root segment is allowed before the closing "]".
            if (token.equals(",")) token = input.readToken();
            input.expectToken(token, "]");
        }
        else {
            throw StringUtil3.genericError("Could not locate import statement for records file.");
        }
        return result;
    }

    /**
     * The legacy pattern is tried first and wins when it matches; for example "123456789.py" gives
     * id 0, name "123" and owner "45678".
     */
    private static void applyNamePattern(ObjectScope definition, String name) {

        // Each pattern is a shared static object, so it is locked while matching to keep
        // concurrent parses from using it at the same time.
        synchronized (legacyNamePattern) {
            RegexCursor match = legacyNamePattern.matcher(name);
            if (match.hasMatch()) {
                definition.setId(0);
                definition.setName(match.group(1).toUpperCase());
                definition.setOwner(match.group(2).toUpperCase());
                return;
            }
        }
        synchronized (namePattern) {
            RegexCursor match = namePattern.matcher(name);
            if (match.hasMatch()) {
                // Example: "ABCDEF1234xy.py" gives id 1, name "ABCDEF" and owner "1234".
                definition.setId(1);
                definition.setName(match.group(1).toUpperCase());
                definition.setOwner(match.group(2).toUpperCase());
            }
        }
    }
}
