/*
 * Holds a party as parallel lists of names and values plus a role string, where index i of each
 * list forms one name/value entry. The single-value setters replace a whole list, while the
 * indexed accessors touch only existing slots and turn out-of-range access into an empty string or
 * a no-op. joinText renders either list as one comma-separated line.
 */
package WelveVex;

import java.util.Vector;

public class PartyProperties extends AbstractOptions {

    private Vector names = new Vector();
    private Vector values = new Vector();
    private String role = "";

    public PartyProperties() {
    }

    /**
     * The role is a fixed namespace prefix followed by initiator or responder; the name and value
     * lists stay empty.
     */
    public PartyProperties(boolean isInitiator) {
        role = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
        role += (isInitiator ? "initiator" : "responder");
    }

    public PartyProperties(String name, String role) {
        this(name, role, "");
    }

    public PartyProperties(String name, String role, String value) {
        names.clear();
        names.add(name);
        this.role = role;
        values.clear();
        values.add(value);
    }

    public String getFirstName() {
        String name = "";
        if (names.size()>0)
            name = (String) names.get(0);
        return name;
    }

    /**
     * Replaces all names with one but leaves values as they are, so the two lists can differ in
     * length afterwards.
     */
    public void setName(String newValue) {
        names.clear();
        names.add(newValue);
    }

    public void addEntry(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public String getFirstValue() {
        String value = "";
        if (values.size() > 0)
            value = (String) values.get(0);
        return value;
    }

    public void setValue(String newValue) {
        values.clear();
        values.add(newValue);
    }

    public void setRole(String newValue) {
        role = newValue;
    }

    public String getRole() {
        return role;
    }

    /**
     * Counts names only, even when values holds more or fewer entries.
     */
    public int size() {
        return names.size();
    }

    /**
     * Vector.setSize truncates both lists or pads them with null slots, and getNameAt and
     * getValueAt return such a slot as null rather than as an empty string.
     */
    public void resize(int size) {
        names.setSize(size);
        values.setSize(size);
    }

    public String getNameAt(int index) {
        String name = "";
        if ((index>=0) && (index<names.size()))
            name = (String) names.get(index);
        return name;
    }

    public void setNameAt(int index, String newValue) {
        if ((index>=0) && (index<names.size()))
            names.setElementAt(newValue, index);
    }

    public String getValueAt(int index) {
        String value = "";
        if ((index>=0) && (index<values.size()))
            value = (String) values.get(index);
        return value;
    }

    public void setValueAt(int index, String newValue) {
        if ((index>=0) && (index<values.size()))
            values.setElementAt(newValue, index);
    }

    /**
     * The party ids (the names), separated by commas, for a log line.
     */
    public String getPartyIdsText() {
        return joinText(names);
    }

    /**
     * The party id types (the values), separated by commas, for a log line.
     */
    public String getPartyIdTypesText() {
        return joinText(values);
    }

    private static String joinText(Vector list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0)
                sb.append(", ");
            // Null entries print as empty text, so the list a, null, b gives "a, , b".
            sb.append(list.get(i) == null ? "" : list.get(i));
        }
        return sb.toString();
    }

    public void clear() {
        names.clear();
        values.clear();
        // The role is cleared as well, including one built by the initiator constructor.
        role = "";
    }
}
