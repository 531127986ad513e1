/*
 * Immutable holder for a single name set at construction.
 */
package WelveVex;

public class NamedValue2
{
    private final String name;

    public NamedValue2(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
