/*
 * Declares lookups of entries and named values by key ID, plus the list of names and a kind
 * string.
 */
package WelveVex;

import java.util.Vector;

public interface ResourceLookup {

    Vector findEntries(String keyId) throws DatabaseException;

    String findValue(String name, String keyId) throws DatabaseException;

    String[] listNames();

    String getKind();
}
