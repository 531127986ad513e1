/*
 * Base for a node that wraps a single TableSource2 and delegates to it. The leaf test, path,
 * visiting and column info go straight to the wrapped source, while resolve and evaluate results
 * pass through the subclass hooks wrapKey and wrapRow. getChildren builds a one-element list on
 * first use and caches it. replaceChild swaps in the new source whatever oldValue is and drops the
 * cache so the list is rebuilt. With no wrapped source, getChildren returns null and
 * buildColumnInfo falls back to createColumnInfo.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public abstract class WrapperNode extends ScalarFunctionBase {
   private TableSource2 wrapped;
   private List<TableSource2> childrenCache;

   protected WrapperNode(String function, TreeNode3 functionMap) {
      super(function, functionMap);
   }

   protected TreeNode3 getRoot() {
      return this.wrapped;
   }

   @Override
   public void replaceChild(TableSource2 oldValue, TableSource2 newValue) {
      this.wrapped = newValue;
      this.childrenCache = null;
   }

   @Override
   public List<TableSource2> getChildren() {
      if (this.childrenCache != null) {
         return this.childrenCache;
      } else {
         if (this.wrapped != null) {
            this.childrenCache = new ArrayList<>();
            this.childrenCache.add(this.wrapped);
         }

         return this.childrenCache;
      }
   }

   @Override
   public boolean isLeaf() {
      return this.wrapped.isLeaf();
   }

   @Override
   public String getPath() {
      return this.wrapped.getPath();
   }

   @Override
   public void visit(ResultSource visitor) throws Exception {
      this.wrapped.visit(visitor);
   }

   @Override
   protected RowValue createResult(ItemList6 list) throws Exception {
      RowValue result = this.wrapped.resolve(list);
      result = this.wrapKey(result);
      return result;
   }

   @Override
   public RowValue evaluate(ItemList6 list) throws Exception {
      RowValue result = this.wrapped.evaluate(list);
      result = this.wrapRow(result);
      return result;
   }

   @Override
   protected ColumnInfo2 buildColumnInfo(int startColumnIndex, int columnPath2ofs) {
      return this.wrapped == null ? this.createColumnInfo(startColumnIndex) : this.wrapped.slice(startColumnIndex, columnPath2ofs);
   }

   protected abstract RowValue wrapKey(RowValue value);

   protected abstract RowValue wrapRow(RowValue value);
}
