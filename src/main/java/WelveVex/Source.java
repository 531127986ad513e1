/*
 * Declares a one-way sink: callers push a status number and name, an eight-field detail record,
 * key-value data in two-, three- and four-part forms with matching remove and clear calls, a bare
 * text value, and a reset. Every method returns void, so nothing flows back to the caller through
 * this interface.
 */
package WelveVex;

public interface Source {
           public abstract void setStatus(int status_no, String status_name);

           public abstract void setDetails(int sect1, String name, int type, String category, String stamp, String attr1, String attr2, int flag);

           public abstract void setPair(String key, String value);

           public abstract void setTriple(String key, String field, String value);

           public abstract void removeTriple(String key, String field, String group);

           public abstract void setQuad(String name, String entry, String key, String value);

           public abstract void setText(String value);

           public abstract void reset();

           public abstract void setEntry(String context, String key, int name, String target);

           public abstract void removeEntry(String context, String target, int value, String target2);

           public abstract void clearTriple(String target, String key, String value);

           public abstract void removeQuad(String key, String group, String value, String name);
}
