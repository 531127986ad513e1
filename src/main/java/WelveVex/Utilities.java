package WelveVex;

/**
 * The string and byte helpers of StringUtil under the name some callers use for them.
 */
public class Utilities extends StringUtil {
}
