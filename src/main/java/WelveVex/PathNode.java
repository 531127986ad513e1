/*
 * Tree of named nodes kept as doubly linked child lists with a running childCount, which callers
 * build with appendChild or insertRelative and then query by path. findNode walks a
 * StringTokenizer of slash-style segments with one-based ordinals, last() and "..". findNodeByPath
 * walks a PathTokenizer with zero-based ordinals. Both recurse one level per token and record the
 * matched ordinal on the found node. buildPath and buildJsonPath later read that ordinal back for
 * unnamed nodes, so a lookup changes how such a node prints.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  *  Tree node that can be addressed by slash-separated paths and by JSON-style paths,
  *  where the "json" node is the '$' root, keys are written as ['name'] and array elements as [n].
  */
public class PathNode extends ResultBase {

    private PathNode parent;
    private PathNode prevSibling;
    private PathNode nextSibling;
    private PathNode firstChild;
    private PathNode lastChild;
    /**
     * Node text; setText reuses this buffer and copyChildren copies its content into new nodes.
     */
    StringBuffer text = new StringBuffer();
    int startIndex;
    int length;
    /**
     * Starts equal to startIndex when the node is built with a parent.
     */
    int index;
    boolean selected = false;

    private int childCount = 0;// Number of children.
    private String name = "";// name of the node
    /**
     * Set only by findNode and findNodeByPath; unnamed nodes print it as [n], so before any lookup
     * they print [0].
     */
    private int ordinal = 0;// the local index of the node inside its parent
    private int position = 0;

    public PathNode() {
    }

    public PathNode(PathNode parent, int startIndex) {
        this(parent, "", startIndex);
    }

