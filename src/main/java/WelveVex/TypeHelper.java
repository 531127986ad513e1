package WelveVex;

import java.sql.Types;

/**
 * Sizes of the java.sql.Types codes used for column and parameter metadata.
 */
public class TypeHelper {

    /**
     * The precision of a column of the given type: the fixed number of digits of an integer,
     * floating point or boolean type, else the column size the metadata reported.
     */
    public static int getDefaultPrecision(int type, int size) {
        switch (type) {
            case Types.BOOLEAN:
            case Types.BIT:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            default:
                return size;
        }
    }

    /**
     * The default precision of a type, from the shared type defaults.
     */
    public static int getPrecision(int type) {
        return AbstractTypeDescriptorProvider.defaults.getPrecision(type);
    }

    /**
     * The default scale of a type, from the shared type defaults.
     */
    public static int getScale(int type) {
        return AbstractTypeDescriptorProvider.defaults.getScale(type);
    }

    /**
     * The column size of a type: the precision for a numeric type, else the type's default size.
     */
    public static int getLength(int type, int precision) {
        return Column.isNumeric(type) ? precision : AbstractTypeDescriptorProvider.defaults.getColumnSize(type);
    }

    /**
     * The name of a type with its size: the JDBC name, followed by the size in parentheses for a
     * character or binary type (VARCHAR(2000)); other types keep the bare name.
     */
    public static String typeNameFor(int type, int size) {
        String name = JavaTypeMapper.getTypeName(type);
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                return (size > 0) ? name + "(" + size + ")" : name;
            default:
                return name;
        }
    }
}
