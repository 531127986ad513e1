/*
 * Chain of XPathNode children kept as head, tail and a count that getPosition reports. appendLast
 * and insertAt set each node's parent and link it after the tail; when the chain is empty the node
 * becomes both head and tail.
 */
package WelveVex;

class NodeChain extends XPathNode {
  private XPathNode head = null;
  private XPathNode tail = null;
  private int size = 0;

  @Override
  public int getPosition() {
    return size;
  }

  @Override
  public XPathNode getFirstChild() {
    return head;
  }

  @Override
  public XPathNode getLastChild() {
    return tail;
  }
    
  @Override
  public int getType() {
    return 0;
  }
  
  @Override
  public void appendLast(XPathNode node) {
    node.setParent(this);
    insertAfter(tail, node);
  }
  
  @Override
  public void insertAt(XPathNode node, int pos) {
    node.setParent(this);
    // Position 1 restarts the chain with this node alone and size 1; any other position appends.
    if (pos == 1) {
      head = tail = node;
      size = 1;
    } else {
      appendLast(node);
    }
  }

  private void insertAfter(XPathNode lhs, XPathNode node) {
    size++;
    // With no tail to follow, append puts the node at the head; otherwise only next links are
    // updated.
    if (head == null || tail == null || lhs == null) {
      append(node);
    } else {
      XPathNode nxt = lhs.getNextSibling();
      lhs.setNextSibling(node);
      node.setNextSibling(nxt);
      if (nxt == null) {
        tail = node;
      }
    }
  }

  // Inserts the node at the head of the chain.
  private void append(XPathNode node) {
    if (head == null) {
        head = tail = node;
        head.setPreviousSibling(null);
        head.setNextSibling(null);
    } else {
        node.setNextSibling(head);
        node.setPreviousSibling(null);
        head.setPreviousSibling(node);
        head = node;
    }
  }
}
