/*
 * Runs submitted tasks on daemon worker threads. submit starts a new worker for the task while
 * fewer than maxWorkers exist, and otherwise queues the task. Each worker runs its first task,
 * then takes further tasks from the shared queue, blocking on queueLock until one arrives or
 * shutdown. queueLock guards the queue and the shutdown flag, and workersLock guards the worker
 * list. shutdown stops new work, empties the queue, wakes waiting workers, then stops each thread.
 * Listener callbacks bracket worker start, the run loop, each task and task errors.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of worker threads that execute submitted tasks.
 */
public class WorkerPool {
    /**
     * The order matters: checks use state <= STATE_RUNNING, so idle and running pools both accept
     * tasks.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 2;
    private int maxWorkers;
    /**
     * state is volatile because workers write it from their own threads and re-read it in their
     * loops.
     */
    private volatile int state;
    private volatile int workerCount;
    private List<Worker> workers;
    private List<NamedTask> queue;
    private WorkerListener listener;
    private Object queueLock = new Object();
    private Object workersLock = new Object();
    private boolean shutdown;

    public WorkerPool(WorkerListener listener, int maxWorkers) {
        this.listener = listener;
        this.maxWorkers = maxWorkers;
        workerCount = 0;
        state = STATE_IDLE;
        workers = new ArrayList<Worker>();
        queue = new ArrayList<NamedTask>();
    }
    public void submit(NamedTask namedTask) {
        Worker worker = null;
        // With maxWorkers 2, the first two submits each start a worker and the third is queued.
        // Once the pool is stopped, a task is neither run nor queued.
        if (workerCount < maxWorkers && state <= STATE_RUNNING) {
            worker = addWorker(namedTask);
        }
        if (null == worker && state <= STATE_RUNNING) {
            enqueue(namedTask);
            if (isDebugEnabled())
                logEvent("add {0}", namedTask.getName());
        }
    }
    public int queueSize() {
        return queue.size();
    }
    public void shutdown() {
        if (isDebugEnabled())
            logEvent("begin shutdown", "");
        synchronized (queueLock) {
            // The flag is tested under queueLock, so only the first call goes on. Later calls
            // return at once.
            if (shutdown)
                return;
            else {
                state = STATE_STOPPED;
                shutdown = true;
                queue.clear();
                // notifyAll wakes every worker blocked in dequeue, and each then sees shutdown and
                // gets null.
                queueLock.notifyAll();
            }
        }
        // Threads are stopped after queueLock is released, so that woken workers can leave
        // dequeue.
        synchronized (workersLock) {
            for (Worker worker : workers) {
                worker.stopThread();
            }
            workers.clear();
        }
        if (isDebugEnabled())
            logEvent("end shutdown", "");
    }
    boolean isDebugEnabled() {
        // Returning false disables every debug log in this class. Each worker copies this value
        // when it is built.
        return false;
    }
    private WorkerListener getListener() {
        return listener;
    }
    private void enqueue(NamedTask namedTask) {
        synchronized (queueLock) {
            // State is rechecked under the lock because shutdown may have run since submit's
            // check. One waiting worker is woken.
            if (state <= STATE_RUNNING) {
                queue.add(namedTask);
                Monitors.notifyMonitor(queueLock);
            }
        }
    }
    /**
     * Returns null once the pool is shut down. Otherwise waits until a task is queued. A worker
     * that gets null ends its loop.
     */
    private NamedTask dequeue(Worker worker) {
        synchronized (queueLock) {
            if (shutdown)
                return null;
            while (queue.size() <= 0 && !shutdown) {
                if (isDebugEnabled())
                    logEvent("[{0}] {1}", worker.getLogPrefix(), " <wait> ");
                // Waits until a task is queued or the pool shuts down, which is why the size
                // is tested again below.
                Monitors.waitMonitor(queueLock);
            }
            // An empty queue after the loop means shutdown ended the wait.
            if (queue.size() <= 0)
                return null;
            NamedTask namedTask = queue.get(0);
            // Tasks are taken first in, first out. remove(Object) drops the first equal element,
            // which is the one at index 0.
            queue.remove(namedTask);
            if (isDebugEnabled())
                logEvent("[{0}] {1}", worker.getLogPrefix(), " <get> ");
            return namedTask;
        }
    }
    /**
     * The worker is registered and counted before its thread starts. workerCount is never
     * decremented.
     */
    private Worker addWorker(NamedTask namedTask) {
        Worker worker;
        synchronized (workersLock) {
            worker = new Worker(this, namedTask);
            Thread workerThread = new Thread(worker);
            workerThread.setDaemon(true);
            // The thread is attached before start because setThread builds the log prefix and
            // start runs this thread.
            worker.setThread(workerThread);
            workers.add(worker);
            workerCount++;
            worker.start();
            if (isDebugEnabled())
                logEvent("add worker {0} with {1}", worker.getLogPrefix(), namedTask.getName());
        }
        return worker;
    }
    private void logEvent(String message, String tag) {
        String text;
        // Placeholders {0} and {1} are filled by StringUtil2.format, and the text goes to standard
        // output.
        text = StringUtil2.format(message, new String[]{tag});
        System.out.println(text);
    }
    private void logEvent(String message, String tag, String tag2) {
        String text;
        text = StringUtil2.format(message, new String[]{tag, tag2});
        System.out.println(text);
    }
    /**
     * Runs one thread that executes its initial task and then pulls further tasks from its pool
     * until it gets none or the pool stops. It also holds the last result a task stored through
     * it.
     */
    class Worker implements ValueHolder, Runnable {
        private Object lock = new Object();
        private Thread thread;
        private NamedTask task;
        private WorkerPool pool;
        private WorkerListener listener;
        private Object result;
        private boolean debug;
        private String logPrefix;

