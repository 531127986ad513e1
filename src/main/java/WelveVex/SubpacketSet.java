/*
 * Pairs a subpacket list with a type value, TYPE_HASHED or TYPE_UNHASHED, both fixed at
 * construction.
 */
package WelveVex;

public class SubpacketSet {

    public static final int TYPE_HASHED = 1;

    public static final int TYPE_UNHASHED = 2;

    private final int type;

    private final CloneableArrayList<NamedNode> subpackets;

    public SubpacketSet(int type) {
        this(type, new CloneableArrayList<NamedNode>());
    }

    /**
     * The given list is stored as passed, and getSubpackets returns that same instance.
     */
    public SubpacketSet(int type, CloneableArrayList<NamedNode> subpackets) {
        this.type = type;
        this.subpackets = subpackets;
    }

    public int getType() {
        return this.type;
    }

    public CloneableArrayList<NamedNode> getSubpackets() {
        return this.subpackets;
    }
}
