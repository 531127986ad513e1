/*
 * A tree node that holds a text value and keeps its children in a doubly linked list, tracked by
 * first and last pointers and a count. Path lookups resolve one segment per call against the
 * children of the current node, then recurse into the match. findPath reads slash paths with
 * 1-based bracket indices; findJsonPath reads tokens from PathTokenizer with 0-based indices. Both
 * accept last() and last()-N, and both store the resolved position in arrayIndex. toSlashPath and
 * toJsonPath rebuild a path by recursing up through parent links, so they print the positions that
 * the most recent lookups recorded.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

public class JsonPathNode
    extends Attribute {

    /**
     * Null for the root, and that null ends the upward recursion in toSlashPath, toJsonPath and
     * getParentChildCount; addChild and insertChild set it when a node is attached.
     */
    private JsonPathNode parent;

    /**
     * Sibling link toward firstChild; the find methods walk it backwards from lastChild when
     * resolving last().
     */
    private JsonPathNode prev;

    private JsonPathNode next;

    /**
     * firstChild and lastChild are both null while the list is empty, and insertFirst sets both on
     * the first insert.
     */
    private JsonPathNode firstChild;

    private JsonPathNode lastChild;

    /**
     * setValue clears and refills this buffer, so the node keeps the same StringBuffer object for
     * its whole life.
     */
    StringBuffer value = new StringBuffer(  );

    /**
     * Set once by the constructor and copied into initialIndex; getChildren carries it over to the
     * copies.
     */
    int index;

    int slot;

    int initialIndex;

    /**
     * Kept in step with the links by insertAfter (+1) and removeChild (-1); the find methods use
     * it as the bound for numeric indices and as the base for last() positions.
     */
    private int childCount = 0;

    private String name = "";

    // Position shown in paths when the node has no name.
    private int arrayIndex = 0;

    private int flags = 0;

    /**
     * Root constructor
     */
    public JsonPathNode() {

    }

    /**
     * Child with no name.
     */
    public JsonPathNode( JsonPathNode parent, int index ) {
        // An empty name makes nameOrIndex and segment print the bracketed arrayIndex instead of a
        // name.
        this( parent, "", index );
    }

    /**
     * Child with the given name.
     */
    public JsonPathNode( JsonPathNode parent, String name, int index ) {
        this.name = name;
        this.parent = parent;

        this.index = index;
        this.initialIndex = index;
    }

    public int getFlags(  ) {
        return flags;
    }

    public void setFlags( int flags ) {
        this.flags = flags;
    }

    public String getName(  ) {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    /**
     * For example, a node with an empty name and arrayIndex 2 gives "[2]".
     */
    private String nameOrIndex(  ) {
        if ( name.length(  ) > 0 )
            return name;
        return "[" + arrayIndex + "]";
    }

    /**
     * Creates a "path" back up to root from this node
     */
    public String toPath( boolean jsonStyle ) {
        if ( jsonStyle ) {
            return toJsonPath(  );
        }
        else {
            return toSlashPath(  );
        }

    }

    /**
     * Creates a "slash style" path back up to root from this node
     */
    public String toSlashPath(  ) {
        // The root has no parent, so the recursion starts from "". A root "json" with a child "a"
        // whose unnamed child has arrayIndex 0 gives "/json/a/[0]".
        String ret = "";
        if ( parent != null )
            ret = parent.toSlashPath(  );
        return ret + "/" + nameOrIndex(  );
    }

    /**
     * Creates a single "json style" name or index segment
     */
    private String segment(  ) {
        // A node named "json" prints as "$". For the same tree as above, toJsonPath gives
        // "$['a'][0]".
        if ( name.length(  ) > 0 ) {
            if ( name.equals( "json" ) )
                return "$";
            else
                return "['" + name + "']";
        }
        else {
            return "[" + arrayIndex + "]";
        }
    }

    /**
     * Creates a "json style" path back up to root from this node
     */
    public String toJsonPath(  ) {
        String ret = "";
        if ( parent != null )
            ret = parent.toJsonPath(  );
        return ret + segment(  );
    }

    /**
     * Returns the number of children
     */
    public int getIndex(  ) {
        // Returns the same value as getChildCount.
        return childCount;
    }

    /**
     * Returns the node's first child
     */
    public JsonPathNode getFirstChild(  ) {
        return firstChild;
    }

    /**
     * Returns the node's last child
     */
    public JsonPathNode getLastChild(  ) {
        return lastChild;
    }

    /**
     * Returns the node's next sibling
     */
    public JsonPathNode getNext(  ) {
        return next;
    }

    /**
     * Returns the node's previous sibling
     */
    public JsonPathNode getPrevious(  ) {
        return prev;
    }

    /**
     * Returns the node's parent
     */
    public JsonPathNode getParent(  ) {
        return parent;
    }

    /**
     * Returns the number of children
     */
    public int getChildCount(  ) {
        return childCount;
    }

    /**
     * Returns shallow copies of the children
     */
    public Vector getChildren(  ) {
        // Each copy has a null parent and no links, and carries only the name, index and value
        // string; arrayIndex and flags are not copied.
        Vector ret = new Vector( childCount );
        for ( JsonPathNode cn = firstChild; cn != null; cn = cn.next ) {
            JsonPathNode newNode = new JsonPathNode( null, cn.name, cn.index );
            newNode.setValue( cn.getValue(  ) );
            ret.add( newNode );
        }
        return ret;
    }

    /**
     * Returns the parent's child count; the argument is not used.
     */
    public int getParentChildCount( String path ) {
        // Returns 0 for the root.
        int ret = 0;
        if ( parent != null )
            ret = parent.childCount;
        return ret;
    }

    /**
     * Takes a unix/windows style path into this object to get to a child path
     * i.e. /company/contact/
     */
    public JsonPathNode findPath( String path ) {
        // StringTokenizer drops empty tokens, so "/company/contact/" yields only "company" and
        // "contact". A path with no tokens makes nextToken throw NoSuchElementException.
        return findPath( new StringTokenizer( path, "/" ) );
    }

    /**
     * Takes a unix/windows style path token stream to get to a child object
     */
    public JsonPathNode findPath( StringTokenizer tokens ) {
        return findPath( tokens, false, false );
    }

    public JsonPathNode findPath( StringTokenizer tokens, boolean singleNodeMode ) {
        return findPath( tokens, singleNodeMode, false );
    }

    /**
     * Takes a unix/windows style path token stream to get to a child object
     */
    public JsonPathNode findPath( StringTokenizer tokens, boolean singleNodeMode,
                                  boolean oneBased ) {
        JsonPathNode ret = null;
        // Each call consumes exactly one token and resolves it against this node's children.
        String pathFragment = tokens.nextToken(  );
        if ( pathFragment.equals( "." ) ) {
            ret = this;
        }
        else if ( pathFragment.equals( ".." ) ) {
            // At the root this is null, which ends the walk with a null result.
            ret = parent;
        }
        else {
            String champ = "";
            int s_pos;
            // Splits "item[2]" into the name "item" and the bracket text "2". A '[' must have a
            // ']' somewhere after it for the substring bounds to be valid.
            if ( ( s_pos = pathFragment.indexOf( '[' ) ) > -1 ) {
                int e_pos = pathFragment.indexOf( ']', s_pos );
                champ = pathFragment.substring( s_pos + 1, e_pos ).trim(  );
                pathFragment = pathFragment.substring( 0, s_pos ).trim(  );
            }
            if ( champ.length(  ) > 0 && firstChild != null ) {
                // Bracket text that is not all digits is accepted only in the form last() or
                // last()-N; anything else returns null.
                if ( !isIndexSegment( champ ) ) {
                    if ( !champ.startsWith( "last()" ) ) {
                        return null;
                    }
                    int offset = 0;
                    int minus;
                    if ( ( minus = champ.indexOf( '-' ) ) > -1 ) {
                        // Got a number after the - ? if not error, it
                        // will not be an "indexer".
                        String offStr = champ.substring( minus + 1 ).trim(  );
                        // "last()-" with nothing after the dash gives an empty offStr, which
                        // counts as an index and parses to 0, so it behaves like last().
                        if ( !isIndexSegment( offStr ) ) {
                            return null;
                        }
                        offset = parseIndex( offStr );
                    }
                    // Walks back from the last child, skipping offset matching children. For
                    // children a,b,a and "a[last()-1]": the third child matches and offset drops
                    // to 0, b is skipped, and the first a is returned with aI = 3 - 1 = 2.
                    ret = lastChild;
                    int aI = ret.parent.childCount - offset;
                    while ( ret != null ) {
                        if ( ret.nameMatches( pathFragment ) ) {
                            if ( offset == 0 ) {
                                break;
                            }
                            offset--;
                        }
                        ret = ret.prev;
                    }
                    if ( ret != null )
                        ret.arrayIndex = aI;
                }
                else {
                    // 1-based: [1] is the first child whose name matches. For children a,b,a and
                    // "a[2]": the first a takes index to 1, b is skipped, and the third a takes it
                    // to 0, so the third child is returned with arrayIndex 2.
                    int index = parseIndex( champ );
                    // With oneBased set, the parsed value is raised by one before the range check,
                    // so [0] selects the first match.
                    if ( oneBased )
                        index++;
                    if ( index < 1 || index > childCount )
                        return null;

                    if ( !singleNodeMode ) {
                        ret = firstChild;
                        while ( ret != null ) {
                            if ( ret.nameMatches( pathFragment ) ) {
                                --index;
                            }
                            if ( index == 0 )
                                break;

                            ret = ret.next;
                        }
                        if ( ret != null )
                            ret.arrayIndex = parseIndex( champ );
                    }
                    else {
                        // In singleNodeMode only the first position is allowed and ret stays null
                        // here; the check against this node below decides the result.
                        if ( index != 1 )
                            return null;
                    }
                }
            }
            else if ( !singleNodeMode ) {
                // With no bracket, returns the first child whose name matches; an empty name or
                // "*" returns the first child.
                ret = firstChild;
                while ( ret != null ) {
                    if ( ret.nameMatches( pathFragment ) ) {
                        break;
                    }
                    ret = ret.next;
                }
            }
        }
        // Lets the first segment name this node itself, which overrides any child that was found.
        if ( singleNodeMode && nameMatches( pathFragment ) ) {
            ret = this;
        }
        if ( tokens.hasMoreTokens(  ) && ret != null ) {
            // Recursion always passes false, so only the first segment can match the starting
            // node.
            return ret.findPath( tokens, false, oneBased );
        }
        else {
            return ret;
        }
    }

    /**
     * Returns a child object whose path is specified by jpath
     */
    public JsonPathNode findJsonPath( PathTokenizer tokens ) {
        JsonPathNode ret = null;
        String pathFragment = tokens.next(  );
        // "@" and "$" resolve to this node. ".." yields null here, which ends the walk.
        if ( pathFragment.equals( "@" ) || pathFragment.equals( "$" ) ) {
            ret = this;
        }
        else if ( pathFragment.equals( ".." ) ) {
            ret = null;
        }
        else {
            String champ = "";
            int s_pos;
            if ( ( s_pos = pathFragment.indexOf( "[" ) ) > -1 ) {
                int e_pos = pathFragment.indexOf( "]", s_pos );
                champ = pathFragment.substring( s_pos + 1, e_pos ).trim(  );
                pathFragment = pathFragment.substring( 0, s_pos ).trim(  );
            }
            if ( champ.length(  ) > 0 && firstChild != null ) {
                if ( isIndexSegment( champ ) ) {
                    int index = parseIndex( champ );
                    // 0-based, and bounded by the total child count rather than by the number of
                    // matches.
                    if ( index < 0 || index >= childCount )
                        return null;

                    ret = firstChild;
                    while ( ret != null ) {
                        if ( ret.nameMatches( pathFragment ) ) {
                            --index;
                        }
                        // The walk stops once a match takes index below zero. For children a,b,a
                        // and "a[1]": the first a gives 0 and b is skipped, then the third a gives
                        // -1 and is returned.
                        if ( index < 0 )
                            break;

                        ret = ret.next;
                    }
                    if ( ret != null )
                        ret.arrayIndex = parseIndex( champ );
                }
                else {
                    if ( !champ.startsWith( "last()" ) ) {
                        return null;
                    }
                    int offset = 0;
                    int minus;
                    if ( ( minus = champ.indexOf( "-" ) ) > -1 ) {
                        String offStr = champ.substring( minus + 1 ).trim(  );
                        if ( !isIndexSegment( offStr ) ) {
                            return null;
                        }
                        offset = parseIndex( offStr );
                    }
                    ret = lastChild;
                    int aI = ret.parent.childCount - offset;
                    while ( ret != null ) {
                        if ( ret.nameMatches( pathFragment ) ) {
                            if ( offset == 0 ) {
                                break;
                            }
                            offset--;
                        }
                        ret = ret.prev;
                    }
                    if ( ret != null )
                        ret.arrayIndex = aI;
                }
            }
            else {
                // Also reached when a bracket is present but there are no children; ret then stays
                // null.
                ret = firstChild;
                while ( ret != null ) {
                    if ( ret.nameMatches( pathFragment ) ) {
                        break;
                    }
                    ret = ret.next;
                }
            }

        }

        if ( tokens.hasNext(  ) && ret != null ) {
            // Stops early on null, so a missing segment makes the whole lookup return null.
            return ret.findJsonPath( tokens );
        }
        else {
            return ret;
        }
    }

    /**
     * Returns true if the pattern is empty or "*", or equals the node's name ignoring case
     */
    public boolean nameMatches( String pattern ) {
        // The empty pattern comes from segments such as "[2]", which carry no name and so match
        // children of any name.
        if ( pattern.length(  ) == 0 || pattern.equals( "*" ) ) {
            return true;
        }
        return name.equalsIgnoreCase( pattern );
    }

    /**
     * Returns true if the string is a number/integer
     */
    private static boolean isIndexSegment( String str ) {
        // Returns true for the empty string, which parseIndex turns into 0.
        for ( int i = 0; i < str.length(  ); ++i ) {
            if ( !Character.isDigit( str.charAt( i ) ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses a simple array index of type int
     */
    private static int parseIndex( String ind ) {
        int ret = 0;
        for ( int i = 0; i < ind.length(  ); ++i ) {
            // Builds the number one digit at a time, e.g. "12" gives 0*10+1, then 1*10+2 = 12.
            // There is no bound, so very long inputs wrap around in int.
            ret = ret * 10;
            int cur = ( int )( ind.charAt( i ) ) - ( int )( '0' );
            ret = ret + cur;
        }
        return ret;
    }

    /**
     * Adds a new child to the end of the specified node.
     */
    public void addChild( JsonPathNode newNode ) {
        // Appends after lastChild; when the list is empty, lastChild is null and insertAfter falls
        // back to insertFirst.
        newNode.parent = this;
        insertAfter( lastChild, newNode );
    }

    private void insertAfter( JsonPathNode after, JsonPathNode newNode ) {
        // The count goes up before branching, so it also covers the insertFirst path.
        ++childCount;
        // A null after covers both an empty list and a position past the end in insertChild; in
        // both cases the node is put at the front.
        if ( firstChild == null || lastChild == null || after == null ) {
            insertFirst( newNode );
            return;
        }
        JsonPathNode tmp = after.next;
        after.next = newNode;
        newNode.prev = after;
        newNode.next = tmp;
        // A null tmp means after was the last child, so the tail pointer moves to the new node.
        if ( tmp == null ) {
            lastChild = newNode;
        }
        else {
            tmp.prev = newNode;
        }
    }

    private void insertFirst( JsonPathNode newNode ) {
        if ( firstChild == null ) {
            lastChild = newNode;
            firstChild = newNode;
            newNode.next = null;
            newNode.prev = null;
        }
        else {
            // Prepending leaves lastChild unchanged.
            newNode.next = firstChild;
            firstChild.prev = newNode;
            firstChild = newNode;
        }
    }

    /**
     * Detaches the child found at the given path.
     */
    public void removePath( String path ) {
        // Resolves the path from this node; the result is detached only if this node is its direct
        // parent.
        removeChild( findPath( path ) );
    }

    public void removeChild( JsonPathNode obj ) {
        // Only direct children are unlinked; the removed node keeps its own parent and sibling
        // fields.
        if ( obj.parent != this )
            return;

        --childCount;

        JsonPathNode prev = obj.prev;
        JsonPathNode next = obj.next;

        if ( prev == null ) {
            firstChild = next;
        }
        else {
            prev.next = next;
        }

        if ( next == null ) {
            lastChild = prev;
        }
        else {
            next.prev = prev;
        }
    }

    /**
     * 0-based position; if getChildAt returns null, nothing is removed.
     */
    public void removeChildAt( int position ) {
        JsonPathNode obj = getChildAt( position );
        if ( obj != null ) {
            removeChild( obj );
        }
    }

    /**
     * Returns the first child whose name matches, or null; "" or "*" returns the first child.
     */
    public JsonPathNode findChild( String pattern ) {
        JsonPathNode ret = firstChild;
        while ( ret != null ) {
            if ( ret.nameMatches( pattern ) ) {
                break;
            }
            ret = ret.next;
        }
        return ret;
    }

    /**
     * Returns the child at the given position
     */
    public JsonPathNode getChildAt( int position ) {
        // Position 0 is the first child, a position past the end gives null, and a negative
        // position gives the first child.
        JsonPathNode ret = firstChild;
        while ( position-- > 0 && ret != null ) {
            ret = ret.next;
        }
        return ret;
    }

    /**
     * Adds "newChild" after the child at the given position.
     */
    public void insertChild( JsonPathNode newChild, int position ) {
        newChild.parent = this;
        // The new node goes after the child at position, so position 0 makes it the second child.
        insertAfter( getChildAt( position ), newChild );
    }

    public void addChildAt( JsonPathNode newChild, int position ) {
        insertChild( newChild, position );
    }

    /**
     * Returns the node's value.
     */
    public String getValue(  ) {
        return value.toString(  );
    }

    /**
     * Replaces the node's value.
     */
    public void setValue( String value2 ) {
        // Clears and refills the same buffer.
        value.setLength( 0 );
        value.append( value2 );
    }

    @Override
    public Object clone(  ) throws CloneNotSupportedException {
        return super.clone(  );
    }

}
