/*
 * Single-method interface for work run through execute, which may throw any exception.
 */
package WelveVex;

public interface Executable
{
    void execute() throws Exception;
}
