/*
 * Decodes a constructed element whose content is a run of child elements, each made by the
 * subclass through createChild. parseContent feeds input to the newest child and may return early,
 * so a later call resumes that same child. Each finished child's full size goes to consume, which
 * decides when this element ends: by counting against the declared length, or by finding two zero
 * bytes in indefinite form.
 */
package WelveVex;

import java.util.Vector;

abstract class ChainedParser extends BerDecoder {
    private int consumedLength = 0;
    Vector children = new Vector();

    public ChainedParser() {
        this.tag = 48 | 1;
    }

    public void addChild(BerDecoder child) {
        this.children.add(child);
    }

    public int childCount() {
        return this.children.size();
    }

    public BerDecoder childAt(int n) {
        return (BerDecoder) this.children.get(n);
    }

    @Override
    protected int parseContent(byte[] values, int offset) {
        while (!this.done) {
            int size = this.children.size();
            BerDecoder item;
            // resume the last child if it is still incomplete, otherwise start a new one
            if (size > 0 && !childAt(size - 1).done) {
                item = childAt(size - 1);
            } else {
                item = createChild();
                this.children.add(item);
            }
            item.setStrictTag(false);
            int end = item.parse(values, offset);
            if (!item.done) {
                return end;
            }
            item.adoptTag();
            // A finished child counts its header plus content. consume may also step past the
            // two-byte end marker, so the next offset comes from it rather than from end.
            offset = consume(item.headerLength + item.length, values, end);
        }
        return offset;
    }

    protected abstract BerDecoder createChild();

    /**
     * consumedLength adds up over every call, so in definite form done turns true once the
     * children's sizes reach length, e.g. 3 + 5 against a length of 8.
     */
    protected int consume(int length, byte[] values, int offset) {
        int i;
        this.consumedLength += length;
        if (this.indefinite) {
            if (values.length <= offset + 1 || readUnsigned(values, offset) != 0 || readUnsigned(values, offset + 1) != 0) {
                i = offset;
            } else {
                this.done = true;
                i = offset + 2;
            }
            return i;
        } else if (this.consumedLength < this.length) {
            return offset;
        } else {
            this.done = true;
            return offset;
        }
    }
}
