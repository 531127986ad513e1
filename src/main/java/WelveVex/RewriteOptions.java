package WelveVex;

/**
 * The functions a statement's source knows, as the query rewriters look them up: a function
 * resolver (FunctionResolver) a connection gives for a statement, or a FunctionResolverExtension class
 * names.
 */
public interface RewriteOptions extends FunctionResolver
{
}
