package WelveVex;

/**
 * A writable row of metadata values held in memory, for results the server builds itself.
 */
class MemoryDataItem extends RssItemWrapper {
    public MemoryDataItem() {
        super(new Appender(), true);
    }
}
