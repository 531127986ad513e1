/*
 * Plain mutable holder for three public strings, with no behavior.
 */
package WelveVex;

public class NameTriple {

    public String first;

    public String second;

    public String third;
}
