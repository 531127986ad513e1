/*
 * Callback interface for segments, elements, composites, headers, trailers, groups, control and
 * interchange data, raw values and errors, mostly passed as strings. It declares no behaviour of
 * its own, so each implementation decides what the calls do.
 */
package WelveVex;

public interface CommandSink {

    void segment(String segmentTag, String format, int rowIndex, String columns);

    void element(String segmentCount, String elemCount, String values);

    /**
     * The one callback without arguments.
     */
    void endOfMessage();

    void composite(String segmentNumber, String segmentPosition, int elemPosition, String compPosition);

    void interchangeValue(int segmentPosition, String value);

    void control(String segmentCount, String columns);

    void header(String segmentNumber, String segmentPosition, String elementPosition, String compPosition);

    void trailer(String segmentNumber, String elemCount, String segmentPosition);

    void group(String segmentNumber, String segmentPosition, String compCount);

    void error(String error);

    void raw(String segmentCount, String segmentNumber, String elementPosition, String compPosition);

    /**
     * Takes eight values, mixing int positions and counts with string fields.
     */
    void interchangeHeader(int elemPosition, String segmentPosition, int compPosition,
                           String elementPosition2, String compPosition2, String segmentCount, String elemCount, int compCount);
}
