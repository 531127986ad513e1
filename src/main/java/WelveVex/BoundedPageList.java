/*
 * Keeps pages in insertion order and, once their count exceeds maxPageCount, calls execute() on
 * the oldest pages not yet handled. Those pages stay in the list, and evictedCount records how
 * many have been executed.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class BoundedPageList {
   private List<AbstractStep> pages;
   private int maxPageCount;
   private int evictedCount;

   public BoundedPageList() {
      this.maxPageCount = ConnectionFactory.defaultProperties.getInt(ConnectorProperty.MaxCachePageCount, 5);
      this.pages = new ArrayList<>();
      this.evictedCount = 0;
   }

   public int getEvictedCount() {
      return this.evictedCount;
   }

   public void setMaxPageCount(int maxPageCount) {
      this.maxPageCount = maxPageCount;
      this.evictOldPages();
   }

   public int getMaxPageCount() {
      return this.maxPageCount;
   }

   public void addPage(AbstractStep page) {
      this.pages.add(page);
      this.evictOldPages();
   }

   public AbstractStep getPage(int index) {
      return this.pages.get(index);
   }

   public int getPageCount() {
      return this.pages.size();
   }

   private void evictOldPages() {
      if (this.maxPageCount > 0) {
         // With a limit of 5 and 7 pages, indexes 0 and 1 run and evictedCount becomes 2. An
         // eighth page then runs only index 2. A limit of zero or less runs nothing.
         for (int index = this.evictedCount; index < this.getPageCount() - this.maxPageCount; ++index) {
            this.pages.get(index).execute();
            this.evictedCount = index + 1;
         }

      }
   }
}
