package WelveVex;

import java.sql.Types;

class ConverterFactory {

    /**
     * Only conversions to VARCHAR are supported. Any other pair, including an unknown source type,
     * returns null, so callers must handle null.
     */
    public static ValueCast create(ColumnInfo2 fromColumn, ColumnInfo2 toColumn) throws Exception {
        return castOf(fromColumn.getSqlType(), toColumn.getSqlType());
    }

    /**
     * Marks a mapped column whose value is read through the typed getValue of its result set
     * rather than converted.
     */
    public static final ValueCast defaultHandler = new IdentityTransformer();

    /**
     * The cast of a column whose type is mapped from one type to another: the one create gives,
     * else defaultHandler.
     */
    public static ValueCast selectHandler(int from, int to) {
        ValueCast cast = castOf(from, to);
        return cast == null ? defaultHandler : cast;
    }

    private static ValueCast castOf(int from, int to) {
        switch (from) {
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.FLOAT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                switch (to) {
                    case Types.VARCHAR:
                        return new NumberValueCast();
                }
                return null;

            case Types.DATE:
                switch (to) {
                    case Types.VARCHAR:
                        return new DateValueCast();
                }
                return null;

            case Types.TIME:
                switch (to) {
                    case Types.VARCHAR:
                        return new TimeValueCast();
                }
                return null;

            case Types.TIMESTAMP:
                switch (to) {
                    case Types.VARCHAR:
                        return new TimestampValueCast();
                }
                return null;

            // 66647 is not a java.sql.Types constant. Here it marks the UUID column type.
            case 66647: // UUID type code
                switch (to) {
                    case Types.VARCHAR:
                        return new UuidToVarcharCast();
                }
                return null;
        }
        return null;
    }
}
