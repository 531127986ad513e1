package WelveVex;

public class ParameterException extends FunctionException {

    /**
     * Uses an empty source name.
     */
    public ParameterException(String message) {
        super("", message);
    }
}
