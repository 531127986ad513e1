/*
 * Registers RoutineInfo records under rolling numeric ids. createResult builds each record's
 * output and input field descriptors from a ResultHolder2 before storing it, and getResult and
 * removeResult look it up or drop it by that id.
 */
package WelveVex;

import java.util.Hashtable;

final class ResultSetRegistry {
    private int counter;
    private Hashtable<Long, RoutineInfo> entries;

    public ResultSetRegistry() {
        this.counter = 0;
        this.entries = new Hashtable<Long, RoutineInfo>();
    }

    public RoutineInfo createResult(
            final int charSet,
            final String baseName,
            final ResultHolder2 result) throws Exception {
        RoutineInfo ev = new RoutineInfo(nextId(), baseName);

        ev.info = result;
        // There is one output descriptor per extra, named after it, and all of them share the same
        // fixed numeric arguments.
        ev.outParams = new FieldDescriptor[result.getExtras().length];
        for (int i = 0; i < ev.outParams.length; i++) {
            ev.outParams[i] = new FieldDescriptor(
                    "", "", "",
                    result.getExtras()[i].getName(), "",
                    charSet, 0,
                    253, 128, 0);
        }

        // There is one result slot per output descriptor, so index i in results pairs with
        // outParams[i].
        ev.results = new Object[ev.outParams.length];

        ev.inParams = new FieldDescriptor[result.getEntries().length];
        for (int i = 0; i < ev.inParams.length; i++) {
            ev.inParams[i] = new FieldDescriptor(
                    "",
                    result.getEntries()[i].getTableName(),
                    result.getEntries()[i].getTableName(),
                    result.getEntries()[i].getName(),
                    result.getEntries()[i].getName(),
                    charSet, 0,
                    253, 0, 0);
        }

        // Ids wrap around, so a reused id replaces any record still stored under it.
        this.entries.put(ev.id, ev);

        return ev;
    }

    /**
     * Ids that are not registered are ignored.
     */
    public void removeResult(final long resultId) {
        if (this.entries.containsKey(resultId)) {
            this.entries.remove(resultId);
        }
    }

    public RoutineInfo getResult(final long resultId) {
        // Returns null when no record is stored under the id.
        return this.entries.get(resultId);
    }

    /**
     * Successive calls yield 1, 2, …, 999999, then 0, then 1 again, so ids stay below one million.
     */
    private long nextId() {
        if (this.counter >= 999999) {
            this.counter = 0;
        } else {
            ++this.counter;
        }

        return this.counter;
    }
}
