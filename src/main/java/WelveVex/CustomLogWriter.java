package WelveVex;

import java.util.Vector;

/**
 * Log writer for a custom sink: each queued message is handed, with its level, to the
 * WriteLogCommand the channel was given. Without a handler the messages are dropped.
 */
class CustomLogWriter extends QueueWorker {
    private final WriteLogCommand handler;

    public CustomLogWriter(String target, String key, Vector queue, WriteLogCommand handler) {
        super(target, key, queue);
        this.handler = handler;
    }

    @Override
    protected void processItem(int level, String text, boolean isLast) throws Exception {
        if (this.handler != null) {
            this.handler.writeLogEntry(level, text);
        }
    }

    @Override
    protected void open() throws Exception {
    }

    @Override
    protected void close() throws Exception {
    }
}
