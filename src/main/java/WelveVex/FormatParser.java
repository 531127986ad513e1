/*
 * Static recursive-descent readers that turn text definitions, pulled token by token from a
 * StringScanner, into element, code set, composite, set, format spec and message field objects.
 * Each reader consumes its own piece of input and leaves the scanner just past it, so callers can
 * chain readers on one scanner. Nested readers share cursors and counters through one-element
 * arrays (String[] token or pos, int[] state). Through these a callee hands back the token it
 * stopped on, or advances a numbering counter that the caller keeps. Errors are raised through the
 * scanner's requireIfEmpty, expect and fail, and an empty token is treated as the end of input.
 */
package WelveVex;

import java.util.Vector;

class FormatParser {


    /**
     * Reads one element definition of the form number=type,min,max: the number is everything up to
     * '=', then the type token, then two comma-separated integers, all passed to
     * ElementDefinition.
     */
    public static ElementDefinition readElement(StringScanner scanner) {
        String num = scanner.readUntil('=');
        scanner.requireIfEmpty(num, "Element number");

        String type = scanner.readToken();
        scanner.requireIfEmpty(type, "Element data type");

        String delim = scanner.readToken();
        scanner.expect(delim, ",");
        String sMin = scanner.readToken();
        int min = StringUtil3.parseInt(sMin);
        scanner.requireIfEmpty(sMin, "Element min length");
        scanner.expect(scanner.readToken(), ",");
        String sMax = scanner.readToken();
        int max = StringUtil3.parseInt(sMax);
        scanner.requireIfEmpty(sMax, "Element max length");
        return new ElementDefinition(num, type, min, max);
    }

    /**
     * Reads a code set definition: an id, '=', a header of items ending at '%' or at the end of
     * input, then bracketed code sets until the token stream runs out.
     */
    public static ParsedSection readCodeSetDefinition(StringScanner scanner) {
        String codeSetNum = scanner.readToken();
        scanner.requireIfEmpty(codeSetNum, "Element number");

        String delim = scanner.readToken();
        scanner.expect(delim, "=");
        String token = null;
        ParsedSection codeSetDescriptor = new ParsedSection(codeSetNum);

        while (true) {
            token = scanner.readToken();
            if (token.length() <= 0 || token.equals("%")) {
                break;
            }
            String nextToken = scanner.readToken();

            // An item followed by an empty token or '%' is the header's last item, so it is added
            // and the header ends here.
            if (StringUtil3.isEmpty(nextToken) || StringUtil3.equalsNullSafe(nextToken, "%")) {
                codeSetDescriptor.addItem(token);
                break;
            }

            // A triple 'a : b' becomes the single item "a:b"; the token after b is read and
            // dropped, so the next pass starts on a fresh item.
            if (StringUtil3.equalsNullSafe(nextToken, ":")) {
                codeSetDescriptor.addItem(token + ":" + scanner.readToken());
                scanner.readToken();
                continue;
            }

            codeSetDescriptor.addItem(token);
        }

        // startPos numbers code sets that give no explicit position: each unnumbered set takes the
        // counter and bumps it, and an explicit (n) resets the counter to n+1. For [..] [(5)..]
        // [..] the positions are 1, 5, 6; a parsed position of 0 counts as unnumbered.
        int startPos = 1;
        // pos is a one-slot cursor shared with readCodeSet: it enters holding the set's opening
        // '[' and comes back holding the token after the set and its '+' rules, which this loop
        // then tests for emptiness.
        String[] pos = new String[1];
        pos[0] = scanner.readToken();

        while (pos[0].length() > 0) {
            ColumnSpecList codeSet = readCodeSet(scanner, pos);
            if (codeSet.getPosition() == 0) {
                codeSet.setPosition(startPos);
                startPos++;
            } else {
                startPos = codeSet.getPosition() + 1;
            }
            codeSetDescriptor.addChild(codeSet);
        }

        return codeSetDescriptor;
    }

