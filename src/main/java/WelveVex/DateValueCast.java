package WelveVex;

/**
 * Renders DATE values as text, in the form yyyy-MM-dd; null stays null and a value that is not a
 * date throws.
 */
class DateValueCast implements ValueCast {
    @Override
    public Object convert(Object input, TableTransferSettings metadata) throws Exception {
        if (input == null) {
            return null;
        }
        if (input instanceof java.util.Date) {
            return new DateTimeValue(((java.util.Date) input).getTime()).format("yyyy-MM-dd", metadata.utc);
        }
        else if (input instanceof DateTimeValue) {
            return ((DateTimeValue) input).format("yyyy-MM-dd", metadata.utc);
        }

        throw new DatabaseException("DateValueCast",
                "The column type() is not the same as the object type(" + input.getClass().getName() + ")");
    }
}
