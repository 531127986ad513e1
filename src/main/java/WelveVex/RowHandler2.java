package WelveVex;

/**
 * Told of each value and row as a result is read: an Options2 under the name the result sets use.
 */
public interface RowHandler2 extends Options2
{
}