    /**
     * Reads one '[' ... ']' code set, optionally opening with (position) and followed by any '+'
     * usage rules. Names inside braces are added with group set, '*' marks the set as inheriting
     * from its parent, and '#n' sets the depth. A name followed by '-' or ':' and a word is joined
     * into one name, so the tokens A, -, B become "A-B".
     */
    public static ColumnSpecList readCodeSet(StringScanner scanner,
            String[] pos) {
        ColumnSpecList codeSet = new ColumnSpecList();
        scanner.expect(pos[0], "[");

        pos[0] = scanner.readToken();
        if (scanner.matchesIgnoreCase(pos[0], "(")) {
            pos[0] = scanner.readToken();
            codeSet.setPosition(StringUtil3.parseInt(pos[0]));
            pos[0] = scanner.readToken();
            scanner.expect(pos[0], ")");
            pos[0] = scanner.readToken();
        }

        boolean group = false;
        boolean hasReference = false;
        // The name list ends at ']' or when the tokens run out.
        while (pos[0].length() > 0 && !scanner.matchesIgnoreCase(pos[0], "]")) {
            if (scanner.matchesIgnoreCase(pos[0], "{")) {
                group = true;
            } else if (scanner.matchesIgnoreCase(pos[0], "}")) {
                group = false;
            } else if (scanner.matchesIgnoreCase(pos[0], "*")) {
                codeSet.setInheritParent(true);
                String nextToken = scanner.peekToken();
                // The peeked token after '*' is rejected when it is a substring of "-[#", so '*'
                // may not be directly followed by '-', '[' or '#'.
                if ("-[#".contains(nextToken)) {
                    scanner.fail("Failed to parse CodeSet.");
                }
            } else {
                // A lone '-' followed by a word ends the name list early; the read after the loop
                // then takes the token following the '-'.
                if (scanner.matchesIgnoreCase(pos[0], "-")) {
                    boolean bEndOfAll = true;

                    if (!scanner.isWordToken(scanner.peekToken())) {
                        scanner.fail("Failed to parse CodeSet.");
                    }
                    break;
                } else if (!scanner.matchesIgnoreCase(pos[0], ",")) {
                    if (scanner.matchesIgnoreCase(pos[0], "#")) {
                        pos[0] = scanner.readToken();
                        codeSet.setDepth(StringUtil3.parseInt(pos[0]));
                    } else if (scanner.matchesIgnoreCase(pos[0], "|")) {
                        scanner.fail("Failed to parse CodeSet.'|' is not supported.");
                    } else {
                        String nextToken = scanner.peekToken();
                        if (scanner.matchesIgnoreCase(nextToken, "-") || scanner.matchesIgnoreCase(nextToken, ":")) {
                            scanner.readToken();
                            String nextToken2 = scanner.readToken();
                            if (!scanner.isWordToken(nextToken2)) {
                                scanner.fail("Failed to parse CodeSet.");
                            }
                            pos[0] = pos[0] + nextToken + nextToken2;
                        }

                        if (hasReference) {
                            codeSet.addInheritedName(pos[0]);
                        } else {
                            codeSet.addName(pos[0], group);
                        }
                    }
                }
            }
            pos[0] = scanner.readToken();
        }
        // Moves past the closing ']' (or whatever token ended the loop), so that pos[0] holds what
        // follows the set.
        pos[0] = scanner.readToken();

        // Each '+' starts one usage rule. readCodeSetUsedPlace leaves pos[0] on the token after
        // its rule, so consecutive rules chain until a token other than '+' appears.
        while (pos[0].length() > 0 && scanner.matchesIgnoreCase(pos[0], "+")) {
            codeSet.addRule(readCodeSetUsedPlace(scanner, pos));
        }

        return codeSet;
    }

