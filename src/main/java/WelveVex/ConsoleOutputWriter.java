/*
 * Queue worker that prints each text item it processes to standard output. It holds the inherited
 * monitor while printing, so lines from threads sharing that monitor are not interleaved. Opening
 * and closing need no resources, so both are empty.
 */
package WelveVex;

import java.util.Vector;

class ConsoleOutputWriter extends QueueWorker {
    @Override
    protected void processItem(int id, String text, boolean scheduled) throws Exception {
        synchronized (monitor) {
            // A null item is skipped, and so is printing when System.out has been replaced with
            // null through System.setOut.
            if (text != null && System.out != null) {
                System.out.println(text);
            }
        }
    }

    @Override
    protected void open() throws Exception {
    }

    @Override
    protected void close() throws Exception {
    }

    public ConsoleOutputWriter(String shortName, String taskId, Vector newQueue) {
        super(shortName, taskId, newQueue);
    }
}
