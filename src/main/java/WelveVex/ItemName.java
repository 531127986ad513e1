/*
 * Plain field holder for a named item; index starts at -1, strings null, flags false.
 */
package WelveVex;

class ItemName{
    int index = -1;
    String table = null;
    String column = null;
    String fullName = null;
    String alias = null;
    boolean descending = false;
    String prefix = null;
    String suffix = null;
    boolean nullable = false;
    boolean quoted = false;
}