    /**
     * Reads one usage rule starting at '+'. Two layouts are accepted: '+//name//from' for a
     * composite (placeType 1), or '+element/index///from' for an element, and either may end with
     * '-to'.
     */
    public static CodeSetUsedPlace readCodeSetUsedPlace(StringScanner scanner,
            String[] pos) {
        CodeSetUsedPlace usedPlace = new CodeSetUsedPlace();

        scanner.expect(pos[0], "+");
        pos[0] = scanner.readToken();

        // A '/' right after '+' selects the composite layout.
        if (scanner.matchesIgnoreCase(pos[0], "/")) {
            usedPlace.placeType = 1;

            pos[0] = scanner.readToken();
            scanner.expect(pos[0], "/");

            pos[0] = scanner.readToken();
            if (!scanner.isWordToken(pos[0])) {
                scanner.fail("Failed to parse CodeSetUsedPlace.");
            }
            usedPlace.compositeName = pos[0];

            pos[0] = scanner.readToken();
            scanner.expect(pos[0], "/");

            pos[0] = scanner.readToken();
            scanner.expect(pos[0], "/");

            pos[0] = scanner.readToken();
            usedPlace.fromPosition = StringUtil3.parseInt(pos[0]);

            pos[0] = scanner.readToken();

            // An optional '-to' sets the end position; in both cases pos[0] finishes on the first
            // token after the rule.
            if (scanner.matchesIgnoreCase(pos[0], "-")) {
                pos[0] = scanner.readToken();
                usedPlace.toPosition = StringUtil3.parseInt(pos[0]);
                pos[0] = scanner.readToken();
            }

        } else {
            if (!scanner.isWordToken(pos[0])) {
                scanner.fail("Failed to parse CodeSetUsedPlace.");
            }
            usedPlace.elementName = pos[0];

            pos[0] = scanner.readToken();
            scanner.expect(pos[0], "/");

            pos[0] = scanner.readToken();
            usedPlace.elementIndex = StringUtil3.parseInt(pos[0]);

            pos[0] = scanner.readToken();
            scanner.expect(pos[0], "/");

            pos[0] = scanner.readToken();
            scanner.expect(pos[0], "/");

            pos[0] = scanner.readToken();
            scanner.expect(pos[0], "/");

            pos[0] = scanner.readToken();
            usedPlace.fromPosition = StringUtil3.parseInt(pos[0]);

            pos[0] = scanner.readToken();

            if (scanner.matchesIgnoreCase(pos[0], "-")) {
                pos[0] = scanner.readToken();
                usedPlace.toPosition = StringUtil3.parseInt(pos[0]);
                pos[0] = scanner.readToken();
            }
        }

        return usedPlace;
    }

    public static FormatOptions readOrdinalEntry(StringScanner scanner, int[] state) {
        FormatOptions coverageSpec = new FormatOptions();

        String token = scanner.readToken();

        if (scanner.matchesIgnoreCase(token, "[")) {
            token = scanner.readToken();
        }

        if (StringUtil3.isEmpty(token)) {
            return null;
        }

        // A one-character delimiter before the id is kept as the indent character, and the id must
        // follow it.
        if (scanner.isSingleDelimiter(token)) {
            coverageSpec.setIndentChar(token.charAt(0));
            token = scanner.readToken();
            scanner.requireIfEmpty(token, "ID");
        }

        coverageSpec.setEol(token);

        token = scanner.readToken();

        boolean firstArgument = false;
        boolean needIndent = false;

        while (!scanner.matchesIgnoreCase(token, "]") && !StringUtil3.isEmpty(token)) {
            if (scanner.matchesIgnoreCase(token, "@")) {
                String nextToken = scanner.readToken();
                scanner.requireIfEmpty(nextToken, "Ordinal");

                // An explicit '@n' also moves the shared counter to n, so later entries without
                // '@' continue from n+1.
                state[0] = StringUtil3.parseInt(nextToken);
                coverageSpec.setIndent(state[0]);
                needIndent = true;

            } else if (scanner.matchesIgnoreCase(token, ";")) {
                token = scanner.readToken();

                // If a delimiter follows instead of a number, continue skips the read at the end
                // of the loop, so that delimiter is handled as the next directive.
                if (scanner.isSingleDelimiter(token)) {
                    continue;
                }
                coverageSpec.setStartOffset(StringUtil3.parseInt(token));
            } else if (scanner.matchesIgnoreCase(token, ":")) {
                token = scanner.readToken();

                if (scanner.isSingleDelimiter(token)) {
                    continue;
                }
                coverageSpec.setEndOffset(StringUtil3.parseInt(token));

            } else if (scanner.matchesIgnoreCase(token, ",")) {
                token = scanner.readToken();

                // Here a delimiter right after ',' marks the first argument as given but empty, so
                // a later ',n' is read as the line spacing.
                if (scanner.isSingleDelimiter(token)) {
                    firstArgument = true;
                    continue;
                }

                if (!firstArgument) {
                    coverageSpec.setQuoteChar(token.charAt(0));
                    firstArgument = true;

                } else {
                    coverageSpec.setLineSpacing(StringUtil3.parseInt(token));
                }

            }

            token = scanner.readToken();
        }

        // An entry without '@' takes the next counter value: with state starting at 0, the entries
        // [a] [b] [c] get indents 1, 2, 3, and [a] [b @5] [c] get 1, 5, 6.
        if (scanner.matchesIgnoreCase(token, "]")) {
            if (!needIndent) {
                state[0]++;
                coverageSpec.setIndent(state[0]);
            }
            return coverageSpec;
        } else {
            return null;
        }
    }

