package WelveVex;

/**
 * Common base of the request (statement) types that a file publisher is parameterised with.
 */
public class RequestBase
{
}
