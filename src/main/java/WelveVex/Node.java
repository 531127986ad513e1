/*
 * Represents a tree node carrying a value, column information, a kind tag, an optional name and a
 * list of child nodes. Factory methods build plain nodes or delegate to subclasses for struct,
 * array and pair shapes. Children are appended and read by position. Copying produces a plain Node
 * that shares the source's fields, including its child list.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class Node
{
    /**
     * Read by the is* tests; the constructor taking column information always sets Primitive.
     */
    enum Kind
    {
        Primitive,
        Struct,
        Array,
        Dictionary
    };

    protected Object value;
    private ColumnInfo2 info;
    private Kind kind;
    private List<Node> children;
    private String name;

    protected Node(Object val, ColumnInfo2 info)
    {
        this.value = val;
        this.info = info;
        this.kind = Kind.Primitive;
        this.children = new ArrayList<Node>();
    }

    /**
     * Builds column information from the value's string form for both arguments, so a null value
     * gives "null" for each.
     */
    protected Node(Object val, Kind k)
    {
        this.value = val;
        this.kind = k;
        info = new ColumnInfo2(String.valueOf(val), String.valueOf(val));
        this.children = new ArrayList<Node>();
    }

    /**
     * Leaves every field null, including children; copy fills the fields right after calling it.
     */
    protected Node()
    {
    }

    public static Node of(Object o, ColumnInfo2 info)
    {
        return new Node(o, info);
    }

    public static Node ofString(String str)
    {
        return new StructValue(str);
    }

    public static Node ofNode(String name, Node obj, int count)
    {
        return new ArrayNode(name, obj, count);
    }

    /**
     * Creates an array node with a null element and count -1, then appends each given node as a
     * child, in order.
     */
    public static Node ofNodes(String name, Node[] objs)
    {
        ArrayNode mult = new ArrayNode(name, null, -1);
        for (Node o : objs)
        {
            mult.addChild(o);
        }
        return mult;
    }

    public static Node ofPair(Object left, Node right)
    {
        return new PairNode(left, right);
    }

    public int childCount()
    {
        return children.size();
    }

    public Node getChild(int index)
    {
        return children.get(index);
    }

    public void addChild(Node node)
    {
        children.add(node);
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isPrimitive()
    {
        return kind == Kind.Primitive;
    }

    public boolean isStruct()
    {
        return kind == Kind.Struct;
    }

    public boolean isArray()
    {
        return kind == Kind.Array;
    }

    public boolean isDictionary()
    {
        return kind == Kind.Dictionary;
    }

    public ColumnInfo2 getInfo()
    {
        return info;
    }

    /**
     * Always returns a plain Node, even when called on a subclass. The copy shares the original's
     * child list, so a child added to either one appears in both, and the name is not carried
     * over.
     */
    public Node copy()
    {
        Node newNode = new Node();
        newNode.copyFrom(this);
        return newNode;
    }

    protected void copyFrom(Node other)
    {
        this.value = other.value;
        this.info = other.info;
        this.kind = other.kind;
        this.value = other.value;
        this.children = other.children;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Does not call super.clone; it returns copy(), with the same shared child list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
