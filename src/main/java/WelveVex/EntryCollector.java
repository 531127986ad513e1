package WelveVex;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Collects each handled record as its snapshot with current values merged in.
 */
class EntryCollector implements RecordListener2, RecordCallback {
   private Vector<MetadataTable> entries = new Vector();

   public Vector<MetadataTable> getEntries() {
      return this.entries;
   }

   @Override
   public void handleRecord(RecordStore r) throws DatabaseException {
      MetadataTable entry = r.getSnapshot();
      // Without overwrite, only the current values the snapshot lacks are copied into it.
      StringUtil2.copyValues(r.getCurrent(), entry, false);
      this.entries.add(entry);
   }

   @Override
   public void handleRecords(ArrayList<MetadataTable> set) throws DatabaseException {
   }
}
