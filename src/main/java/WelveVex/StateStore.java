package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The named resources a connection holds while it is open, such as its file encryption settings
 * ("fileutil"). Each resource is a Task that releases it; close runs them all and empties the
 * store. A resource that fails to release is logged and the others are still released.
 */
public class StateStore {

  private final Hashtable<String, Task> entries = new Hashtable<>();

  private final ConnectionLog log;

  public StateStore(ConnectionLog log) {
    this.log = log;
  }

  /**
   * Stores the resource under the name; a resource already stored under it is released first.
   */
  public void put(String name, Task resource) {
    Task previous = this.entries.put(name, resource);
    if (previous != null && previous != resource) {
      release(previous);
    }
  }

  /**
   * The resource stored under the name, or null.
   */
  public Task get(String name) {
    return this.entries.get(name);
  }

  public void close() {
    for (String name : new ArrayList<>(this.entries.keySet())) {
      release(this.entries.remove(name));
    }
  }

  private void release(Task resource) {
    if (resource == null) {
      return;
    }
    try {
      resource.execute();
    } catch (Exception e) {
      if (this.log != null) {
        this.log.write(1, "", e);
      }
    }
  }
}
