package WelveVex;

/**
 * The directory formatter: getdirname under its other registry name; adds nothing to
 * DirNameFunction.
 */
public class DirectoryFormatter extends DirNameFunction {
}
