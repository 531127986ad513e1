/*
 * Database exception that carries only a message and passes an empty string as the first argument.
 */
package WelveVex;

public class ParameterException extends DatabaseException {

    public ParameterException(String message) {
        super("", message);
    }
}
