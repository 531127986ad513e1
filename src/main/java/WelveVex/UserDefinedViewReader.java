/*
 * Reads a views file through a JsonDocument under a read lock and collects pairs of query text and
 * name from parser callbacks. writeComment raises depth, and writeAttribute acts and then lowers
 * it. At depth 3, element names build a buffer that an attribute value of "query" captures as the
 * current query. At depth 2, an attribute value stores that query under the value as its name.
 * After read, callers loop on hasNext and then call getQuery and getName.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads user defined views from a file.
 */
class UserDefinedViewReader extends KeyedBase implements CharSink, TextHandler {

    public UserDefinedViewReader(String name, ErrorSink handler) {
        super(name, handler);
        this.name = name;
    }

    public void read() throws Exception {
        ConcurrencyLock lock = cachedEntry();
        try {
            lock.lockRead();
            if (parser == null) {
                parser = new JsonDocument(this);
                parser.config("StringProcessingOptions=3");
            }
            // The cursor and lists are reset before each parse, so a second read replaces the
            // earlier results.
            index = -1;
            count = 0;
            depth = 0;
            queries = new ArrayList();
            names = new ArrayList();
            try {
                // Any parse failure becomes the "Unable to read" error. The parser is reset and
                // dropped in every case, so each read builds a new one.
                parser.setInputFile(name);
                parser.readInput();
            } catch (Exception ex) {
                throw Messages3.format("UserDefinedViewReader", "Unable to read from the file.", new Object[0]);
            } finally {
                if (parser != null) {
                    parser.reset();
                    parser = null;
                }
            }
            // count is fixed only after parsing ends, and hasNext iterates up to it.
            count = queries.size();
        } finally {
            lock.unlockRead();
        }
    }

    public void reset() {
        index = -1;
        count = 0;
    }

    public boolean hasNext() {
        if (queries == null) {
            return false;
        }
        // hasNext advances the cursor. With a count of 3, index moves through 0, 1 and 2, and the
        // fourth call returns false. getQuery or getName before the first hasNext calls get(-1),
        // which throws.
        if (index >= (count - 1)) {
            return false;
        }
        index++;
        return true;
    }

    public String getQuery() {
        if (queries == null) {
            return null;
        }
        return queries.get(index);
    }

    public String getName() {
        if (names == null) {
            return null;
        }
        return names.get(index);
    }

    @Override
    public void beginElement(String name) {
        // Element names are collected only at depth 3, the level where a query is assembled.
        if (depth == STATE_QUERY) {
            buffer.append(name);
        }
    }

    @Override
    public void writeAttribute(String value) {
        switch (depth) {
            case STATE_VALUE:
                addEntry(currentQuery, value);
                break;
            case STATE_QUERY:
                if (StringUtil2.equalsName("query", value)) {
                    currentQuery = buffer.toString();
                    buffer.setLength(0);
                }
                break;
        }
        // depth is lowered after every attribute, balancing the increment in writeComment.
        depth--;
    }

    @Override
    public void writeValue(int type, String value) {
    }

    @Override
    public void writeText(String value) {
    }

    @Override
    public void writeCdata(String value) {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement() {
    }

    @Override
    public void writeComment(String value) {
        depth++;
        buffer.setLength(0);
    }

    @Override
    public void write(char[] chars, int pos, int len) {
        // Characters reach the parser only while a read is in progress, since parser is null
        // otherwise.
        if (parser != null) {
            parser.writeChars(chars, pos, len);
        }
    }

    private void addEntry(String entry, String key) {
        queries.add(entry);
        names.add(key);
    }

    private static final int STATE_VALUE = 2;
    private static final int STATE_QUERY = 3;
    private int depth = 0;
    private StringBuilder buffer = new StringBuilder();
    private JsonDocument parser;
    private List<String> queries;
    private List<String> names;
    private String currentQuery;
    private int index = -1;
    private int count = 0;

}
