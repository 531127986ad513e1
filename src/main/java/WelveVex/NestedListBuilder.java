/*
 * Collects text into the current group until onDone closes it; onDone with no text since the last
 * close adds a null group, and getGroups is null before the first onDone.
 */
package WelveVex;

import java.util.Vector;

class NestedListBuilder implements ProgressListener4 {

    private Vector<Vector> groups;
    private Vector current;

    @Override
    public void onText(String text) {
        if (current == null)
            current = new Vector();

        current.add(text);
    }

    @Override
    public void onDone() {
        if (groups == null)
            groups = new Vector<Vector>();

        groups.add(current);
        current = null;
    }

    public Vector<Vector> getGroups()
    {
        return groups;
    }
}
