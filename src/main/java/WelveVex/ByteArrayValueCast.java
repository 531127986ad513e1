/*
 * Turns a byte array column value into text: the bytes go through the shared formatter in
 * ValueConverter2.template and get a "0x" prefix. Null passes through as null, and any other type
 * raises a DatabaseException.
 */
package WelveVex;

class ByteArrayValueCast implements ValueCast {



    @Override
    public Object convert(Object value, TableTransferSettings column) throws Exception {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            try {
                String strval = "0x" + ValueConverter2.template.formatValue(value);

                return strval;
            } catch (Exception e) {
                throw new DatabaseException("NumberValueCast", e.getMessage());
            }
        }
        else {
            throw new DatabaseException("NumberValueCast", "Could not cast the value to string with \"" + value.getClass().getName() + "\".");
        }

    }
}
