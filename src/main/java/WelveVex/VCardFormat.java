/*
 * Converts between vCard text and a RecordStore of named values. Reading buffers the whole stream
 * and hands it to a VCardReader, which calls onFirstPair for each property and onSecondPair for
 * each parameter; these split structured values into keys, write them to the store and build an
 * HTML table of the rows, stored under the card's FN at END. Writing goes the other way: store
 * names are sorted into known vCard properties, params entries and other fields, then known
 * properties are emitted first. Errors raised in callbacks are kept in one field and thrown once
 * parsing or writing ends.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and writes vCard records.
 */
class VCardFormat extends FormatHandler implements StringPairListener {
    /**
     * HTML table text for the card being read; addRow appends one escaped row per non-blank value,
     * and END stores the finished text.
     */
    private StringBuffer buffer;
    /**
     * Last DatabaseException caught by a callback or by write; a later failure overwrites an
     * earlier one, and read and write throw it when they finish.
     */
    private DatabaseException error;
    /**
     * Lowercased name from the latest onFirstPair; onSecondPair builds parameter keys from it, so
     * a property must arrive before its parameters.
     */
    private String currentName;
    /**
     * Maps each lowercased property name to a Counter whose count becomes the # suffix of its
     * keys, so two TEL lines land on separate keys instead of one.
     */
    private Hashtable propertyCounters = new Hashtable();
    /**
     * Filled by write from params entries: maps the text after the section, such as tel:type, to a
     * Vector of values that line up with the property's item indexes.
     */
    private Hashtable parameters;
    /**
     * Set by read from the context's cardpropertyonly value; when true, properties outside the
     * known set are dropped instead of stored.
     */
    private boolean cardPropertyOnly;
    /**
     * Key under which END stores the HTML table; taken from FN, or unnamed when the card has none.
     */
    private String fullName;

    public VCardFormat() {
        parameters = new Hashtable();
    }

    /**
     * Resets all per-card state; onFirstPair calls it on every BEGIN, so several cards in one
     * input each start with fresh counters, table and name.
     */
    @Override
    public void initialize() {
        buffer = new StringBuffer();
        propertyCounters.clear();
        parameters.clear();
        error = null;
        currentName = "";
        cardPropertyOnly = false;
        fullName = "unnamed";
    }

    @Override
    public void write(OutputStreamWriter dos) throws DatabaseException {
        checkContext();
        RecordStore context = getContext();
        // This local flag shadows the field; write reads its own value from the context and leaves
        // the field alone.
        boolean cardPropertyOnly = ValueParser.parseBoolean(context.readString("cardpropertyonly"));

        try {
            dos.write("BEGIN:VCARD" + LINE_SEPARATOR);

            String prefix = context.readString("prefix");

            // A blank prefix selects every name through the * pattern.
            if (TextUtil.isBlank(prefix)) {
                prefix = "*";
            }

            String[] names = context.getRoot().findNames(prefix);
            Vector cardProperties = new Vector();
            Vector otherProperties = new Vector();

            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                int ppos;

                if (TextUtil.isBlank(name)) {
                    continue;
                }

                String section    = "";
                String sectionVal = "";
                String pname      = names[i];

                // Only the first colon splits, so params:tel:type gives section params and pname
                // tel:type; a name without a colon keeps an empty section.
                if ((ppos = names[i].indexOf(':')) > -1) {
                    section    = names[i].substring(0, ppos).toLowerCase();
                    pname      = names[i].substring(ppos + 1);
                }

                // known vCard fields
                if (KNOWN_PROPERTIES.containsKey(name.toUpperCase())) {
                    // Reached only when the whole uppercased name is in the known set; a name with
                    // a section such as params:tel never is, because this lookup ignores the split
                    // above.
                    cardProperties.add(name);
                }
                // parameters
                else if (section.equals("params")) {
                    // Items are read as name#1 through name#num, so three items give name#1,
                    // name#2, name#3; with a blank pname the Vector stays empty but is still
                    // stored.
                    int num = context.countItems(name);
                    Vector parms = new Vector(num);

                    if (!TextUtil.isBlank(pname)) {
                        for (int j = 0; j < num; j++) {
                            parms.add(context.readString(name + "#" + (j + 1)));
                        }
                    }

                    parameters.put(pname, parms);
                }
                /// all the leftover fields
                else if (!cardPropertyOnly) {
                    // Leftover fields join the second pass only when cardpropertyonly is false;
                    // otherwise they are never written.
                    otherProperties.add(name);
                }
            }

            // The loop above must finish before the first writeProperty, because collectParameters
            // reads the parameter map it fills; known properties are written before all others.
            for (int i = 0; i < cardProperties.size(); i++) {
                writeProperty(dos, (String) cardProperties.get(i), true);
            }

            if (!cardPropertyOnly) {
                for (int i = 0; i < otherProperties.size(); i++) {
                    writeProperty(dos, (String) otherProperties.get(i), false);
                }
            }

            dos.write("END:VCARD" + LINE_SEPARATOR);
        } catch (Exception e) {
            // Any failure, including an IO error, is turned into one DatabaseException raised
            // after the loop.
            error = new DatabaseException("rsb:write", e.getMessage());
        }

