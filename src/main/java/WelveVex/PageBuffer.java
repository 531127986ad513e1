/*
 * Page number n goes to slot n % pageCount in round n / pageCount, and each slot's refCount is the
 * round it will accept next. A writer blocks until its slot is empty and at its round. A reader
 * does not wait for data: it takes the page numbered readCounter only when that slot is ready for
 * the matching round, then empties the slot, advances its round and wakes waiting writers. Pages
 * are thus read in page-number order.
 */
package WelveVex;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands pages of rows from a writer to a reader through a fixed
 * ring of slots.
 */
public class PageBuffer implements RowPageListener, Task {

    public final static int MODE_MANUAL = 0x01;
    public final static int MODE_AUTO = 0x02;

    private final static int STATE_EMPTY = 0x00;
    private final static int STATE_READY = 0x01;

    private int mode;

    private AtomicInteger readCounter;
    private AtomicInteger writeCounter;
    private int pageCount;

    private PageBufferSlot[] slots;

    private DriverConnection logger;

    public PageBuffer(int pageCount, int mode, DriverConnection logger) {

        this.mode = mode;
        this.pageCount = pageCount;
        this.logger = logger;

        readCounter = new AtomicInteger(0);
        writeCounter = new AtomicInteger(0);

        slots = new PageBufferSlot[this.pageCount];
        for (int i = 0; i < pageCount; i++)
            slots[i] = new PageBufferSlot(STATE_EMPTY);
    }

    /**
     * stores rows in the page's slot, waiting until the slot is free
     */
    @Override
    public void onRowsFetched(int count, List<MetadataTable> rows) {
        // In MODE_AUTO the caller's count is replaced by the next number from writeCounter, so
        // pages are numbered 0, 1, 2 in arrival order; otherwise count must already be the page
        // number, and writeCounter stays at 0.
        if (mode == PageBuffer.MODE_AUTO)
            count = writeCounter.getAndIncrement();

        writePage(count, rows);
    }

    /**
     * returns the next page, or null if it is not ready yet
     */
    public List<MetadataTable> pull(long start) throws DatabaseException {
        // start is the caller's time of first attempt, used only for the elapsed time in the log
        // line.
        return readPage(start);
    }

    @Override
    public void execute() throws Exception {
        // Drops the slot array, which every read and write indexes.
        slots = null;
    }

    public int getReadCount() {
        return readCounter.get();
    }

    public int getWriteCount() {
        return writeCounter.get();
    }

    private List<MetadataTable> readPage(long firstTry) throws DatabaseException
    {
        List<MetadataTable> result = null;

        // Example with pageCount 4: read number 6 needs slot 2 at refCount 1, which is set when
        // page 2 is read.
        int id = readCounter.get();
        int slotId = id % pageCount;
        int rc = id / pageCount;

        PageBufferSlot slot = slots[slotId];

        synchronized (slot) {
            // If the slot is not ready, or is set for another round, the caller gets null and must
            // poll again.
            if (slot.counter.get() != STATE_READY || slot.refCount != rc)
                return null;

            result = slot.entries;
            // Advancing the round and emptying the slot under its lock lets the writer of page id
            // + pageCount proceed, and notifyAll wakes it.
            slot.refCount = rc + 1;
            readCounter.getAndIncrement();
            slot.counter.set(STATE_EMPTY);
            notifyWaiters(slot);
        }

        if (result != null) {
            long endTime = System.currentTimeMillis();

            StringBuilder report = new StringBuilder();
            report.append("[Read] ")
                    .append("page [").append(id).append(" ").append(slotId).append("/").append(rc).append("]")
                    .append(", rows[").append(slot.entries.size()).append("]")
                    .append(", time [").append(endTime - firstTry).append("].");

            if (logger != null)
                logger.log(report.toString(), 2, "EXEC", "Page  ");
        }

        return result;
    }


    private void writePage(int id, List<MetadataTable> page) {
        int slotId = id % pageCount;
        int rc = id / pageCount;

        StringBuilder r1 = new StringBuilder();
        r1.append("[Download ] prepare push page [").append(id).append(", ")
                .append(slotId)
                .append("/")
                .append(rc)
                .append("]")
                .append(", rows [")
                .append(page.size())
                .append("].");

        if (logger != null)
            logger.log(r1.toString(), 2, "EXEC", "Page  ");

        PageBufferSlot slot = slots[slotId];

        long startTime = System.currentTimeMillis();

        synchronized (slot) {
            // Loops on a 20 ms timed wait, which releases the slot's lock, until the reader has
            // emptied the slot and moved it to this page's round.
            while (rc != slot.refCount || slot.counter.get() != STATE_EMPTY)
                waitFor(slot, 20);

            slot.entries = page;
            slot.counter.set(STATE_READY);
        }

        long endTime = System.currentTimeMillis();

        StringBuilder report = new StringBuilder();
        report.append("[Download ] ").append("push page [").append(id).append(", ").append(slotId).append("/").append(rc).append("]")
                .append(" rows [").append(page.size()).append("]").append(" time [").append(endTime - startTime).append("].");

        if (logger != null)
            logger.log(report.toString(), 2, "EXEC", "Page  ");
    }

    private void waitFor(Object item, int timeout) {
        // An interrupt is swallowed, so the writer's loop keeps waiting rather than giving up.
        try { item.wait(timeout); }
        catch(InterruptedException ix) { }
    }

    private void notifyWaiters(Object target) {
        target.notifyAll();
    }

}
