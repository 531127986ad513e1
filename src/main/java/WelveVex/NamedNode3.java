/*
 * A named node that keeps GroupNode children in a Vector, in insertion order, duplicates allowed.
 */
package WelveVex;

import java.util.Vector;

class NamedNode3 extends AbstractOptions
{

  private String name;
  private Vector children = new Vector();
  
  public NamedNode3(String name)
  {
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }
  
  public Vector getChildren()
  {
    return children;
  }
  
  public void addChild(GroupNode node)
  {
    children.add(node);
  }

}
