package WelveVex;

/**
 * Base of the symmetric cipher specifications.
 */
public abstract class CipherSpecBase
{
}
