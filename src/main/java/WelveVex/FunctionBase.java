package WelveVex;

/**
 * A SQL function run as a formatter: FormatterBase, whose format3 takes the values and the
 * parameters in one array, with the Function2 calls and description names.
 */
public abstract class FunctionBase extends FormatterBase implements Function2 {

    /**
     * Formats one array that holds the values first and then the parameters; hands on to the
     * other names of the single-array form.
     */
    @Override
    public String format3(String[] values) throws DatabaseException {
        return Function2.super.format3(values);
    }
}
