/*
 * Single-method contract for converting a value with its column's transfer settings, which may
 * throw; ByteArrayValueCast implements it.
 */
package WelveVex;

public interface ValueCast {

    public Object convert(Object value, TableTransferSettings column) throws Exception;
    
}
