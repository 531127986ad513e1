package WelveVex;

/**
 * The filemtime formatter: getfilemtime under its other registry name; adds nothing to
 * FileModifiedTimeFunction2.
 */
public class FileMtimeFormatter extends FileModifiedTimeFunction2 {
}
