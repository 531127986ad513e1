package WelveVex;

/**
 * A row set that knows the 0-based index of its current row: -1 before the first.
 */
public interface Countable {
    int getRowIndex();
}
