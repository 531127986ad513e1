/*
 * Builds a reader/writer lock that works across both threads and processes by pairing an
 * in-process ReentrantReadWriteLock with a FileChannel lock over the whole file. Calls must be
 * paired: lockShared with unlockShared, and lockExclusive with unlockExclusive. Shared holders in
 * one object share a single file lock, counted by readers. The static sync object serializes
 * file-lock calls across all instances in the JVM. A constructor failure is stored in error and
 * rethrown by both lock methods.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ProcessFileLock
{
	/**
	 * Static, so channel.lock calls from every instance are serialized. Another instance holding
	 * an overlapping lock on the same file makes the call throw OverlappingFileLockException,
	 * which the loops retry.
	 */
	private static Object sync = new Object();

	private String path;
	private RandomAccessFile file = null;
	private FileChannel channel = null;
	private FileLock lock = null;
	private int readers = 0;
	private Lock readLock = null;
	private Lock writeLock = null;
	private DatabaseException error;

	public ProcessFileLock(String path)
	{
		File f = new File(path);
		String dir = f.getParent();
		// getParent is null for a bare name, so for example "app.lock" is placed in the directory
		// given by java.io.tmpdir.
		if(dir == null)
		{
			// a bare file name is placed in the temp directory
			try
			{
				String parentDir = StringUtils2.getSystemProperty("java.io.tmpdir", "");
				this.path = StringUtils2.combinePath(parentDir, path);
			}
			catch(Exception ex) {
				error = new DatabaseException("SystemProperty", StringUtils2.describe(ex), ex);
			}
		}
		else
			this.path = path;

		if(this.path != null) try
		{
			// Mode "rw" creates the file if it is missing, and the exclusive FileChannel lock
			// needs a channel open for writing.
			file = new RandomAccessFile(this.path, "rw");
			channel = file.getChannel();
		}
		catch(Exception ex) {
			error = new EngineException2(StringUtils2.describe(ex));
		}

		ReentrantReadWriteLock rw = new ReentrantReadWriteLock();
		readLock = rw.readLock();
		writeLock = rw.writeLock();
	}

	public DatabaseException getError() { return error; }

	public void lockShared(int patience) throws DatabaseException
	{
		if(error != null)
			throw error;

		// The in-process lock is taken before the file lock and held while waiting. It is
		// released on timeout or error.
		readLock.lock();

		OverlappingFileLockException exc = null;
		// patience is in milliseconds. If it is zero or negative, or if channel is null, the loop
		// makes no successful attempt, exc stays null, and the method returns holding only the
		// in-process read lock.
		long timeout = System.currentTimeMillis() + patience;
		while(System.currentTimeMillis() < timeout)
		{
			synchronized(sync)
			{
				try
				{
					exc = null;
					if(channel != null)
					{
						// OverlappingFileLockException means this JVM already holds an overlapping
						// lock, so the call is retried. Readers of this object share one file lock.
						if(readers == 0)
							lock = channel.lock(0, Long.MAX_VALUE, true);
						// Only the first in-process reader takes the shared file lock; later
						// readers just increment the count.
						readers++;
						break;
					}
				}
				catch(OverlappingFileLockException ex) { exc = ex; }
				catch(IOException ex) {
					readLock.unlock();
					throw new EngineException2(ex);
				}
			}

			// Retries every 100 ms, and an interrupt during the sleep is swallowed.
			if(exc != null) try {
				Thread.sleep(100);
			}
			catch(InterruptedException ex) { }
		}

		// exc is non-null only when the last attempt hit an overlap; the read lock is released so
		// that a timed-out caller holds nothing.
		if(exc != null)
		{
			readLock.unlock();
			throw new DatabaseException("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
		}
	}

	public void unlockShared() throws DatabaseException
	{
		// The lock field is shared by shared and exclusive holders in this object; the last reader
		// releases it.
		synchronized(sync)
		{
			readLock.unlock();

			// readers is decremented only while a file lock exists, and the reader that brings it
			// to zero releases the lock.
			if(lock != null && --readers == 0)
			{
				try { lock.release(); }
				catch(IOException ex) {
					throw new EngineException2(ex);
				}
				lock = null;
			}
		}
	}

	public void lockExclusive(int patience) throws DatabaseException
	{
		if(error != null)
			throw error;

		writeLock.lock();
		OverlappingFileLockException exc = null;

		long timeout = System.currentTimeMillis() + patience;
		while(System.currentTimeMillis() < timeout)
		{
			synchronized(sync)
			{
				try
				{
					exc = null;
					if(channel != null)
					{
						// The exclusive channel.lock blocks while other processes hold the file;
						// only an overlap inside this JVM leads to a retry.
						lock = channel.lock(0, Long.MAX_VALUE, false);
						break;
					}
				}
				catch(OverlappingFileLockException ex) { exc = ex; }
				catch(IOException ex) {
					writeLock.unlock();
					throw new EngineException2(ex);
				}
			}

			if(exc != null) try {
				Thread.sleep(100);
			}
			catch(InterruptedException ex) { }
		}

		if(exc != null)
		{
			writeLock.unlock();
			throw new DatabaseException("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
		}
	}

	public void unlockExclusive() throws DatabaseException
	{
		synchronized(sync)
		{
			writeLock.unlock();
			
			if(lock != null)
			{
				try { lock.release(); }
				catch(IOException ex) {
					throw new EngineException2(ex);
				}
				lock = null;
			}
		}
	}

	public void touch() throws DatabaseException
	{
		// Requires a valid, non-shared file lock held by this object.
		if(lock == null || !lock.isValid() || lock.isShared())
			throw new DatabaseException("ProcessReaderWriterLock", "This operation was invalid since there's no write lock.");

		File f = new File(path);
		f.setLastModified(System.currentTimeMillis());
	}

	public RandomAccessFile getFile() { return file; }

	@Override
	protected void finalize() throws Throwable
	{
		if(channel != null)
			channel.close();

		if(file != null)
			file.close();

		super.finalize();
	}

	private static String getTempDir() { return System.getProperty("java.io.tmpdir"); }
}