    public PathNode(PathNode parent, String name, int startIndex) {
        this.name = name;
        this.parent = parent;
        this.startIndex = startIndex;
        this.index = startIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unnamed nodes fall back to their ordinal, e.g. "[2]".
     */
    private String segmentName() {
        if (this.name.length() > 0) {
            return this.name;
        }
        return "[" + ordinal + "]";
    }

    public String toPath(boolean useJsonFormat) {
        return useJsonFormat ? buildJsonPath() : buildPath();
    }

    /**
     * Recurses up to the root, so a root "json" with child "items" gives "/json/items".
     */
    public String buildPath() {
        String prefix = "";
        if (parent != null) {
            prefix = parent.buildPath();
        }
        return prefix + "/" + segmentName();
    }

    /**
     * A node named "json" becomes the "$" root marker and other names become quoted keys; root
     * "json", child "items" and an unnamed grandchild with ordinal 2 give "$['items'][2]".
     */
    private String buildSegment() {
        if (this.name.length() > 0) {
            if (this.name.equals("json")) {
                return "$";
            } else {
                return "['" + this.name + "']";
            }
        }
        return "[" + ordinal + "]";
    }

    public String buildJsonPath() {
        String prefix = "";
        if (parent != null) {
            prefix = parent.buildJsonPath();
        }
        return prefix + buildSegment();
    }

    public PathNode getFirstChild() {
        return firstChild;
    }

    public PathNode getNextSibling() {
        return nextSibling;
    }

    public PathNode getParent() {
        return parent;
    }

    public int getChildCount() {
        return childCount;
    }

    /**
     * Copies only the direct children, as detached nodes with name, startIndex and text; their own
     * children, ordinal and position are not carried over.
     */
    public Vector copyChildren() {
        Vector result = new Vector<>(childCount);
        for (PathNode child = firstChild;  child != null;  child = child.nextSibling) {
            PathNode item = new PathNode(null, child.name, child.startIndex);
            item.setText(child.getText());
            result.add(item);
        }
        return result;
    }

    /**
     * Consumes one token per level and recurses on the match with stripsHeadTag false, so only the
     * first token can be matched against this node itself.
     */
    public PathNode findNode(StringTokenizer pathToken, boolean stripsHeadTag, boolean isUsedInXPath) {
        PathNode result = null;

        // retrieve the first token to be returned by this node
        String token = pathToken.nextToken();
        if (token.equals(".")) {
            result = this;// current path
        } else if (token.equals("..")) {
            result = this.parent;// parent path
        } else {

            int index = 0;
            int n;
            String numberStr;

            // extract the actual name from the entry
            // and the ordinal hint, if present
            String args[] = { "" };
            token = splitSegment(token, args);
            numberStr = args[ 0 ];

            if (numberStr.length() > 0) {
                if (this.firstChild != null) {
                    if (isDigits(numberStr)) {
                        n = parseInt(numberStr);
                        // With isUsedInXPath the hint is shifted up by one, so "row[0]" becomes
                        // index 1, the first child named row; without it "row[1]" means the same.
                        if (isUsedInXPath) {
                            n++;
                        }
                        index = n;
                        // The bound is the total childCount, not the number of children with that
                        // name, so an index that passes can still end as null when too few names
                        // match.
                        if (index < 1  ||  index > this.childCount) {
                            // this is an error condition
                            return null;
                        }
                        if (! stripsHeadTag) {
                            // the index specified by the ordinal is local to
                            // the parent
                            result = firstChild;// search for a node with the specified name
                            // Each child with the name counts index down; the loop stops on the
                            // child that brings it to zero.
                            while (result != null) {
                                if (result.matchesName(token)) {
                                    --index;
                                }
                                if (index == 0) {
                                    break;
                                }
                                result = result.nextSibling;
                            }
                            if (result != null) {
                                // Stores the hint as written, without the isUsedInXPath shift.
                                result.ordinal = parseInt(numberStr);
                            }
                        } else {
                            // this must be the first XPath entry, and
                            // must match with the parent node
                            if (index != 1) {
                                return null;
                            }
                        }
                    } else if (! numberStr.startsWith("last()")) {
                        // indexing function is supported for last() only
                        return null;
                    } else {
                        int minusPos = 0;
                        // "last()" alone keeps index 0, the last matching child; "last()-2" strips
                        // to "2" so the walk skips two matches from the end. An empty remainder
                        // passes isDigits and also gives 0.
                        if ((minusPos = numberStr.indexOf('-')) > -1) {
                            numberStr = numberStr.substring(minusPos + 1).trim();
                            if (! isDigits(numberStr)) {
                                return null;
                            }
                            index = parseInt(numberStr);
                        }
                        result = lastChild;
                        // The recorded ordinal counts over all children: with 5 children, last()-1
                        // records 4 whatever the names.
                        n = result.parent.childCount - index;
                        while (result != null) {
                            // Walks backwards; index counts the matches still to skip before
                            // stopping.
                            if (result.matchesName(token)) {
                                if (index == 0) {
                                    break;
                                }
                                index--;
                            }
                            result = result.prevSibling;
                        }
                        if (result != null) {
                            result.ordinal = n;
                        }
                    }
                }
            } else if (! stripsHeadTag) {
                // search for a node with the specified name starting
                // from this node's first child
                result = this.firstChild;
                while (result != null  &&  ! result.matchesName(token)) {
                    result = result.nextSibling;
                }
            }
        }

        // With stripsHeadTag a first token naming this node matches the node itself, and the walk
        // continues from here.
        if (stripsHeadTag  &&  matchesName(token)) {
            result = this;
        }

        // Recursion ends when tokens run out or a segment missed, so a miss at any level returns
        // null.
        if (pathToken.hasMoreTokens()  &&  result != null) {
            result = result.findNode(pathToken, false, isUsedInXPath);
        }
        return result;
    }

    public PathNode findNodeByPath(PathTokenizer path) {
        PathNode result = null;

        // retrieve the first token to be returned by this node
        String token = path.next();
        // "@" and "$" both stand for the current node; ".." is not followed and ends the lookup
        // with null.
        if (token.equals("@")  ||  token.equals("$")) {
            result = this;// current path
        } else if (token.equals("..")) {
            return null;
        } else {

            int n;
            String numberStr;

            // extract the actual name from the entry
            // and the ordinal hint, if present
            String args[] = { "" };
            token = splitSegment(token, args);
            numberStr = args[0];

            if (numberStr.length() > 0) {
                if (this.firstChild != null) {
                    if (isDigits(numberStr)) {
                        n = parseInt(numberStr);
                        // Zero-based: valid hints run from 0 to childCount minus one, counted over
                        // all children.
                        if (n < 0  ||  n >= this.childCount) {
                            return null;// this is an error condition
                        }
                        // retrieve the n-th sibling with the specified name
                        result = this.firstChild;
                        // Each matching child counts n down and the loop stops when it goes below
                        // zero, so "item[1]" picks the second child named item.
                        while (result != null) {
                            if (result.matchesName(token)) {
                                --n;
                            }
                            if (n < 0) {
                                break;
                            }
                            result = result.nextSibling;
                        }
                        if (result != null) {
                            result.ordinal = parseInt(numberStr);
                        }
                    } else if (! numberStr.startsWith("last()")) {
                        // indexing function is supported for last() only
                        return null;
                    } else {
                        int index = 0;
                        int minusPos = 0;
                        if ((minusPos = numberStr.indexOf("-")) > -1) {
                            numberStr = numberStr.substring(minusPos + 1).trim();
                            if (! isDigits(numberStr)) {
                                return null;
                            }
                            index = parseInt(numberStr);
                        }
                        result = lastChild;
                        // As in findNode, the recorded ordinal is childCount minus the offset
                        // after last().
                        n = result.parent.childCount - index;
                        while (result != null) {
                            if (result.matchesName(token)) {
                                if (index == 0) {
                                    break;
                                }
                                index--;
                            }
                            result = result.prevSibling;
                        }
                        if (result != null) {
                            result.ordinal = n;
                        }
                    }
                }
            } else {
                // Search for a node with the specified name starting from this node's first child
                result = this.firstChild;
                while (result != null  &&  ! result.matchesName(token)) {
                    result = result.nextSibling;
                }
            }
        }

        if (path.hasNext()  &&  result != null) {
            result = result.findNodeByPath(path);
        }
        return result;
    }

    /**
     * An empty name or "*" matches any node; other names compare without regard to case.
     */
    public boolean matchesName(String name) {
        if (name.length() == 0  ||  name.equals("*")) {
            return true;
        }
        return this.name.equalsIgnoreCase(name);
    }

    // target is regarded as an unparsed XPath entry
    // take its actual name and ordinal from it
    private static String splitSegment(String name, String numberStr[]) {
        // Without backslashes the hint is the text between the first '[' and the next ']', e.g.
        // "row[2]" gives name "row" and hint "2". A '[' with no later ']' leaves the name whole
        // and the hint empty.
        if (! name.contains("\\")) {
            if (name.contains("[")) {
                int firstBraceIndex = name.indexOf("[");
                int lastBraceIndex = name.indexOf("]", firstBraceIndex);
                if (lastBraceIndex > firstBraceIndex) {
                    numberStr[0] = name.substring(firstBraceIndex + 1, lastBraceIndex);
                    name = name.substring(0, firstBraceIndex);
                }
            }
            return name;
        }
        // strip name from stray \[ or \] characters and extract the ordinal part
        StringBuffer target2 = new StringBuffer();
        for (int i = 0;  i < name.length();  i++) {
            char c = name.charAt(i);
            // decode name characters sequences like \[ or \] or \\
            if (c == '\\'
                    &&  i + 1 < name.length()) {
                char nextChar = name.charAt(i + 1);
                if (nextChar == '['
                        ||  nextChar == ']'
                        ||  nextChar == '\\') {
                    c = name.charAt(++i);
                    target2.append(c);
                    continue;
                }
            }
            // The first unescaped '[' with a ']' after it ends the name; anything after the
            // closing bracket is dropped.
            if (c == '[') {
                int index = name.indexOf("]", i);
                if (index > i) {
                    numberStr[0] = name.substring(i + 1, index);
                    break;
                }
            }
            target2.append(c);
        }
        name = target2.toString();
        return name;
    }

    /**
     * An empty string counts as digits; callers check length first except after a "last()-"
     * offset.
     */
    private static boolean isDigits(String str) {
        for (int i = 0;  i < str.length();  i++) {
            if (! Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads plain decimal digits with no sign; callers vet the string with isDigits first.
     */
    private static int parseInt(String str) {
        int result = 0;
        for (int i = 0;  i < str.length();  i++) {
            result = 10 * result + (str.charAt(i) - '0');
        }
        return result;
    }

    public void appendChild(PathNode pathNode) {
        // The parent is set here because insertAfter does not set it.
        pathNode.parent = this;
        insertAfter(lastChild, pathNode);
    }

    /**
     * Direction 0 inserts before this node and 1 after it, both among this node's siblings, and
     * they return false without a parent. 2 prepends and 3 appends as a child of this node. Other
     * values change nothing but the child's parent, yet return true.
     */
    public boolean insertRelative(PathNode child, int direction) {
        child.parent = this;
        switch (direction) {
            case 0:
                if (parent == null) {
                    return false;
                }
                parent.insertAfter(prevSibling, child);
                child.parent = parent;
                break;
            case 1:
                if (parent == null) {
                    return false;
                }
                parent.insertAfter(this, child);
                child.parent = parent;
                break;
            case 2:
                // prependChild does not count, so the count is raised here; insertAfter counts by
                // itself.
                ++childCount;
                prependChild(child);
                break;
            case 3:
                insertAfter(lastChild, child);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Raises childCount, then splices pathNode after refChild; a null refChild or an empty list
     * puts it first. For example, direction 0 on a node with no previous sibling puts the child at
     * the front.
     */
    private void insertAfter(PathNode refChild, PathNode pathNode) {
        ++childCount;
        if (firstChild == null  ||  lastChild == null  ||  refChild == null) {
            prependChild(pathNode);
            return;
        }
        PathNode refNextSibling = refChild.nextSibling;
        refChild.nextSibling = pathNode;
        pathNode.prevSibling = refChild;
        pathNode.nextSibling = refNextSibling;
        // Inserting after the current last child makes the new node the last.
        if (refNextSibling == null) {
            lastChild = pathNode;
        } else {
            refNextSibling.prevSibling = pathNode;
        }
    }

    /**
     * Keeps firstChild, lastChild and sibling links consistent but leaves childCount and parent to
     * the caller.
     */
    private void prependChild(PathNode pathNode) {
        if (firstChild == null) {
            lastChild = pathNode;
            firstChild = pathNode;
            pathNode.nextSibling = null;
            pathNode.prevSibling = null;
        } else {
            pathNode.nextSibling = firstChild;
            firstChild.prevSibling = pathNode;
            firstChild = pathNode;
        }
    }

    /**
     * Only this node's links are reset; the former children keep their parent and sibling
     * references.
     */
    public void clearChildren() {
        childCount = 0;
        this.firstChild = null;
        this.lastChild = null;
    }

    /**
     * Nodes whose parent is another node are ignored; the removed node keeps its own sibling and
     * parent references.
     */
    public void removeChild(PathNode pathNode) {
        if (pathNode.parent != this) {
            return;
        }
        --childCount;
        PathNode prev = pathNode.prevSibling;
        PathNode next = pathNode.nextSibling;
        if (prev == null) {
            firstChild = next;
        } else {
            prev.nextSibling = next;
        }
        if (next == null) {
            lastChild = prev;
        } else {
            next.prevSibling = prev;
        }
    }

    public PathNode findChildByName(String name) {
        for (PathNode child = firstChild;  child != null;  child = child.nextSibling) {
            if (child.matchesName(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Zero-based; an index past the end yields null and a negative one yields the first child.
     */
    public PathNode getChildAt(int index) {
        PathNode child = firstChild;
        int k = index;
        while (k-- > 0  &&  child != null) {
            child = child.nextSibling;
        }
        return child;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * Replaces the content in place rather than swapping the buffer.
     */
    public void setText(String text) {
        this.text.setLength(0);
        this.text.append(text);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
