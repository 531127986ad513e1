/*
 * Task that calls beforeFirst on the held record set once, then drops it.
 */
package WelveVex;

public class ResourceHolder implements Task {
    public RecordSet resource = null;

    @Override
    public void execute() throws Exception {
        if (this.resource != null) {
            this.resource.beforeFirst();
            this.resource = null;
        }
    }
}
