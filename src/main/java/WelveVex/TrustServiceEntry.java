/*
 * Mutable holder of a name and a growing list of CertificateHolder items. clear, which the
 * constructor calls, resets the name to empty and replaces the list.
 */
package WelveVex;

import java.util.Vector;

class TrustServiceEntry
{
    private String name;
    private Vector items;
    
    public TrustServiceEntry() {
        super();
        this.clear();
    }
    
    public void clear() {
        this.name = "";
        this.items = new Vector();
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void addItem(final CertificateHolder item) {
        this.items.add(item);
    }
}
