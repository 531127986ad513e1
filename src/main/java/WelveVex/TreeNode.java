/*
 * Represents one element of an XML-like tree. Children form a doubly linked sibling list reached
 * through firstChild and lastChild, alongside a childCount and a cached child Vector that every
 * structural change clears. Name, prefix and namespace live in a NodeInfo that may be shared with
 * other nodes; ensureInfo copies it before the first change, so a setter on one node leaves the
 * others untouched. findByPath walks slash-separated segments with optional predicates, and it
 * resolves prefixes through namespace declarations on the node and its ancestors.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

class TreeNode extends Attribute {
    private TreeNode parent; // xml parent node object
    private TreeNode previous;  // previous sibling in document order.
    private TreeNode next;  // next sibling in document order.
    private TreeNode firstChild;
    private TreeNode lastChild;
    Vector attributes; //namespace declarations of the node
    Vector filters; //attributes of the node, used by the path predicates
    Vector childList;//cached list of the children returned by getChildren
    Vector detached; //nodes removed while not linked as children; they are not inserted again
    StringBuffer value  // text value for the element
            = new StringBuffer(16);
    int type;
    int depth;
    int level;//nesting level of the node
    int order;
    int kind;
    /**
     * insertAfter and removeChild keep this in step; getChildCount and getNodeCount both return
     * it.
     */
    private int childCount;//total number of the children for the current node
    private boolean dirty;// true when info belongs to this node and may be changed
    private NodeInfo info;//name, prefix and uri of the node, shared until it is changed
    Object data = null;// custom data of the node
    XmlParser3 descriptor = null;


    /**
     * This form creates its own empty vectors and NodeInfo, whereas the other constructors keep
     * the filter and attribute vectors the caller passes in.
     */
    public TreeNode() {
        detached = new Vector();
        attributes = new Vector();
        filters = new Vector();
        info = new NodeInfo();
        dirty = true;
    }
    public TreeNode(TreeNode parent, String prefix,String name,String uri,String value,Vector filters
            ,Vector attributes,int type,int level
            ,XmlParser3 descriptor,int kind) {
        detached = new Vector();
        this.parent = parent;
        info = new NodeInfo(prefix, name, uri, value);
        dirty = true;
        this.filters = filters;
        this.attributes = attributes;
        this.type = type;
        this.level = level;
        this.descriptor = descriptor;
        this.kind= kind;
    }
    /**
     * Keeps the given NodeInfo shared and marks it as not owned, so the first setter on this node
     * copies it through ensureInfo.
     */
    TreeNode(TreeNode parent, NodeInfo info, Vector filters, Vector attributes, int type, int level,  XmlParser3 descriptor, int kind) {
        detached = new Vector();
        this.parent = parent;
        this.info = info;
        dirty = false;
        this.filters = filters;
        this.attributes = attributes;
        this.type = type;
        this.level = level;
        this.kind= kind;
        this.descriptor = descriptor;

    }

    /**
     * Compares by identity along the sibling chain, so an equal but distinct node is not found.
     */
    public boolean containsChild(TreeNode par){
        TreeNode xd = firstChild;
        while (xd!= null) {
            if (par== xd)
                return true;

            xd = xd.next;
        }
        return false;

    }
    //used to determine the name of the node
    public String getName() {
        return info.localName;
    }
    public String getLabel(){
        return info.label;
    }
    //set the label for the current node
    public void setLabel(String text){
        ensureInfo().label = text;
    }
    public String getPrefix() {
        return info.prefix;
    }
    //set the name of the node
    public void setName(String name) {
        ensureInfo().setName(name);
    }
    //get full name of the node
    public String getFullName() {
        return info.getFullName();
    }
    public String getUri() {
        return info.namespaceUri;
    }

    public void setPrefix(String prefix) {
        ensureInfo().setPrefix(prefix);
    }
    //path of the node built from the names of its ancestors
    public String getPath() {
        // Builds the path from the root down by recursion, so a node b under the root a yields
        // /a/b.
        String path = "";
        if (this.parent != null) {
            path = this.parent.getPath();
        }
        return path + "/" + getName();
    }
    //get number of children for the current Node
    public int getChildCount(){
        return this.childCount;
    }
    public TreeNode getFirstChild() {
        return firstChild;
    }
    public TreeNode getLastChild() {
        return lastChild;
    }
    public TreeNode getNextSibling() {
        return next;
    }
    public TreeNode getPreviousSibling() {
        return previous;
    }
    public TreeNode getParent() {
        return this.parent;
    }
    public void setParent(TreeNode parent){
        this.parent = parent;
    }
    NodeInfo ensureInfo() {
        // A node that does not own its info works on a copy from then on, and the shared original
        // stays unchanged.
        if (info==null ||!dirty ) {
            info = new NodeInfo(info);
            dirty = true;
        }
        return info;
    }
    //set the information for the current node
    public void setInfo(String uri,String value,String name) {
        // Replaces the info with a new owned one that has an empty prefix, rather than editing the
        // current info.
        info = new NodeInfo("", name, uri, value);
        dirty = true;
    }
    //returns no of child nodes
    public int getNodeCount() {
        return this.childCount;
    }
    //getChildren collection of the first level children
    //the list is built once and cached until the children change
    public Vector getChildren() {
        TreeNode child;
        // The list is built only when no cached one exists, and each insertion or removal resets
        // it to null. Callers get the cached Vector itself, so any change they make to it shows up
        // in later calls.
        if ( this.childList == null ){
            this.childList = new Vector(childCount);
            for (child = this.firstChild; child != null; child = child.next) {
                this.childList.add(child);
            }
        }
        return this.childList;
    }
    //number of children of the parent node
    public int countSiblings(String prefix){
        // Counts all children of the parent, this node included, and ignores the prefix argument;
        // a node without a parent yields 0.
        if (this.parent!= null){
            return this.parent.childCount;
        }
        return 0;
    }
    //resolveAttribute - resolves a namespace prefix or uri to the uri declared on this node or its ancestors
    public String resolveAttribute(String name){
        // A declaration matches on either its prefix or its URI, and the search moves up through
        // the ancestors; an empty string means nothing matched.
        for(int i = 0; i < this.attributes.size(); i++)	{
            Namespace2 attr = (Namespace2)attributes.get(i);
            if (attr.getPrefix().equals(name) || attr.getUri().equals(name))
                return attr.getUri();
        }
        if (this.parent != null   ) {
            return this.parent.resolveAttribute(name);
        }
        return "";
    }

    // find the Element for the specified path relative to this node
    public TreeNode findByPath( final String path ) {
        // StringTokenizer skips empty tokens, so a/b, /a/b and a//b all give the same segments.
        // The path needs at least one segment, because nextToken throws when there is none.
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        return resolvePath( tokenizer);
    }
    //resolves the path segments starting at the children of this node
    public TreeNode resolvePath(StringTokenizer tokenizer) {
        // The first segment is matched against the children of this node, not against the node
        // itself.
        return this.resolveSegment(tokenizer,false);
    }
    //this method can be used to find a needed xml element
    public TreeNode resolveSegment(StringTokenizer tokenizer, boolean leaf){
        // With leaf false, the segment selects a child of this node; with leaf true, it must match
        // this node, which is then returned. The remaining segments are resolved from the selected
        // node with leaf false.
        TreeNode selected_node = null;
        String temp = tokenizer.nextToken();
        // "." stays on this node and ".." moves to the parent, which is null at the root and ends
        // the lookup there.
        if( temp.equals(".") ) {
            selected_node = this;
        }
        else if( temp.equals("..") ) {
            selected_node  = this.parent;
        }
        else {
            int start = 0;
            int end = 0;
            String match ="";
            // A bracketed predicate is split off, so item[2] gives the name item and the predicate
            // 2.
            if ( (start = temp.indexOf('['))  > -1  ) {
                end = temp.indexOf(']',start);
                match = temp.substring( start+1, end).trim();
                temp = temp.substring( 0, start).trim();
            }
            // A prefixed name is rewritten as the declared URI, a slash and the local name; with p
            // declared as urn:x, p:item becomes urn:x/item. An undeclared prefix makes the lookup
            // return null.
            if ((end = temp.indexOf(':')) != -1) {
                String _addr = this.resolveAttribute(temp.substring(0,end).trim());
                if (_addr.length() == 0)
                    return null;
                if (!_addr.endsWith("/"))
                    _addr += '/';
                temp = _addr + temp.substring(end + 1).trim();

            }
            // check for the element rules if exist compare the selected temp
            if (temp.length() > 0 && leaf==true ) {
                if (this.matches(temp) == false) {
                    selected_node = null;
                    return null;
                }
            }
            // Predicates are evaluated only when this node has children.
            if (match.length() > 0 && this.firstChild != null) {
                if (this.isDigits(match)) {
                    int index = parseIndex( match );
                    // The index is 1-based and checked against the count of all children, but
                    // counting runs over matching children only. So item[2] picks the second child
                    // named item, and the walk ends at null when fewer children match.
                    if( index < 1 || index > childCount)
                        return null;
                    if (leaf == false) {
                        TreeNode child = firstChild;
                        while ( child != null ) {
                            if (child.matches( temp ))
                                index--;
                            if (index == 0)
                                break;
                            child =  child.next;
                        }
                         selected_node = child;
                    }
                    else {
                        // In leaf mode the node itself is the only candidate, so only [1] can
                        // succeed.
                        if( index != 1 )
                            return null;
                        selected_node = this;
                    }
                }
                else if (match.startsWith("@")){
                    int eqSign, len;
                    String attrName = "";
                    String attrValue = "";
                    // For @name='v', the name is the text before the equals sign. When the value
                    // ends with a quote character, runs of that character are stripped from both
                    // ends of the value. A plain @name looks for an attribute whose value is
                    // empty.
                    if ((eqSign = match.indexOf('=',1))> 1 ) {
                        attrName = match.substring(1,eqSign).trim();
                        eqSign++;
                        len = match.length() -1;
                        char strChar = match.charAt(len);
                        if (strChar == '\"' || strChar =='\'')//skip the opening quotes
                            while (eqSign <= len && match.charAt(eqSign) == strChar)
                                eqSign++;
                        strChar = match.charAt(len);
                        if (strChar == '\"' || strChar =='\'') {//skip the closing quotes
                            while (len >= eqSign && match.charAt(len) == strChar)
                                len--;
                        }
                        attrValue = match.substring(eqSign, len+1).trim();
                    }
                    else
                    {
                        attrName = match.substring(1).trim();
                    }
                    if (leaf == false) {
                        TreeNode mChild = this.firstChild;
                        while (mChild != null) {
                            if (mChild.matches(temp)  && mChild.hasAttribute(attrName,attrValue)) {
                                    selected_node = mChild;
                                break;
                            }
                            mChild = mChild.next;
                        }
                    }
                    else if (this.hasAttribute(attrName,attrValue))
                        selected_node = this;
                    else
                        return null;
                }
                else if (match.startsWith("last()")) {
                    // last() picks the last matching child and last()-n steps back n matching
                    // children, so last()-1 is the second-to-last match. An offset that is not all
                    // digits fails the lookup.
                    int index= 0;
                    int eqSign= match.indexOf('-');
                    if (eqSign > -1){
                        String max = match.substring(eqSign+1).trim();
                        if (!isDigits(max))
                            return null;
                        index = parseIndex(max);
                    }
                    TreeNode child = lastChild;
                    while (child!= null) {
                        if (child.matches(temp)) {
                            if (index ==0) {
                                selected_node = child;
                                break;
                            }
                            else
                                index--;
                        }
                        child = child.previous;
                    }
                }
                else
                    return null;
            }
            else if ( leaf == false) {
                    // Without a predicate, the first child whose name matches is chosen.
                    TreeNode mChild = this.firstChild;
                    while (mChild != null) {
                            if (mChild.matches(temp) ) {
                                selected_node = mChild;
                                break;
                            }
                            mChild = mChild.next;
                    }
            }
        }
        // Once the checks above have passed, leaf mode always answers with this node.
        if (leaf == true)
            selected_node = this;
        if (tokenizer.hasMoreTokens() && selected_node != null)
            return selected_node.resolveSegment(tokenizer, false);
        else
            return selected_node ;

    }
    //match can be used return true/false if the current node is matched to the
    //filter predicates
    //it is called from the resolveSegment to determine if a node is founded
    public boolean matches( String text ) {
        // An empty name or * matches any node; other names are compared by the node's info.
        if( text.length() == 0 || text.equals("*") )
            return true;
        return info.matches(text);
    }
    /**
     * Returns true for an empty string.
     */
    private static boolean isDigits(String text) {
        for ( int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i)))
                return false;
        }
        return true;
    }
    private static int  parseIndex(String index){
        // Builds the value digit by digit, so 12 gives 1*10+2 = 12; callers check isDigits first.
        int result = 0;
        for (int i=0;i<index.length();i++)
            result = result * 10 + (index.charAt(i)-0x30);
        return result;
    }
    public boolean hasAttribute(String attrName, String attrValue) {
        // A name such as p:id is split, so only attributes with prefix p are considered; without a
        // prefix, any prefix matches. Attributes are read from filters, and both the name and the
        // value must be equal.
        String prefix = "";
        int colonIndex = attrName.indexOf(':');
        if (colonIndex >= 0){
            prefix = attrName.substring(0,colonIndex);
            attrName = attrName.substring(colonIndex+1);
        }
        for (int i=0; i < this.filters.size(); i++){
            XmlAttribute2 at = (XmlAttribute2)this.filters.elementAt(i);
            if ((prefix.length()  <= 0 || at.getPrefix().equals(prefix) )
                    && at.getName().equals(attrName) && at.getValue().equals(attrValue))
                return true;
        }
        return false;
    }
    public void appendChild(TreeNode xmlTree){
        // The parent is set even when insertAfter then skips the node because it is on the
        // detached list.
        xmlTree.parent = this;
        insertAfter(this.lastChild, xmlTree);
    }
    private void insertAfter( TreeNode pos, TreeNode newNode ) {
        if (this.detached.indexOf(newNode) != -1){
            return;
        }
        // The count grows before the branch, so the addFirst path is counted too.
        this.childCount++;
        TreeNode nextPos;
        // On an empty list or a null position, the node is put at the front instead.
        if ( this.firstChild == null || this.lastChild == null || pos == null ) {
            addFirst( newNode);
            return;
        }
        nextPos = pos.next;
        pos.next = newNode;
        newNode.previous = pos;
        newNode.next = nextPos;
        // Inserting after the last child makes the new node the last child.
        if( nextPos == null ) {
            lastChild = newNode;
        }
        else {
            nextPos.previous = newNode;
        }
        this.childList = null;
    }

    private void addFirst(TreeNode newNode ) {
        if (firstChild == null) {
            lastChild = newNode;
            firstChild = newNode;
            newNode.next = null;
            newNode.previous = null;
        } else {
            newNode.next = firstChild;
            newNode.previous = null;
            firstChild.previous = newNode;
            firstChild = newNode;
        }
        this.childList = null;
    }
    public void removeByPath(String path){
        TreeNode selNode = this.findByPath(path);
        if (selNode != null)
            removeChild(selNode);
    }
    public void removeChild(TreeNode xmlTree){
        //ignore nodes that belong to another parent
        if (xmlTree.parent != this)
            return;
        //a node that is not linked yet is remembered so that it is not inserted later
        if (!this.containsChild(xmlTree)){
            this.detached.add(xmlTree);
            return;
        }
        // Unlinking closes the gap on both sides and moves firstChild or lastChild when the
        // removed node was at an end.
        this.childCount--;
        TreeNode xpre = xmlTree.previous;
        TreeNode xnext = xmlTree.next;
        if (xpre == null )
            firstChild = xnext;
        else
            xpre.next = xnext;
        if (xnext == null)
            lastChild = xpre;
        else
            xnext.previous = xpre;
        this.childList = null;
    }
    public void removeAt(int pos){
        TreeNode btree = this.getChildAt(pos);
        if (btree!=null){
            removeChild(btree);
        }
        this.childList = null;
    }
    /**
     * Returns the first child whose name matches, so * returns the first child.
     */
    public TreeNode findChildByName(String name){
        TreeNode child;
        for (child = this.firstChild; child != null; child = child.next) {
            if (child.matches(name) )
                return child;
        }
        return null;
    }
    public TreeNode getChildAt(int index) {
        TreeNode child;
        // Steps index times along the siblings; 0 gives the first child, and an index at or past
        // the child count gives null.
        for (child = this.firstChild; index-- > 0 && child != null; child = child.next) ;

        return child;
    }
    public void insertChildAt(TreeNode xmlTree, int pos){
        xmlTree.parent = this;
        // The node goes after the child currently at pos, so pos 0 places it second; when
        // getChildAt returns null, the node goes first.
        TreeNode preCurr = this.getChildAt(pos);
        this.insertAfter(preCurr,xmlTree);
    }
    public void addChildAt(TreeNode xmlTree, int pos) {
        this.insertChildAt(xmlTree,pos);
    }

    public String getText() {
        return value.toString();
    }

    public void setText(String text) {
        // Replaces the text rather than appending to it.
        value.setLength(0);
        value.append(text);
    }

    @Override
    public Object clone() throws CloneNotSupportedException  {
        return super.clone();
    }
}
