/*
 * Receives segment text with flags for definition, segment and end of line.
 */
package WelveVex;

public interface SegmentHandler extends EventSink8 {

	public abstract void handle(String inheritedDelims, String string, boolean segmentDef, boolean segment, boolean endOfLine);

}
