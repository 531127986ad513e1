/*
 * A ValidationException for corrupt compressed data, carrying a fixed or caller-supplied message.
 */
package WelveVex;

public class CompressedDataException extends ValidationException {

    public CompressedDataException() {
        super("Compressed data is corrupt");
    }

    public CompressedDataException(String message) {
        super(message);
    }
}
