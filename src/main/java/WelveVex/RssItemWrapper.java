package WelveVex;

import java.util.HashMap;
import java.util.Vector;

/**
 * Presents a feed item as a row of metadata and as an item of named values. Reads go to the item;
 * writes go to it only while the wrapper is writable, and fail otherwise.
 */
public class RssItemWrapper implements MetadataTable, Column3 {
    private final Appender item;
    private boolean writable;

    public RssItemWrapper(Appender item) {
        this(item, false);
    }

    public RssItemWrapper(Appender item, boolean writable) {
        this.item = item;
        this.writable = writable;
    }

    public Appender getItem() {
        return item;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    private void checkWritable() {
        if (!writable) {
            throw new SqlException(0, "The item is read-only.");
        }
    }

    @Override
    public String getValue(String key) {
        return item.getValue(key);
    }

    @Override
    public void setValue(String key, String value) throws DatabaseException {
        checkWritable();
        item.setValue(key, value);
    }

    @Override
    public String getRaw(String key) {
        return item.getRaw(key);
    }

    @Override
    public String getValueAt(String key, int index) throws DatabaseException {
        return item.getValueAt(key, index);
    }

    @Override
    public int getIndex(String key) throws DatabaseException {
        return item.getIndex(key);
    }

    @Override
    public String[] getNames() {
        return item.getNames();
    }

    @Override
    public String[] getChildren(String query) {
        return item.getChildren(query);
    }

    @Override
    public void setRaw(String key, String value) {
        checkWritable();
        item.setRaw(key, value);
    }

    @Override
    public void setValueAt(String key, String value, int index) throws DatabaseException {
        checkWritable();
        item.setValueAt(key, value, index);
    }

    @Override
    public void setNameAt(int index, String name) throws DatabaseException {
        checkWritable();
        item.setNameAt(index, name);
    }

    @Override
    public void setValueAtIndex(int index, String name, int isHexEncode) throws DatabaseException {
        checkWritable();
        item.setValueAtIndex(index, name, isHexEncode);
    }

    @Override
    public void remove(String key) throws DatabaseException {
        checkWritable();
        item.remove(key);
    }

    @Override
    public void copyFrom(MetadataTable metadata) throws DatabaseException {
        checkWritable();
        item.copyFrom(metadata);
    }

    @Override
    public void setFlag(boolean isMultiValued) {
        item.setFlag(isMultiValued);
    }

    @Override
    public boolean isFlag() {
        return item.isFlag();
    }

    @Override
    public HashMap getMap() throws DatabaseException {
        return item.getMap();
    }

    @Override
    public void setMap(HashMap map) {
        checkWritable();
        item.setMap(map);
    }

    @Override
    public Vector getVector() {
        return item.getVector();
    }

    @Override
    public void setVector(Vector values) {
        checkWritable();
        item.setVector(values);
    }

    @Override
    public int getCount(String key) throws DatabaseException {
        return item.getCount(key);
    }

    @Override
    public void addValue(String key, String value) throws DatabaseException {
        checkWritable();
        item.addValue(key, value);
    }

    @Override
    public void setValues(String key, Vector values) throws DatabaseException {
        checkWritable();
        item.setValues(key, values);
    }

    @Override
    public String getNameAt(int i) {
        return item.getNameAt(i);
    }

    @Override
    public String getValueIndex(int index, int isHexEncode) throws DatabaseException {
        return item.getValueIndex(index, isHexEncode);
    }

    @Override
    public int getIndexAt(int i) throws DatabaseException {
        return item.getIndexAt(i);
    }
}
