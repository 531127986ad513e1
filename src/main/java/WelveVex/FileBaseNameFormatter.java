package WelveVex;

/**
 * The filename formatter: getfilename under its other registry name; adds nothing to
 * FileNameFunction.
 */
public class FileBaseNameFormatter extends FileNameFunction {
}
