/*
 * Saves and returns arrays of Hashtable objects keyed by a string id.
 */
package WelveVex;

import java.util.Hashtable;

interface HashtableStore {
    Hashtable[] getHashtables(String id);
    void putHashtables(String id, Hashtable[] ht);
}
