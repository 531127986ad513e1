package WelveVex;

/**
 * The filemtime formatter: getfilemtime under its other registry name; adds nothing to
 * FileModifiedTimeFunction2.
 */
public class TlsProtocolSupport extends FileModifiedTimeFunction2 {
}
