/*
 * A one-method test on a byte array that may throw any exception.
 */
package WelveVex;

public interface BytesPredicate
{
    boolean matches(final byte[] p0) throws Exception;
}
