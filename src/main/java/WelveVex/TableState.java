/*
 * Groups several lists, all created empty by the constructor, and answers queries over them by
 * linear scan: a sum over versions, index lookups by an entry's start or end value, the newest
 * timeline value without a matching entry, and a check for one fixed dictSize value.
 */
package WelveVex;

class TableState {
  ItemList5 session = null;
  ItemList lockInfo = null;
  KaList indexes = null;
  int flags = 0;
  IntList2 pending = null;
  LongList timeline = null;
  boolean closed = false;
  int count = 0;
  ItemList4 versions = null;
  ItemList2 entries = null;
  IntList2 queue = null;

  TableState() {
    session = new ItemList5();
    lockInfo = new ItemList();
    indexes = new KaList();
    pending = new IntList2();
    timeline = new LongList();
    versions = new ItemList4();
    entries = new ItemList2();
    queue = new IntList2();
  }

  int totalSize() {
    int size = 0;

    // Adds majorVersion across all versions; an empty list gives 0.
    for (int i = 0; i < versions.size(); i++) {
      size += versions.getItem(i).majorVersion;
    }
    return size;

  }

  int findIndexById(int cursorId) {
    for (int i = 0; i < entries.size(); i++) {
      if (entries.getItem(i).start == cursorId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Walks timeline from its last index down and returns the value at the first index that is no
   * entry's end; returns 0 if timeline is empty or every index is matched.
   */
  long lastNegativeTime() {
    if (timeline.isEmpty()) {
      return 0;
    }
    for (int i = timeline.size() - 1; i >= 0; i--) {
      if (findIndexByKey(i) < 0) {
        return timeline.get(i);
      }
    }
    return 0;
  }

  int findIndexByKey(int keyId) {
  /*
   find an entry by its key id.
  */
    for (int i = 0; i < entries.size(); i++) {
      // Returns the first match, or -1 when no entry has this end value.
      if (entries.getItem(i).end == keyId) {
        return i;
      }
    }
    return -1;
  }

  boolean hasSpecialMarker() {
    if (versions == null || versions.size() <= 0) {
      return false;
    }
    int size = versions.size();
    for (int i = 0; i < size; i++) {
      CompressionConfig slot = versions.getItem(i);
      if (slot.dictSize == 116459265L) {
        return true;
      }
    }
    return false;
  }

}
