package WelveVex;

/**
 * Converts one column value into another representation.
 */
public interface ValueCast {

    public Object convert(Object value, ColumnMetadata2 column) throws Exception;
    
}
