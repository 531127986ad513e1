/*
 * Two-part text key compared on the left part first, with the right part as a tiebreaker. The
 * parts live in TextBuffer instances that the setters overwrite or extend. clone gives the copy
 * its own buffers, so later changes to one key leave the other alone.
 */
package WelveVex;

public class SortKey implements Cloneable {

    private TextBuffer leftKey = new TextBuffer();
    private TextBuffer rightKey = new TextBuffer();

    public SortKey() {
    }

    public SortKey(String lk, String rk) {
        leftKey.set(lk);
        rightKey.set(rk);
    }

    public String getLeft() {
        return leftKey.value();
    }

    public void setLeft(String left) {
        this.leftKey.set(left);
    }

    public void setLeftSized(String left, int left_length) {
        this.leftKey.set(left, left_length);
    }

    public void setLeftPair(String s, String key) {
        leftKey.assign(s, key);
    }

    public String getRight() {
        return rightKey.value();
    }

    public void setRight(String rc) {
        this.rightKey.set(rc);
    }

    /**
     * Replaces the right part with the decimal text of index.
     */
    public void setRightIndex(int index) {
        rightKey.clear();
        rightKey.append(index);
    }

    public void setRightLong(long n) {
        this.rightKey.set(n);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SortKey copy = (SortKey) super.clone();
        copy.leftKey = new TextBuffer();
        copy.leftKey.set(leftKey.value());
        copy.rightKey = new TextBuffer();
        copy.rightKey.set(rightKey.value());
        return copy;
    }

    void appendRight(String suffix) {
        this.rightKey.append(suffix);
    }

    int compareTo(SortKey key, boolean isDescending) {
        return compareKeys(leftKey.value(), rightKey.value(), key.leftKey.value(), key.rightKey.value(), isDescending);
    }

    /**
     * Both parts use the same direction, so descending order applies to the tiebreaker too; left
     * "a" against "a" ties, and right "1" against "2" then decides.
     */
    static int compareKeys(String leftKey1, String rightColumn1, String leftKey2, String rightColumn2, boolean isDescending) {
        int diff = isDescending
                ? TextBuffer.compareDescending(leftKey1, leftKey2)
                : TextBuffer.compare(leftKey1, leftKey2);
        return (diff != 0) ? diff
                : isDescending
                        ? TextBuffer.compareDescending(rightColumn1, rightColumn2)
                        : TextBuffer.compare(rightColumn1, rightColumn2);
    }
}
