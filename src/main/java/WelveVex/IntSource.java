/*
 * Interface for anything that reports a single int count.
 */
package WelveVex;

public interface IntSource
{
    int count();
}
