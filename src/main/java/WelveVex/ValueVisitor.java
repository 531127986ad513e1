/*
 * Callback that takes one value as an Object and may throw any exception.
 */
package WelveVex;

interface ValueVisitor {

    void accept(Object val) throws Exception;

}
