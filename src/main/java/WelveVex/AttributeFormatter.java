package WelveVex;

/**
 * A formatter of one attribute value: AttributeFormatter2's single-value check in front of the
 * Function2 calls. A subclass writes the single-value form under any of the names Function2 gives
 * it (formatSingle, format or apply) and the description under any of its names.
 */
public abstract class AttributeFormatter extends AttributeFormatter2 implements Function2 {

    /**
     * Formats one attribute value; hands on to the other names of the single-value form.
     */
    @Override
    public String formatSingle(String value, String[] params) throws DatabaseException {
        return Function2.super.formatSingle(value, params);
    }
}
