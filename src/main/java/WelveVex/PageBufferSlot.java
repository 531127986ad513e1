package WelveVex;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One slot of a PageBuffer ring: its state (empty or ready), the round whose page it may hold
 * next, and the rows of the page it holds. Readers and writers synchronize on the slot.
 */
class PageBufferSlot {
    /** The slot state, empty or ready. */
    final AtomicInteger counter;

    /** The round of the page the slot holds or waits for; it starts at round 0. */
    int refCount = 0;

    /** The rows of the page in the slot. */
    List<MetadataTable> entries = null;

    PageBufferSlot(int state) {
        counter = new AtomicInteger(state);
    }
}
