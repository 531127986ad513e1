/*
 * Declares a sink that takes a named header, then entries of bytes with names, kind, label and
 * flags.
 */
package WelveVex;

public interface ByteSink3 {
    void writeHeader(String name);
    void writeEntry(byte[] data, String name, String kind, String label, boolean[] stateArray);
}
