package WelveVex;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class JavaLogWriter extends QueueWorker {

    private Logger logger;

    public JavaLogWriter(String value, String messageQueue, Vector queue) {
        super(value, messageQueue, queue);
        String subName = messageQueue.substring("JAVALOG://".length());

        if (subName.length() == 0)
            subName = "CData";

        logger = Logger.getLogger(subName);
    }

    @Override
    protected void processItem(int type, String rowSet, boolean rawData)
            throws Exception {
        Level level = toLevel(type);
        logger.logp(level, "driver", getTarget(), rowSet);
    }

    @Override
    protected void close() throws Exception {
    }

    @Override
    protected void open() throws Exception {
    }

    /**
     * Types 0 to 5 run from WARNING down to FINEST. Any other value maps to Level.OFF.
     */
    static Level toLevel(int type) {
        switch (type) {
        case 0:
            return Level.WARNING;

        case 1:
            return Level.INFO;

        case 2:
            return Level.CONFIG;

        case 3:
            return Level.FINE;

        case 4:
            return Level.FINER;

        case 5:
            return Level.FINEST;
        }

        return Level.OFF;
    }
}
