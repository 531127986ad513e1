package WelveVex;

/**
 * Told by a WorkerPool what its workers do. The worker passes itself as the ValueHolder, so a
 * listener can keep per-worker state in it. Each task gets beforeTask, then onError if it
 * failed, then afterTask, which always follows.
 */
public interface WorkerListener {
    /** On the starting thread, before the worker's thread starts. */
    void beforeStart(ValueHolder worker);

    /** On the worker's thread, before it runs its first task. */
    void beforeRun(ValueHolder worker);

    /** On the worker's thread, after its last task, before the thread ends. */
    void afterRun(ValueHolder worker);

    void beforeTask(ValueHolder worker, NamedTask task);

    void afterTask(ValueHolder worker, NamedTask task);

    void onError(ValueHolder worker, NamedTask task, Exception ex);
}