        public Worker(WorkerPool pool, NamedTask namedTask) {
            this.pool = pool;
            this.task = namedTask;
            this.listener = this.pool.getListener();
            this.debug = this.pool.isDebugEnabled();
        }
        public void start() {
            // beforeStart fires on the submitting thread, before the worker's own thread runs.
            fireBeforeStart();
            thread.start();
        }
        public void setThread(Thread thread) {
            this.thread = thread;
            this.logPrefix = "[" + this.thread.getId() + "]";
        }
        public String getLogPrefix() {
            return logPrefix;
        }
        @Override
        public void run() {
            pool.state = STATE_RUNNING;
            fireBeforeRun();
            // The loop ends when dequeue returns null or the pool reaches STATE_STOPPED.
            while (null != task && pool.state != STATE_STOPPED) {
                if (debug)
                    pool.logEvent("[{0}] <begin> {1}", logPrefix, task.getName());
                try {
                    // execute reports task exceptions through onError, so a failing task does not
                    // end the worker.
                    execute(this, task);
                    if (debug)
                        pool.logEvent("[{0}] <end> {1}", logPrefix, task.getName());
                    task = pool.dequeue(this);
                } catch (ThreadDeath ex) {
                }
            }
            fireAfterRun();
            if (debug)
                pool.logEvent("[{0}] <exit>", logPrefix);
        }
        /**
         * Waits up to ten seconds for the thread to end, then interrupts it.
         */
        public void stopThread() {
            try {
                Object waitMonitor = new Object();
                boolean isAlive = thread.isAlive();
                // The deadline is ten seconds from now, and the thread's liveness is polled every
                // 20 ms until then.
                long timeoutThreadInterrupt = System.currentTimeMillis() + (10000);
                while (isAlive) {
                    if (System.currentTimeMillis() > timeoutThreadInterrupt) {
                        thread.interrupt();
                        break;
                    }
                    StringUtil2.pause(waitMonitor, 20);
                    isAlive = thread.isAlive();
                }
                if (pool.isDebugEnabled())
                    pool.logEvent("[{0}] interrupt", logPrefix);
            } catch (ThreadDeath ex) {
            } catch (Exception ex) {
            }
        }
        @Override
        public Object getValue() {
            return result;
        }
        @Override
        public void setValue(Object obj) {
            this.result = obj;
        }
        private void execute(ValueHolder valueHolder, NamedTask namedTask) {
            synchronized (lock) {
                fireBeforeTask(namedTask);
                try {
                    if (pool.isDebugEnabled())
                        pool.logEvent("[{0}] <exe> {1}", logPrefix, task.getName());
                    // The task gets the worker as a ValueHolder, so anything it stores through
                    // setValue can be read back with getValue.
                    namedTask.apply(this);
                } catch (ThreadDeath ex) {
                } catch (Exception ex) {
                    fireOnError(namedTask, ex);
                } finally {
                    // afterTask runs in finally, so it follows both normal completion and a
                    // reported error.
                    fireAfterTask(namedTask);
                }
            }
        }
        private void fireBeforeStart() {
            if (null != listener)
                listener.beforeStart(this);
        }
        private void fireBeforeRun() {
            if (null != listener)
                listener.beforeRun(this);
        }
        private void fireAfterRun() {
            if (null != listener)
                listener.afterRun(this);
        }
        private void fireBeforeTask(NamedTask namedTask) {
            if (null != listener)
                listener.beforeTask(this, namedTask);
        }
        private void fireAfterTask(NamedTask namedTask) {
            if (null != listener)
                listener.afterTask(this, namedTask);
        }
        private void fireOnError(NamedTask namedTask, Exception ex) {
            if (null != listener)
                listener.onError(this, namedTask, ex);
        }
    }
    /**
     * Both helpers must be called while holding the monitor, or Object.notify and wait throw
     * IllegalMonitorStateException; here, every call is made inside synchronized (queueLock).
     */
    static class Monitors {
        public static void notifyMonitor(Object monitor) {
            monitor.notify();
        }
        public static void waitMonitor(Object monitor) {
            try {
                // An interrupt is swallowed and the method returns normally, so the loop in
                // dequeue retests its condition.
                monitor.wait();
            } catch (InterruptedException ex) {
            }
        }
    }
}
