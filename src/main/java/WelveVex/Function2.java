package WelveVex;

/**
 * A script formatter or function: a description of its use and the call that formats the
 * attribute values with the given parameters. The language service calls evaluate(values,
 * params) and a description getter.
 *
 * Implementations write the description and the call under one of several names; each name
 * below forwards to the next, in a ring, so that whichever one a class writes answers for all
 * of them. A class must write at least one member of each ring.
 */
public interface Function2 {

    /** The description of the formatter, as an rsb:info element. */
    default String getInfo() {
        return describe();
    }

    default String describe() {
        return getDescription();
    }

    default String getDescription() {
        return getDocumentation();
    }

    default String getDocumentation() {
        return getXmlDescriptor();
    }

    default String getXmlDescriptor() {
        return getXmlDescription();
    }

    default String getXmlDescription() {
        return getMetadata();
    }

    default String getMetadata() {
        return getHelpText();
    }

    default String getHelpText() {
        return getHelp();
    }

    default String getHelp() {
        return getFormatterDescriptor();
    }

    default String getFormatterDescriptor() {
        return getXmlInfo();
    }

    default String getXmlInfo() {
        return getInfo();
    }

    /**
     * Formats the attribute values with the parameters; the form the language service calls.
     */
    default String evaluate(String[] values, String[] params) throws DatabaseException {
        try {
            return format(values, params);
        } catch (DatabaseException e) {
            throw new DatabaseException(getClass().getSimpleName(), e.getMessage());
        }
    }

    default String format(String[] values, String[] params) throws DatabaseException {
        return execute(values, params);
    }

    default String execute(String[] values, String[] params) throws DatabaseException {
        return implode(values, params);
    }

    /**
     * Hands the values, then the parameters, in one array to the single-array form.
     */
    default String implode(String[] values, String[] params) throws DatabaseException {
        String[] all = new String[(values == null ? 0 : values.length) + (params == null ? 0 : params.length)];
        int n = 0;
        if (values != null) {
            for (String v : values) all[n++] = v;
        }
        if (params != null) {
            for (String p : params) all[n++] = p;
        }
        return format3(all);
    }

    /** Formats one array that holds the values first and then the parameters. */
    default String format3(String[] args) throws DatabaseException {
        return evaluate(args);
    }

    default String evaluate(String[] args) throws DatabaseException {
        return compute(args);
    }

    /**
     * Hands the first entry as the value and the rest as parameters to the single-value form.
     */
    default String compute(String[] args) throws DatabaseException {
        String value = (args == null || args.length == 0) ? null : args[0];
        String[] rest = new String[(args == null || args.length == 0) ? 0 : args.length - 1];
        for (int i = 0; i < rest.length; i++) rest[i] = args[i + 1];
        return formatSingle(value, rest);
    }

    /** Formats one attribute value with the parameters. */
    default String formatSingle(String value, String[] params) throws DatabaseException {
        return format(value, params);
    }

    /** Same as formatSingle. */
    default String format(String value, String[] params) throws DatabaseException {
        return apply(value, params);
    }

    /** Same as formatSingle. */
    default String apply(String value, String[] params) throws DatabaseException {
        return evaluate(new String[]{value}, params);
    }
}
