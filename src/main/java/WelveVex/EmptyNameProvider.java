/*
 * Returns an empty array for every name, whatever the quote strings.
 */
package WelveVex;

public class EmptyNameProvider implements NameSplitter {

    @Override
    public String[] splitName(String name, String left, String right) {
        return new String[0];
    }
}
