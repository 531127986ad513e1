package WelveVex;

import java.util.ArrayList;

/**
 * Parses JSON text into records: each item the stream finds under the root path becomes a row of
 * named values, kept in the order the items appear.
 */
class JsonResultParser extends JsonStream implements RecordStoreVisitor {
    private ArrayList<MetadataTable> records = new ArrayList<MetadataTable>();

    public JsonResultParser(RecordStore context) throws DatabaseException {
        super(context);
        setStreamHandler(this);
    }

    /**
     * Parses the text and keeps the items found under the root path; the records of an earlier
     * parse are dropped.
     */
    public void parse(String json, String rootPath) throws DatabaseException {
        this.records = new ArrayList<MetadataTable>();
        parseWithPath(json, rootPath);
    }

    public ArrayList<MetadataTable> getRecords() {
        return this.records;
    }

    @Override
    public void visit(RecordStore store) throws DatabaseException {
        // The stream reuses the current item for the next row, so a copy is kept.
        MetadataTable record = new MemoryDataItem();
        record.copyFrom(store.getCurrent());
        this.records.add(record);
    }
}
