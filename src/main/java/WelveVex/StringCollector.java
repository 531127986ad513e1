/*
 * Accumulates strings in order; drain returns them as an array and empties the list, while
 * execute, run as a Task, just discards them.
 */
package WelveVex;

import java.util.ArrayList;

public class StringCollector implements Task {
    private ArrayList<String> items;

    public StringCollector() {
        items = new ArrayList<String>();
    }

    public void append(String item) {
        this.items.add(item);
    }

    public String[] drain() {
        String[] result = items.toArray(new String[items.size()]);
        items.clear();
        return result;
    }

    @Override
    public void execute() throws Exception {
        items.clear();
    }
}
