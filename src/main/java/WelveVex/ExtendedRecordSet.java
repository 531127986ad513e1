/*
 * Marks a record set as an EdiEventListener, adding no methods of its own.
 */
package WelveVex;

public interface ExtendedRecordSet extends EdiEventListener {
}
