/*
 * Holds a schema attribute packet and a list of signature packets, and clones them deeply by
 * copying each packet's body bytes into new packets.
 */
package WelveVex;

import java.util.Vector;

class QueryState
extends AbstractOptions
implements Cloneable {
    private AttributePacket schema = new AttributePacket();
    private Vector mappings = new Vector();

    public QueryState() {
        // Resetting first gives an empty schema, which copySchema and clone rely on before
        // appending.
        this.schema.reset();
    }

    void copySchema(AttributePacket option) {
        // The body is appended rather than replaced, so a second call adds it after the existing
        // body.
        this.schema.appendBody(option.getBody(), option.getBodyLength());
    }

    public AttributePacket getSchema() {
        return this.schema;
    }

    public void addMapping(SignaturePacket sp2) {
        this.mappings.add(sp2);
    }

    public void collectMappings(Vector packets) {
        for (int i = 0; i < this.mappings.size(); ++i) {
            // The stored packet objects themselves are added, so callers share them with this
            // state, unlike with clone.
            packets.add((PgpPacket)this.mappings.get(i));
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        QueryState copy = new QueryState();
        copy.copySchema(this.schema);
        for (int i = 0; i < this.mappings.size(); ++i) {
            SignaturePacket newSp = new SignaturePacket();
            SignaturePacket oldSp = (SignaturePacket)this.mappings.get(i);
            newSp.appendBody(oldSp.getBody(), oldSp.getBodyLength());
            copy.mappings.add(newSp);
        }
        return copy;
    }
}