    /**
     * Reads consecutive '[' entries into list, expanding each '{n ...}' block n times. token[0] is
     * left holding the first token that is neither '[' nor '{', and the caller uses it to decide
     * what follows. The state counter is shared across the whole run, nested blocks included.
     */
    public static void readRepeatedItems(StringScanner scanner, Vector list, String[] token, int[] state) {

        while (true) {
            token[0] = scanner.readToken();
            if (scanner.matchesIgnoreCase(token[0], "[")) {
                FormatOptions coverageSpec = readOrdinalEntry(scanner, state);
                list.add(coverageSpec);
                continue;
            }

            // "{n ...}" adds the enclosed entries n times
            if (scanner.matchesIgnoreCase(token[0], "{")) {

                // The block body is parsed once into tmp and its entries are added repeatedly. '{2
                // [a] [b]}' therefore yields a, b, a, b, where the copies are the same
                // FormatOptions instances carrying the indents assigned on the single parse. The
                // inner call consumes the closing '}' as its stop token.
                Vector tmp = new Vector();
                token[0] = scanner.readToken();
                int repeats = StringUtil3.parseInt(token[0]);
                readRepeatedItems(scanner, tmp, token, state);

                for (int r = 0; r < repeats; r++) {
                    for (int i = 0; i < tmp.size(); i++) {
                        list.add(tmp.get(i));
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Reads 'name = entries [+ pairs] [, refs]': entries go into the composite's item vector,
     * pairs after '+' come through readPair, and comma-separated references are stored as strings.
     */
    public static NamedList readCompositeNumber(StringScanner scanner) {
        String name = scanner.readToken();
        scanner.requireIfEmpty(name, "Composite Number");

        NamedList composite = new NamedList(name);
        String delim = scanner.readToken();
        scanner.expect(delim, "=");

        Vector valueSet = composite.getItems();
        String[] token = new String[1];

        readRepeatedItems(scanner, valueSet, token, new int[]{0});

        // Pairs after "+" are read until readPair finds a delimiter; as in
        // readCompositeNumberWide, the next token is then read for the "," check below.
        if (scanner.matchesIgnoreCase(token[0], "+")) {
            while (true) {
                EncodedValueSet param = readPair(scanner);
                if (param == null) {
                    break;
                }
                composite.addObject(param);
            }
            token[0] = scanner.readToken();
        }

        // References are read up to each ','; the loop stops only when an empty piece is read at
        // the end of input.
        if (scanner.matchesIgnoreCase(token[0], ",")) {
            while (true) {
                String ref = scanner.readUntil(',');
                if (StringUtil3.isEmpty(ref) && scanner.atEnd()) {
                    break;
                }
                composite.addString(ref);
            }
        }
        return composite;
    }

    /**
     * Reads one flag/value pair, chosen by the next character. 'D' takes a token and the text up
     * to ')', and any other non-delimiter character is paired with a number from readNumber(1). A
     * delimiter returns null, which ends the pair list.
     */
    public static EncodedValueSet readPair(StringScanner scanner) {
        EncodedValueSet param = new EncodedValueSet();
        char next = scanner.peekChar();

        if (next == 'D') {
            String flag1 = scanner.readToken();
            String flag2 = scanner.readUntil(')');
            param.parse(flag1, flag2);
            return param;
        }

        if (!scanner.isDelimiter(next)) {
            String flag1 = "" + next;
            String flag2 = scanner.readNumber(1);

            param.parse(flag1, flag2);
            return param;
        }

        return null;
    }

    /**
     * Uses the same grammar as readCompositeNumber but fills a SqlBlock: entries go into its entry
     * vector, '+' pairs go through addEntry and ',' references go through addColumn.
     */
    public static SqlBlock readCompositeNumberWide(StringScanner scanner) {
        String codeSetNum = scanner.readToken();
        scanner.requireIfEmpty(codeSetNum, "Composite Number");

        SqlBlock codeSetDescriptor = new SqlBlock(codeSetNum);
        String delim = scanner.readToken();
        scanner.expect(delim, "=");

        Vector valueSet = codeSetDescriptor.getEntries();

        String[] token = new String[1];

        readRepeatedItems(scanner, valueSet, token, new int[]{0});

        if (scanner.matchesIgnoreCase(token[0], "+")) {
            while (true) {
                EncodedValueSet param = readPair(scanner);
                if (param == null) {
                    break;
                }
                codeSetDescriptor.addEntry(param);
            }
            token[0] = scanner.readToken();
        }

        if (scanner.matchesIgnoreCase(token[0], ",")) {
            while (true) {
                String ref = scanner.readUntil(',');
                if (StringUtil3.isEmpty(ref) && scanner.atEnd()) {
                    break;
                }

                codeSetDescriptor.addColumn(ref);
            }
        }

        return codeSetDescriptor;
    }

    public static TokenState readMaskedEntry(StringScanner reader, int[] state) {
        TokenState coverageSpec = new TokenState();

        String token = reader.readToken();
        if (reader.matchesIgnoreCase(token, "[")) {
            token = reader.readToken();
        }

        if (StringUtil3.isEmpty(token)) {
            return null;
        }

        if (reader.isSingleDelimiter(token)) {
            coverageSpec.setCode(token.charAt(0));
            token = reader.readToken();
            reader.requireIfEmpty(token, "ID");
        }

        coverageSpec.setText(token);
        token = reader.readToken();

        boolean firstArgument = false;
        boolean needIndent = false;

        while (!reader.matchesIgnoreCase(token, "]") && !StringUtil3.isEmpty(token)) {

            if (reader.matchesIgnoreCase(token, "*")) {
                String nextToken = reader.readToken();
                reader.requireIfEmpty(nextToken, "Mask");

                coverageSpec.setSpecIndex(StringUtil3.parseInt(nextToken));
            } else if (reader.matchesIgnoreCase(token, "@")) {
                String nextToken = reader.readToken();
                reader.requireIfEmpty(nextToken, "Ordinal");

                state[0] = StringUtil3.parseInt(nextToken);
                coverageSpec.setLength(state[0]);
                needIndent = true;

            } else if (reader.matchesIgnoreCase(token, ",")) {
                token = reader.readToken();

                // A second ',' right after ',' leaves the first argument empty; continue
                // re-handles that ',' so that the token after it becomes the level.
                if (reader.matchesIgnoreCase(token, ",")) {
                    firstArgument = true;
                    continue;
                }

                if (!firstArgument) {
                    coverageSpec.setDelimiter(token.charAt(0));

                    firstArgument = true;
                } else {
                    // '>' stands for level 200000 instead of a number, and one more token after it
                    // is read and discarded.
                    if (reader.matchesIgnoreCase(token, ">")) {
                        reader.readToken();
                        coverageSpec.setLevel(200000);

                    } else {
                        coverageSpec.setLevel(StringUtil3.parseInt(token));
                    }
                }
            }

            token = reader.readToken();
        }

        // Without '@' the entry's length is the shared counter plus one, as with the indents in
        // readOrdinalEntry.
        if (reader.matchesIgnoreCase(token, "]")) {
            if (!needIndent) {
                state[0]++;
                coverageSpec.setLength(state[0]);
            }
            return coverageSpec;
        } else {
            return null;
        }

    }

    /**
     * Reads set items until '}' or the end of input. Before each bare entry the position advances
     * by delta, so with readSetDefinition's start of 0 and delta of 10 the entries get 10, 20, 30.
     * '+n' changes the step to n, '-n' changes it to -n, and '^' is skipped. '{' opens a nested
     * ElementNode with an optional name and ':depth', filled by a recursive call that shares the
     * same counters.
     */
    public static void readSetItems(StringScanner scanner, Vector list, String[] token,
            int[] state, int[] delta, int[] fieldMask) {

        while (true) {

            token[0] = scanner.readToken();

            TokenState coverageSpec;

            if (scanner.matchesIgnoreCase(token[0], "^")) {
                continue;
            } else if (scanner.matchesIgnoreCase(token[0], "+")) {
                token[0] = scanner.readToken();
                delta[0] = StringUtil3.parseInt(token[0]);
                continue;
            } else if (scanner.matchesIgnoreCase(token[0], "-")) {
                token[0] = scanner.readToken();
                delta[0] = -1 * StringUtil3.parseInt(token[0]);
                continue;
            }

            if (scanner.matchesIgnoreCase(token[0], "{")) {

                ElementNode tree = new ElementNode();

                // Peeking leaves a non-name token unread, so the recursive call below sees it as
                // its first item.
                token[0] = scanner.peekToken();
                if (!scanner.isSingleDelimiter(token[0])) {
                    String name = scanner.readToken();
                    tree.setText(name);
                    token[0] = scanner.peekToken();
                }

                if (scanner.matchesIgnoreCase(token[0], ":")) {
                    token[0] = scanner.readToken();
                    token[0] = scanner.readToken();

                    // ':>' gives the node the largest possible depth, Integer.MAX_VALUE, instead
                    // of a parsed number.
                    if (scanner.matchesIgnoreCase(token[0], ">")) {
                        token[0] = scanner.readToken();
                        tree.setDepth(Integer.MAX_VALUE);
                    } else {
                        tree.setDepth(StringUtil3.parseInt(token[0]));
                    }
                    token[0] = scanner.peekToken();
                }

                readSetItems(scanner, tree.getChildren(), token, state, delta, fieldMask);

                // inheritNameFromFirst runs only after the children have been read into the tree.
                tree.inheritNameFromFirst();
                list.add(tree);
                continue;
            }

            if (scanner.matchesIgnoreCase(token[0], "}") || scanner.atEnd()) {
                break;
            }

            // fieldMask is the length counter that readMaskedEntry advances for entries without
            // '@'.
            coverageSpec = readMaskedEntry(scanner, fieldMask);

            // The position advances even when readMaskedEntry returns null, so a failed entry
            // still uses up a slot.
            state[0] += delta[0];

            if (coverageSpec != null) {
                coverageSpec.setPosition(state[0]);
                list.add(coverageSpec);
            }
        }
    }

    /**
     * Reads 'name = items' into a ParameterList, with positions starting at 0, a step of 10 and
     * the length counter starting at 0.
     */
    public static ParameterList readSetDefinition(StringScanner scanner) {
        String name = scanner.readToken();
        scanner.requireIfEmpty(name, "Set Name");

        ParameterList set = new ParameterList(name);
        scanner.expect(scanner.readToken(), "=");

        Vector list = set.getValues();
        int[] position = {0};
        int[] delta = {10};
        int[] fieldMask = {0};

        String[] token = new String[1];
        readSetItems(scanner, list, token, position, delta, fieldMask);

        return set;
    }

    /**
     * Reads format specs one after another until readSpec sees an empty token and returns them in
     * input order; empty input yields an empty vector.
     */
    public static Vector parseSpecs(String format) {

        Vector descriptors = new Vector();
        StringScanner reader = new StringScanner(format);
        while (true) {
            FormatSpec descriptor = readSpec(reader);
            if (descriptor == null) {
                break;
            }
            descriptors.add(descriptor);
        }

        return descriptors;
    }

    /**
     * Reads one spec: its first character, an optional letter token used as the delimiter
     * character, then either '[start:end:step]' or '*max'. Fields that are not given stay -2. For
     * a range text 1:5:2 split into three parts, the spec gets start 1, end 5 and step 2, with
     * maxTokens -2.
     */
    private static FormatSpec readSpec(StringScanner reader) {
        String token = reader.readToken();
        if (StringUtil3.isEmpty(token)) {
            return null;
        }

        int count = 0;
        char delimiterChar = 0;
        int start = -2;
        int end = -2;
        int step = -2;
        int maxTokens = -2;

        char ch = token.charAt(0);
        String nextToken = reader.peekToken();
        if (!StringUtil3.isEmpty(nextToken)) {
            // Only a letter right after the spec character is taken as the delimiter character;
            // its token is consumed and the following token is peeked.
            if (nextToken.length() > 0 && StringUtil3.isLetter(nextToken.charAt(0))) {
                delimiterChar = nextToken.charAt(0);
                nextToken = reader.readToken();
                nextToken = reader.peekToken();
            }
        }

        if (reader.matchesIgnoreCase(nextToken, "[")) {
            reader.readToken();
            String rangeSpec = reader.readUntil(']');
            String[] parts = StringUtil3.split(rangeSpec, ':');
            if (parts.length > 0 && parts[0].length() > 0) {
                start = StringUtil3.parseInt(parts[0]);
            }
            if (parts.length > 1 && parts[1].length() > 0) {
                end = StringUtil3.parseInt(parts[1]);
            }
            if (parts.length > 2 && parts[2].length() > 0) {
                step = StringUtil3.parseInt(parts[2]);
            }
        } else if (reader.matchesIgnoreCase(nextToken, "*")) {
            reader.readToken();
            maxTokens = StringUtil3.parseInt(reader.readToken());
        }
        return new FormatSpec(ch, delimiterChar,
                start, end, step, maxTokens);
    }

    /**
     * Reads a message line 'where,what,label'. where is a '~'-separated field list, what must be
     * an integer and becomes the type, and label is the rest up to '\0' with the escaped \r and \n
     * sequences turned into real characters. The type argument decides how the where fields map;
     * types other than 0 to 3 leave only flags, label and type set.
     */
    public static FieldMetadata parseMessageLine(StringScanner reader, int type) {
        String ref = reader.readUntil(',');
        reader.requireIfEmpty(ref, "WHERE the text is");
        String text = reader.readUntil(',').trim();
        reader.requireIfEmpty(text, "WHAT the text is");

        if (!isInteger(text)) {
            reader.fail(text + " cannot be parsed as integer");
        }
        String label = reader.readUntil('\0').replace("\\r", "\r").replace("\\n", "\n");

        FieldMetadata dbMsg = new FieldMetadata();
        dbMsg.setFlags(type);
        dbMsg.setLabel(label);
        dbMsg.setType(StringUtil3.parseInt(text));

        Vector n = new Vector();
        splitTokens(ref, "~", n);
        int countN = n.size();
        // In each layout, the field after the fixed ones is a charset index only if it parses as
        // an integer; otherwise it is the original name and there is no charset field. For type 0,
        // db~10~20~33~col~2~5 gives charset 33, name col, scale 2 and precision 5, while
        // db~10~20~col~2 gives name col and scale 2.
        switch (type) {
            case 0:

                if (countN > 0) {
                    dbMsg.setDatabaseName((String) n.get(0));
                }
                if (countN > 1) {
                    dbMsg.setMaxLength(StringUtil3.parseInt((String) n.get(1)));
                }
                if (countN > 2) {
                    dbMsg.setFieldLength(StringUtil3.parseInt((String) n.get(2)));
                }
                if (countN > 3) {
                    if (isInteger((String) n.get(3))) {
                        dbMsg.setCharsetIndex(StringUtil3.parseInt((String) n.get(3)));
                        if (countN > 4) {
                            dbMsg.setOriginalName((String) n.get(4));
                        }
                        if (countN > 5) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(5)));
                        }
                        if (countN > 6) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(6)));
                        }

                    } else {
                        dbMsg.setOriginalName((String) n.get(3));
                        if (countN > 4) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(4)));
                        }
                        if (countN > 5) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(5)));
                        }
                    }
                }
                break;

            // Type 1 starts with a default value and a field length, then applies the same
            // optional charset rule from the third field.
            case 1:
                if (countN > 0) {
                    dbMsg.setDefaultValue((String) n.get(0));
                }
                if (countN > 1) {
                    dbMsg.setFieldLength(StringUtil3.parseInt((String) n.get(1)));
                }
                if (countN > 2) {
                    if (isInteger((String) n.get(2))) {
                        dbMsg.setCharsetIndex(StringUtil3.parseInt((String) n.get(2)));
                        if (countN > 3) {
                            dbMsg.setOriginalName((String) n.get(3));
                        }
                        if (countN > 4) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(4)));
                        }
                        if (countN > 5) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(5)));
                        }
                    } else {
                        dbMsg.setOriginalName((String) n.get(2));
                        if (countN > 3) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(3)));
                        }
                        if (countN > 4) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(4)));
                        }
                    }
                }
                break;

            // Types 2 and 3 have one leading field, the table name or the catalog, so the charset
            // rule applies from the second field.
            case 2:

                if (countN > 0) {
                    dbMsg.setOrgTableName((String) n.get(0));
                }
                if (countN > 1) {
                    if (isInteger((String) n.get(1))) {
                        dbMsg.setCharsetIndex(StringUtil3.parseInt((String) n.get(1)));
                        if (countN > 2) {
                            dbMsg.setOriginalName((String) n.get(2));
                        }
                        if (countN > 3) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(3)));
                        }
                        if (countN > 4) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(4)));
                        }
                    } else {
                        dbMsg.setOriginalName((String) n.get(1));
                        if (countN > 2) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(2)));
                        }
                        if (countN > 3) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(3)));
                        }
                    }
                }
                break;

            case 3:
                if (countN > 0) {
                    dbMsg.setCatalog((String) n.get(0));
                }
                if (countN > 1) {
                    if (isInteger((String) n.get(1))) {
                        dbMsg.setCharsetIndex(StringUtil3.parseInt((String) n.get(1)));
                        if (countN > 2) {
                            dbMsg.setOriginalName((String) n.get(2));
                        }
                        if (countN > 3) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(3)));
                        }
                        if (countN > 4) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(4)));
                        }
                    } else {
                        dbMsg.setOriginalName((String) n.get(1));
                        if (countN > 2) {
                            dbMsg.setScale(StringUtil3.parseInt((String) n.get(2)));
                        }
                        if (countN > 3) {
                            dbMsg.setPrecision(StringUtil3.parseInt((String) n.get(3)));
                        }
                    }
                }
                break;
        }

        return dbMsg;
    }

    /**
     * Splits str on delimiter with LineReader and adds each piece to n, trimmed.
     */
    private static void splitTokens(String str, String delimiter, Vector n) {
        LineReader tokenizer = new LineReader(str, delimiter, false);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            n.add(token.trim());
        }
    }

    /**
     * True only when Integer.parseInt accepts the text, so null, blanks, decimals and values past
     * the int range such as 2147483648 all give false.
     */
    private static boolean isInteger(String intStr) {
        try {
            Integer.parseInt(intStr);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
