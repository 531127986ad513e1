/*
 * Holds a node's name, owning SshClientChannel and index; clone() copies the name and owner but
 * resets index to 0.
 */
package WelveVex;

public class NamedNode2 extends AbstractOptions {
    public String name = "";
    public SshClientChannel owner = null;
    public int index = 0;
    
    public NamedNode2(String s, SshClientChannel parent) {
        name = s;
        owner = parent;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new NamedNode2(name,owner);
    }
    
}
