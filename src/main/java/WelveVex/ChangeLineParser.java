package WelveVex;

import java.util.Hashtable;

/**
 * A parser of the change lines a logical decoding plugin writes: setName takes one line, getCount
 * reads its operation (0 insert, 1 update, 2 delete) and setProperties puts its columns into the
 * given map.
 */
abstract class ChangeLineParser {
    /**
     * The change line being parsed.
     */
    protected String name;

    public abstract void setName(String name);

    public abstract int getCount() throws Exception;

    public abstract void setProperties(Hashtable<String, String> values) throws Exception;
}
