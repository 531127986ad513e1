package WelveVex;

/**
 * Interface for converting one string into another.
 */
public interface StringConverter {

    /**
     * Convert a string into a transformed variant.
     * @param source The source string.
     * @return The converted string.
     */
    abstract String convert(String source);
}
