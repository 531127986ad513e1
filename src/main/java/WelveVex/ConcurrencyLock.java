package WelveVex;

import java.io.RandomAccessFile;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <p>
 * Provides a memory or file-based R/W lock
 * </p>
 */
public class ConcurrencyLock {
/**
 * Memory mode
 */
public static final int MEMORY_MODE = 0;
/**
 * File mode
 */
public static final int FILE_MODE = 1;
// mode
private int mode;
// file based lock
private ProcessFileLock fileLock;
// memory mode
private Lock readLock = null;
private Lock writeLock = null;
/**
 * Constructor with no arguments to invoke MEMORY_MODE
 */
public ConcurrencyLock() {
    this(MEMORY_MODE, null);
}
/**
 * Constructor
 *
 * @param m the lock mode (e.g. MEMORY_MODE, FILE_MODE)
 * @param filepath the file when in FILE_MODE
 */
public ConcurrencyLock(int m, String filepath) {
    // Any mode other than FILE_MODE uses an in-memory ReentrantReadWriteLock, which is not shared
    // between processes.
    this.mode = m;
    if (this.mode == FILE_MODE) {
        fileLock = new ProcessFileLock(filepath);
    } else {
        ReadWriteLock rw_lock = new ReentrantReadWriteLock();
        readLock = rw_lock.readLock();
        writeLock = rw_lock.writeLock();
    }
}
/**
 * acquire read. Default timeout.
 *
 * @throws DatabaseException DatabaseException
 */
public void lockRead() throws DatabaseException {
    // The default wait of 1000 applies only in file mode; memory mode blocks with no time limit.
    lockRead(1000);
}
/**
 * acquire read with timeout
 *
 * @param lockWait timeout, used in FILE_MODE only.
 * @throws DatabaseException DatabaseException
 */
public void lockRead(int lockWait) throws DatabaseException {
// file mode
    if (this.mode == FILE_MODE) {
        // The file lock takes the timeout, while the memory branch ignores it and waits
        // indefinitely.
        this.fileLock.lockShared(lockWait);
    }
// memory based
    else
        this.readLock.lock();
}
/**
 * release lock read
 *
 * @throws DatabaseException DatabaseException
 */
public void unlockRead() throws DatabaseException {
// file mode
    if (this.mode == FILE_MODE)
        this.fileLock.unlockShared();
// memory based
    else {
        // The calling thread must hold the read lock, otherwise ReentrantReadWriteLock throws
        // IllegalMonitorStateException.
        this.readLock.unlock();
    }
}
/**
 * acquire write. Default timeout.
 *
 * @throws DatabaseException DatabaseException
 */
public void lockWrite() throws DatabaseException {
    lockWrite(1000);
}
/**
 * acquire write with timeout
 *
 * @param lockWait timeout, used in FILE_MODE only.
 * @throws DatabaseException DatabaseException
 */
public void lockWrite(int lockWait) throws DatabaseException {
// file mode
    if (this.mode == FILE_MODE)
        this.fileLock.lockExclusive(lockWait);
// memory based
    else
        this.writeLock.lock();
}
/**
 * release write
 *
 * @throws DatabaseException DatabaseException
 */
public void unlockWrite() throws DatabaseException {
// file mode
    if (this.mode == FILE_MODE)
        this.fileLock.unlockExclusive();
// memory based
    else
        this.writeLock.unlock();
}
/**
 * get last lock error
 *
 * @return DatabaseException or null
 */
public DatabaseException getError() {
    // Always null in memory mode, because memory locks do not record errors.
    return (this.mode == FILE_MODE && this.fileLock != null) ? this.fileLock.getError() : null;
}
/**
 * touch file when in FILE_MODE. Does nothing in MEMORY_MODE.
 *
 * @throws DatabaseException DatabaseException
 */
public void flush() throws DatabaseException {
    if (this.mode == FILE_MODE)
        this.fileLock.touch();
}
/**
 * returns locked file when in FILE mode
 *
 * @return RandomAccessFile or null
 */
public RandomAccessFile getFile() {
    // Null in memory mode.
    return (this.mode == FILE_MODE) ? this.fileLock.getFile() : null;
}
}
