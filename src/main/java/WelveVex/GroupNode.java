/*
 * Tree node describing a named group with a separator character, minimum and maximum occurrence
 * counts (both default 1), text and optional child groups. The child vector is created lazily, so
 * getChildren returns null until the first addChild. Adding a child empties the node's text.
 */
package WelveVex;

import java.util.Vector;

class GroupNode extends AbstractOptions
{
   private String name;

   private char separator = (char)0;

   private int minOccurs = 1;

   private int maxOccurs = 1;

   private String text;

   private Vector children = null;


   public String getName()
   {
      return name;
   }


   public void setName( String name )
   {
      this.name = name;
   }


   public char getSeparator()
   {
      return separator;
   }


   public void setSeparator( char separator )
   {
      this.separator = separator;
   }


   public int getMinOccurs()
   {
      return minOccurs;
   }


   public void setMinOccurs( int minOccurs )
   {
      this.minOccurs = minOccurs;
   }


   public int getMaxOccurs()
   {
      return maxOccurs;
   }


   public void setMaxOccurs( int maxOccurs )
   {
      this.maxOccurs = maxOccurs;
   }


   public String getText()
   {
      return text;
   }


   public void setText( String text )
   {
      this.text = text;
   }


   public boolean hasChildren()
   {
      return children != null && children.size() > 0;
   }


   public Vector getChildren()
   {
      return children;
   }


   /**
    * Each added child resets text to "", so a node that has children never keeps earlier text.
    */
   public void addChild( GroupNode child )
   {
      if (children == null)
         children = new Vector<GroupNode>();

      children.add( child );
      text = "";
   }

}
