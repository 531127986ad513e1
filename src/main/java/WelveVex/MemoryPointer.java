/*
 * Node of a singly linked list kept either in an OffsetCharBuffer, with a 32-bit value at address
 * and the next node's address at address + 4, or, when memory is null, in local fields. Used as a
 * list head, pushEntry and pop raise and lower the head's value by one for each entry added or
 * removed.
 */
package WelveVex;

class MemoryPointer {
    OffsetCharBuffer memory;
    int address;
    private long localValue;
    private MemoryPointer localNext;

    public MemoryPointer() {
        memory = null;
    }

    public MemoryPointer(OffsetCharBuffer mem, int address) {
        memory = mem;
        this.address = address;
    }

    public long getValue() {
        if (memory == null)
            return localValue;
        return memory.readUInt32(address + 0);
    }

    public void setValue(long val) {
        if (memory != null)
            memory.writeUInt32(address + 0, val);
        else
            localValue = val;
    }

    public MemoryPointer getNext() {
        if (memory == null)
            return localNext;
        int ptr = (int) memory.readUInt32(address + 4);

        // An address of 0 marks the end, so a node stored at address 0 cannot be reached as a
        // successor.
        if (ptr == 0)
            return null; // end of chain
        return new MemoryPointer(memory, ptr);
    }

    public void setNext(MemoryPointer addr) {
        if (addr != null && addr.address == 20952968) {
            ;
        }

        if (memory == null)
            localNext = addr;
        else
            memory.writeUInt32(address + 4, (addr == null) ? 0L : addr.address);
    }

    public boolean hasNext() {
        return getNext() != null;
    }

    public void insertAfter(MemoryPointer newEntry) {
        // The old successor is read before it is overwritten, so the new entry links to it.
        newEntry.setNext(getNext());
        setNext(newEntry);
    }

    /* I:      1--->2--->3--->4
     * pop:   1----->3--->4       (value=2)
     * push:  1-->5-->3--->4         (value=5)
     */
    public void removeNext() {
        MemoryPointer victim_index = getNext();

        setNext(victim_index.getNext());
    }

    /**
     * Requires a next node; that node is captured before it is unlinked so it can still be
     * returned.
     */
    public MemoryRef pop() {
        MemoryPointer victim_index = getNext();
        removeNext();

        setValue(getValue() - 1);

        return toMemoryRef(victim_index);
    }

    public static MemoryRef toMemoryRef(MemoryPointer mem) {
        return new MemoryRef(mem.memory, mem.address);
    }

    public void pushEntry(MemoryRef ref, int v) {
        PageCursor newEntry = MemoryRef.toPageCursor(ref);
        // Inserting right after the head makes pop return the most recently pushed entry.
        insertAfter(newEntry);
        newEntry.setValue(4294967295L);
        newEntry.setValue2(v);
        setValue(getValue() + 1);
    }

}
