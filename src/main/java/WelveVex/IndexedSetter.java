/*
 * Declares one callback that stores a string value at an integer index.
 */
package WelveVex;

public interface IndexedSetter {
    void put(int index, String value);
}
