package WelveVex;

/**
 * The rootpath formatter: getrootpath under its other registry name; adds nothing to
 * PathRootFunction.
 */
public class StreamException extends PathRootFunction {
}
