package WelveVex;

/**
 * Key of an ordered row store; each key also links to the next key so a range scan can walk the
 * keys in order.
 */
public interface SortKeyNode extends ItemList6 {
    int compareKeys(SortKeyNode key, EvalContext ctx);

    SortKeyNode getNext();

    void setNext(SortKeyNode key);
}
