package WelveVex;

import java.util.Vector;

/**
 * Holds the data events an FTP client raised on another thread until its event thread delivers
 * them. dispatch runs on the event thread and hands each event back to the client, in the order
 * they were queued; an event leaves the queue only once it was delivered, so isEmpty tells a
 * waiting thread that its event has been seen.
 */
class PendingOp {
    private static final int PROGRESS = 0;
    private static final int RECORD = 1;
    private static final int END = 2;
    private static final int ENTRY = 3;

    private final FtpClient owner;
    private final Object lock;
    private final Vector events = new Vector();

    private static class Event {
        int kind;
        int dataType;
        long size;
        byte[] data;
        String directory;
        String name;
        boolean isDirectory;
        String time;
    }

    PendingOp(FtpClient owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    void addProgress(int dataType) {
        Event e = new Event();
        e.kind = PROGRESS;
        e.dataType = dataType;
        add(e);
    }

    void addRecord(int dataType, long dataSize, byte[] data) {
        Event e = new Event();
        e.kind = RECORD;
        e.dataType = dataType;
        e.size = dataSize;
        e.data = data;
        add(e);
    }

    void addEnd(int dataType) {
        Event e = new Event();
        e.kind = END;
        e.dataType = dataType;
        add(e);
    }

    void addEntry(String directory, String name, boolean isDirectory, long size, String time) {
        Event e = new Event();
        e.kind = ENTRY;
        e.directory = directory;
        e.name = name;
        e.isDirectory = isDirectory;
        e.size = size;
        e.time = time;
        add(e);
    }

    boolean isEmpty() {
        synchronized (this.lock) {
            return this.events.isEmpty();
        }
    }

    /**
     * Delivers every queued event on the calling thread, which must be the client's event thread,
     * and wakes the threads waiting on the lock.
     */
    void dispatch() {
        while (true) {
            Event e;
            synchronized (this.lock) {
                if (this.events.isEmpty()) {
                    this.lock.notifyAll();
                    return;
                }
                e = (Event) this.events.elementAt(0);
            }
            try {
                switch (e.kind) {
                    case PROGRESS:
                        this.owner.onProgress(e.dataType);
                        break;
                    case RECORD:
                        this.owner.onRecord(e.dataType, e.size, e.data);
                        break;
                    case END:
                        this.owner.onEnd(e.dataType);
                        break;
                    default:
                        this.owner.addEntry(e.directory, e.name, e.isDirectory, e.size, e.time);
                        break;
                }
            } finally {
                synchronized (this.lock) {
                    this.events.removeElement(e);
                    this.lock.notifyAll();
                }
            }
        }
    }

    private void add(Event e) {
        synchronized (this.lock) {
            this.events.addElement(e);
        }
    }
}
