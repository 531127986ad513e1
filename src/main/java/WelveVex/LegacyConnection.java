package WelveVex;

/**
 * Adds nothing to Statement2; it exists only as a separate type.
 */
public class LegacyConnection extends Statement2
{
}