        if (error != null) {
            throw error;
        }
    }

    private void writeProperty(OutputStreamWriter dos, String name,
        boolean cardProperty) throws IOException, DatabaseException {
        // A count above one writes every item by index; a count of zero or one writes index 0
        // once, so every listed name yields at least one line.
        int num = getContext().countItems(name);

        if (num > 1) {
            for (int i = 0; i < num; i++) {
                writePropertyValue(dos, name, i, cardProperty);
            }
        } else {
            writePropertyValue(dos, name, 0, cardProperty);
        }
    }

    private void writePropertyValue(OutputStreamWriter dos, String name, int idx, boolean cardProperty)
        throws IOException, DatabaseException {
        RecordStore context = getContext();
        String       fullPropertyName = name;
        String       pname            = name.toUpperCase();
        int          ppos;

        // Strips any section from the printed name, so GROUP1:TEL prints as TEL, while
        // fullPropertyName keeps the full name for the lookup.
        if ((ppos = pname.indexOf(':')) > -1) {
            pname = pname.substring(ppos + 1);
        }

        // Item 0 is read from the bare name and item i from name#(i+1): three tel items are read
        // from tel, tel#2 and tel#3.
        if (idx > 0) {
            fullPropertyName += ("#" + (idx + 1));
        }

        // The X- test is case-sensitive on the stored name: a non-card name myfield prints as
        // X-CUSTOM-MYFIELD, X-SKYPE keeps its name, and x-skype becomes X-CUSTOM-X-SKYPE.
        if (!cardProperty && !name.startsWith("X-")) {
            pname = "X-CUSTOM-" + pname;
        }

        // collect the parameters
        Vector parameters = new Vector();
        // Lookup uses the original-case name, so parameters match only when their params entry
        // spells the property the same way.
        collectParameters(name, idx, parameters);

        /// write the property
        String pvalue = context.readString(fullPropertyName);
        dos.write(pname);

        // write the parameters for the given field
        if (parameters.size() > 0) {
            EscapedText param;

            // Each parameter is written as a semicolon, its label, an equals sign and
            // EscapedText.quote() of the value; the order follows Hashtable enumeration and is not
            // fixed.
            for (int i = 0, endi = parameters.size(); i < endi; i++) {
                param = (EscapedText) parameters.get(i);
                dos.write(";");
                dos.write(param.label);
                dos.write("=");
                dos.write(param.quote());
            }
        }

        dos.write(":" + pvalue + LINE_SEPARATOR);
    }

    /**
     * Example: for property tel at idx 1 with entry tel:type mapped to home and work, one
     * EscapedText with label TYPE and raw value work is added.
     */
    private void collectParameters(String name, int idx, Vector pvector) {
        String key;

        for (Enumeration e = this.parameters.keys(); e.hasMoreElements(); ) {
            key = (String) e.nextElement();

            // Matches the name followed by a colon, so a key like "telx" does not match "tel"; the
            // length test below then needs at least one character after the colon.
            if (key.startsWith(name + ":")) {
                Vector v = (Vector) parameters.get(key);

                // An idx past the end of the Vector means this item has no value for that
                // parameter, so it is skipped rather than failing.
                if (idx < v.size() && name.length() + 1 < key.length()) {
                    EscapedText equivalentEscape = new EscapedText();
                    equivalentEscape.label   = key.substring(name.length() + 1).toUpperCase();
                    equivalentEscape.rawValue = (String) v.get(idx);
                    pvector.add(equivalentEscape);
                }
            }
        }
    }

    /**
     * Every line written, including BEGIN and END, ends with CRLF.
     */
    private static String LINE_SEPARATOR = "\r\n";
    /**
     * Uppercase names that write treats as standard properties; only the keys matter, each mapped
     * to the shared MARKER. The read path uses its own chain of name tests, so changing this set
     * changes writing only.
     */
    private static Hashtable KNOWN_PROPERTIES = new Hashtable();
    private static Object MARKER = new Object();

    static {
        KNOWN_PROPERTIES.put("BEGIN", MARKER);
        KNOWN_PROPERTIES.put("END", MARKER);
        KNOWN_PROPERTIES.put("SOURCE", MARKER);
        KNOWN_PROPERTIES.put("KIND", MARKER);
        KNOWN_PROPERTIES.put("BDAY", MARKER);
        KNOWN_PROPERTIES.put("ANNIVERSARY", MARKER);
        KNOWN_PROPERTIES.put("PRODID", MARKER);
        KNOWN_PROPERTIES.put("REV", MARKER);
        KNOWN_PROPERTIES.put("UID", MARKER);
        KNOWN_PROPERTIES.put("VERSION", MARKER);
        KNOWN_PROPERTIES.put("TITLE", MARKER);
        KNOWN_PROPERTIES.put("ROLE", MARKER);
        KNOWN_PROPERTIES.put("LANG", MARKER);
        KNOWN_PROPERTIES.put("TZ", MARKER);
        KNOWN_PROPERTIES.put("EMAIL", MARKER);
        KNOWN_PROPERTIES.put("XML", MARKER);
        KNOWN_PROPERTIES.put("NICKNAME", MARKER);
        KNOWN_PROPERTIES.put("ORG", MARKER);
        KNOWN_PROPERTIES.put("MEMBER", MARKER);
        KNOWN_PROPERTIES.put("RELATED", MARKER);
        KNOWN_PROPERTIES.put("CATEGORIES", MARKER);
        KNOWN_PROPERTIES.put("NOTE", MARKER);
        KNOWN_PROPERTIES.put("URL", MARKER);
        KNOWN_PROPERTIES.put("FBURL", MARKER);
        KNOWN_PROPERTIES.put("CALADRURI", MARKER);
        KNOWN_PROPERTIES.put("CALURI", MARKER);
        KNOWN_PROPERTIES.put("FN", MARKER);
        KNOWN_PROPERTIES.put("N", MARKER);
        KNOWN_PROPERTIES.put("PHOTO", MARKER);
        KNOWN_PROPERTIES.put("LOGO", MARKER);
        KNOWN_PROPERTIES.put("SOUND", MARKER);
        KNOWN_PROPERTIES.put("KEY", MARKER);
        KNOWN_PROPERTIES.put("GENDER", MARKER);
        KNOWN_PROPERTIES.put("ADR", MARKER);
        KNOWN_PROPERTIES.put("TEL", MARKER);
        KNOWN_PROPERTIES.put("IMPP", MARKER);
        KNOWN_PROPERTIES.put("GEO", MARKER);
        KNOWN_PROPERTIES.put("CLIENTPIDMAP", MARKER);
    }

    // read functions

    @Override
    public void read(InputStreamReader dis) throws DatabaseException {
        // The flag is read before parsing because the callbacks consult the field while the reader
        // runs.
        checkContext();
        cardPropertyOnly = ValueParser.parseBoolean(getContext().readString("cardpropertyonly"));

        VCardReader reader = new VCardReader(this);
        char[] data = new char[1024];
        StringBuffer total = new StringBuffer();
        int ndx = 0;

        try {
            // The whole input is buffered in 1024-char chunks before parsing starts; the loop ends
            // when read returns 0 or -1.
            while ((ndx = dis.read(data, 0, 1024)) > 0) {
                total.append(data, 0, ndx);
            }
        } catch (Exception e) {
            // The cause is dropped; every read failure gives this same message.
            throw new DatabaseException("rsb:read", "Unable to read from the file.");
        }

        // parse drives onFirstPair and onSecondPair; their failures are kept in error rather than
        // thrown, so they surface only here after all input is parsed.
        reader.parse(total.toString());

        if (error != null) {
            throw error;
        }
    }

    @Override
    public void onFirstPair(String propname, String pvalue) {
        Counter count;
        currentName = propname.toLowerCase();
        String uname = propname.toUpperCase();

        // The first occurrence of a name creates its Counter, and each later one increments it
        // before any value is stored, so repeated names get distinct # suffixes.
        if (!propertyCounters.containsKey(currentName)) {
            count = new Counter();
            propertyCounters.put(currentName, count);
        } else {
            count = (Counter) propertyCounters.get(currentName);
            count.increment();
        }

        RecordStore context = getContext();
        DelimitedTokenizer tok = new DelimitedTokenizer();

        // Counting already happened above, so without a context counters still advance but nothing
        // is stored.
        if (context == null) {
            return;
        }

        try {
            if (uname.equals("BEGIN")) {
                // initialize would wipe error and cardPropertyOnly, so both are saved and
                // restored: an error from an earlier card and the flag read in read survive a new
                // BEGIN.
                DatabaseException pending = error;
                boolean propertyOnly = cardPropertyOnly;
                initialize();
                error = pending;
                cardPropertyOnly = propertyOnly;
                buffer.append("<table>");
                context.getCurrent().clearItems("*");
            }
            // end of vcard section
            else if ((uname.equals("END"))) {
                buffer.append("</table>");

                // The finished table is stored under fullName, which is the card's FN value or
                // unnamed.
                context.putString(fullName, buffer.toString());
            }

            else if ((uname.equals("SOURCE"))) {
                // Plain properties are stored under their lowercased name plus # and the count
                // from this name's Counter, e.g. email#n.
                addRow(context, currentName + "#" + count.count, pvalue);
            }

            else if ((uname.equals("KIND"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            }

            else if ((uname.equals("BDAY"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            }

            else if ((uname.equals("ANNIVERSARY"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("PRODID"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("REV"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("UID"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("VERSION"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("TITLE"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("ROLE"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("LANG"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("TZ"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            }

            else if ((uname.equals("EMAIL"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("XML"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            }

            else if ((uname.equals("NICKNAME"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("ORG"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("MEMBER"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("RELATED"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("CATEGORIES"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("NOTE"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            }

            else if ((uname.equals("URL"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("FBURL"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("CALADRURI"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("CALURI"))) {
                addRow(context, currentName + "#" + count.count, pvalue);
            }

            else if ((uname.equals("FN"))) {
                // FN also names the stored table; when FN appears more than once, the last one
                // names it.
                fullName = pvalue;

                addRow(context, currentName + "#" + count.count, pvalue);
            } else if ((uname.equals("N"))) {
                // Semicolon tokens fill familyname, givenname, additionalnames, honorificprefixes
                // and honorificsuffixes in order; these keys carry no # count, and tokens past the
                // fifth are ignored.
                Vector fdata = new Vector(5);
                tok.setDelimiter(';');

                tok.reset(pvalue);

                while (tok.hasMore()) {
                    fdata.add(tok.nextToken());
                }

                int dsize = fdata.size();

                if (dsize > 0) {
                    addRow(context, "familyname", TextUtil.toText(fdata.get(0)));

                    if (dsize > 1) {
                        addRow(context, "givenname", TextUtil.toText(fdata.get(1)));

                        if (dsize > 2) {
                            addRow(context, "additionalnames", TextUtil.toText(fdata.get(2)));

                            if (dsize > 3) {
                                addRow(context, "honorificprefixes", TextUtil.toText(fdata.get(3)));

                                if (dsize > 4) {
                                    addRow(context, "honorificsuffixes", TextUtil.toText(fdata.get(4)));
                                }
                            }
                        }
                    }
                }
            }

            // binary or URI valued properties
            else if (uname.equals("PHOTO") || uname.equals("LOGO") || uname.equals("SOUND") || uname.equals("KEY")) {
                // Example: data:image/png;base64,xyz has first token data, so image/png goes to
                // photo_type#n, base64 to photo_encoding#n and xyz to photo#n; any other value is
                // stored whole with type URI.
                tok.setDelimiter(':');
                tok.reset(pvalue);

                // nextToken consumes the first token even when it is not data, but the else branch
                // stores the full pvalue, so nothing is lost.
                if (tok.hasMore() && tok.nextToken().toLowerCase().equals("data")) {
                    tok.setDelimiter(';');

                    if (tok.hasMore()) {
                        addRow(context, currentName + "_type#" + count.count, tok.nextToken());
                    }

                    if (tok.remainder().indexOf(',') > -1) {
                        tok.setDelimiter(',');

                        if (tok.hasMore()) {
                            addRow(context, currentName + "_encoding#" + count.count, tok.nextToken());
                        }
                    }

                    addRow(context, currentName + "#" + count.count, tok.remainder());
                } else {
                    addRow(context, currentName + "_type#" + count.count, "URI");
                    addRow(context, currentName + "#" + count.count, pvalue);
                }
            } else if (uname.equals("GENDER")) {
                // Only the first character is inspected, so F;feminine gives female; a blank value
                // or any other letter leaves unknown. The result goes to the fixed key gender with
                // no count.
                String gender = "unknown";

                if (!TextUtil.isBlank(pvalue)) {
                    switch (pvalue.toUpperCase().charAt(0)) {
                    case 'M':
                        gender = "male";

                        break;

                    case 'F':
                        gender = "female";

                        break;

                    case 'O':
                        gender = "other";

                        break;

                    case 'N':
                        gender = "none";

                        break;

                    case 'U':
                        gender = "unknown";

                        break;
                    }
                }

                addRow(context, "gender", gender);
            } else if (uname.equals("ADR")) {
                // Semicolon tokens fill pobox, ext, street, locality, region, code and country in
                // order, each key with # and the count; tokens past the seventh are ignored.
                Vector fdata = new Vector(5);
                tok.setDelimiter(';');
                tok.reset(pvalue);

                while (tok.hasMore()) {
                    fdata.add(tok.nextToken());
                }

                if (0 < fdata.size()) {
                    addRow(context, "adr_pobox#" + count.count, TextUtil.toText(fdata.get(0)));

                    if (1 < fdata.size()) {
                        addRow(context, "adr_ext#" + count.count, TextUtil.toText(fdata.get(1)));

                        if (2 < fdata.size()) {
                            addRow(context, "adr_street#" + count.count, TextUtil.toText(fdata.get(2)));

                            if (3 < fdata.size()) {
                                addRow(context, "adr_locality#" + count.count, TextUtil.toText(fdata.get(3)));

                                if (4 < fdata.size()) {
                                    addRow(context, "adr_region#" + count.count, TextUtil.toText(fdata.get(4)));

                                    if (5 < fdata.size()) {
                                        addRow(context, "adr_code#" + count.count, TextUtil.toText(fdata.get(5)));

                                        if (6 < fdata.size()) {
                                            addRow(context, "adr_country#" + count.count, TextUtil.toText(fdata.get(6)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (uname.equals("TEL")) {
                // Example: tel:123;ext=45 drops the first token tel, leaves 123;ext=45, then
                // stores 123 in tel#n and 45 in ext#n; a value without a colon is used whole.
                tok.reset(pvalue);
                tok.setDelimiter(':');
                if (TextUtil.toText(pvalue).indexOf(':') > -1) {
                    tok.nextToken();
                }

                String val = TextUtil.toText(tok.remainder());

                // does this number have an "ext" specified
                if (val.indexOf("ext") > -1) {
                    tok.setDelimiter(';');
                    val = tok.nextToken();
                    tok.setDelimiter('=');
                    tok.nextToken();
                    addRow(context, "ext#" + count.count, TextUtil.toText(tok.remainder()));
                }

                addRow(context, "tel#" + count.count, val);
            }

            else if (uname.equals("IMPP")) {
                // Only two colon tokens are read: xmpp:user@host stores xmpp as impp_protocol#n
                // and user@host as impp#n.
                tok.setDelimiter(':');
                tok.reset(pvalue);
                addRow(context, "impp_protocol#" + count.count, TextUtil.toText(tok.nextToken()));
                addRow(context, "impp#" + count.count, TextUtil.toText(tok.nextToken()));
            } else if (uname.equals("GEO")) {
                // As with TEL, a value containing a colon loses its first token, so geo:1.5,2.5
                // stores 1.5,2.5 in geo#n.
                tok.setDelimiter(':');
                tok.reset(pvalue);
                if (TextUtil.toText(pvalue).indexOf(':') > -1) {
                    tok.nextToken();
                }
                addRow(context, "geo#" + count.count, TextUtil.toText(tok.remainder()));
            } else if (uname.equals("CLIENTPIDMAP")) {
                // Example: 1;abc stores abc under clientpidmap_1; the key uses the first token
                // instead of a counter.
                tok.setDelimiter(';');
                tok.reset(pvalue);
                addRow(context, currentName + "_" + TextUtil.toText(tok.nextToken()), TextUtil.toText(tok.nextToken()));
            }
            // extension or custom field
            else if (!cardPropertyOnly) {
                // Unknown names are stored under the uppercased name, unlike the lowercased keys
                // above, and only when cardPropertyOnly is false.
                addRow(context, uname + "#" + count.count, pvalue);
            }
        } catch (DatabaseException fexception) {
            // The exception is kept and parsing continues with the next property.
            error = fexception;
        }
    }

    /**
     * Blank values are skipped entirely, with neither a table row nor a store entry. Key and value
     * are HTML-escaped only for the table; the store gets them raw. A store failure is kept in
     * error instead of being thrown.
     */
    private void addRow(RecordStore context, String key, String pvalue) {
        try {
            if (!TextUtil.isBlank(pvalue)) {
                buffer.append("<tr><td>");
                buffer.append(TextUtil.escapeHtml(key));
                buffer.append("</td><td>");
                buffer.append(TextUtil.escapeHtml(pvalue));
                buffer.append("</td></tr>");
                context.writeString(key, pvalue);
            }
        } catch (DatabaseException exception) {
            error = exception;
        }
    }

    /**
     * Stores a parameter of the current property under the lowercased property name, an
     * underscore, the key as given and the property's count: TYPE=home after a TEL line becomes
     * tel_TYPE#n.
     */
    @Override
    public void onSecondPair(String key, String pvalue) {
        Counter count;
        RecordStore context = getContext();

        if (context != null) {
            // Relies on onFirstPair having created this name's Counter; the count matches the
            // property line just stored.
            count = (Counter) propertyCounters.get(currentName);

            try {
                context.writeString(currentName + "_" + key + "#" + count.count, pvalue);
            } catch (DatabaseException exception) {
                error = exception;
            }
        }
    }
}
