/*
 * Declares a unit of work that reports a size and can be run.
 */
package WelveVex;

abstract class AbstractStep {

    public abstract int size();

    public abstract void execute();
}
