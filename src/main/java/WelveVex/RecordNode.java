package WelveVex;

import java.util.Vector;

/**
 * One record of a records file structure: its segment tag, how often it may occur and the records
 * nested on its level. A record with nested records starts a loop.
 */
class RecordNode extends AbstractOptions {
   private String tag = "";
   private int minOccurs = 0;
   private int maxOccurs = 1;
   private Vector children = new Vector();

   public String getTag() {
      return tag;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public int getMinOccurs() {
      return minOccurs;
   }

   public void setMinOccurs(int minOccurs) {
      this.minOccurs = minOccurs;
   }

   public int getMaxOccurs() {
      return maxOccurs;
   }

   public void setMaxOccurs(int maxOccurs) {
      this.maxOccurs = maxOccurs;
   }

   public Vector getChildren() {
      return children;
   }

   public void addChild(RecordNode child) {
      children.add(child);
   }

   public boolean isLoop() {
      return children.size() > 0;
   }
}
