package WelveVex;

/**
 * Tells a TableCollector which table references of a statement to list and how: for each
 * reference, with the kind of place it stands in, whether it is listed, the entry that stands for
 * it in the list, and whether the collector goes on into the tables inside it (a nested query or a
 * nested join).
 */
interface RefPolicy {
    TableReference createEntry(TableReference ref, TableKind kind);

    boolean shouldCollect(TableReference ref, TableKind kind);

    boolean shouldDescend(TableReference ref, TableKind kind);
}
