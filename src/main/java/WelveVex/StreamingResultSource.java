/*
 * Marks a result source as a ProtocolLogger without adding any methods.
 */
package WelveVex;

public interface StreamingResultSource extends ProtocolLogger {
}
