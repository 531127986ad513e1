/*
 * Appends queued text lines to a file and rolls the file over by size. open, processItem and close
 * each lock on monitor. processItem calls now before every write, and once the file length plus
 * the unflushed bytes reach maxSize, now prunes old rolled files, closes the file, renames it with
 * a millisecond timestamp and reopens the original path. A small separate threshold forces a flush
 * so that the on-disk length stays current.
 */
package WelveVex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

class RollingFileWriter extends QueueWorker
{
    /**
     * Unflushed byte count that forces a flush: 500*1024 = 512000.
     */
    private static final int MAX_BYTES = 500*1024;
    /**
     * Roll-over size; zero or less turns rolling off.
     */
    private long maxSize;
    private int maxFiles;
    /**
     * The file length on disk as read at the last open, flush or close.
     */
    private long currentSize;
    /**
     * Bytes of values written since then, not counting line separators.
     */
    private long writtenBytes;
    /**
     * Cached wildcard pattern from buildFilePattern.
     */
    private String filePattern;
    BufferedWriter writer = null;

    public RollingFileWriter(String filePath, String charset, long maxSize, int retention, Vector<String> queue)
    {
        super(filePath, charset, queue);
        this.maxSize = maxSize;
        // A retention of 1 becomes 2, and other values are kept as given; zero or less skips
        // pruning in now.
        this.maxFiles = (retention == 1) ? 2 : retention;
        this.currentSize = 0;
        this.writtenBytes = 0;
    }

    @Override
    protected void open() throws Exception
    {
        synchronized (this.monitor)
        {
            if (this.writer == null)
            {
                OutputStreamWriter writer = new OutputStreamWriter(
                            new FileOutputStream(this.key, true), "UTF-8");
                this.writer = new BufferedWriter(writer);
                // Size starts from the existing file length, so appended data counts toward the
                // limit.
                this.currentSize = new File(key).length();
                this.writtenBytes = 0;
            }
        }
    }

    @Override
    protected void processItem(int type, String value, boolean flushing) throws Exception
    {
        synchronized (this.monitor)
        {
            if (this.writer != null && value != null)
            {
                // The roll check runs before the write, so the value that crosses the limit goes
                // into the new file.
                now();
                writer.write(value);
                writer.write(StringUtil2.getSystemProperty("line.separator", "\r\n"));
                // The count covers the value's bytes only; for example, after about 600 KB of
                // values with no explicit flush, the write that passes 512000 triggers a flush.
                this.writtenBytes += StringUtil2.toBytes(value).length;

                if (flushing || (this.writtenBytes > MAX_BYTES))
                {
                    this.writer.flush();
                    this.writtenBytes = 0;
                    // After a flush, the length on disk replaces the in-memory estimate.
                    this.currentSize = new File(key).length();
                }
            }
        }
    }

    @Override
    protected void close() throws Exception
    {
        synchronized (this.monitor)
        {
            if (this.writer != null)
            {
                this.writer.close();
            }
            // The length is refreshed even if no writer was open.
            this.currentSize = new File(key).length();
            this.writtenBytes = 0;
            this.writer = null;
        }
    }

    protected void now() throws Exception
    {
        if (this.maxSize <= 0)
        {
            return;
        }
        // For example, with maxSize 1000, currentSize 900 and writtenBytes 100, 1000 >= 1000
        // triggers a roll.
        if (this.writtenBytes + this.currentSize >= this.maxSize)
        {
            if (this.maxFiles > 0)
            {
                // Old files are pruned before the rename, while the current file still has its
                // base name.
                deleteOldFiles();
            }
            // roll current file: it is renamed with a time stamp before its extension, so that
            // the rolled files match the pattern that deleteOldFiles keeps.
            close();
            int dot = this.key.lastIndexOf('.');
            // If the last dot lies in the directory part, or there is none, the timestamp goes at
            // the end. For example, app.log becomes app.<stamp>.log and dir/app becomes
            // dir/app.<stamp>.
            if (dot < this.key.length() - StringUtil2.getFileName(this.key).length()) dot = this.key.length();
            new File(this.key).renameTo(new File(this.key.substring(0, dot) + "."
                    + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + this.key.substring(dot)));
            // Reopens the original path as a new file, so currentSize restarts from its length.
            open();
        }
    }

    private void deleteOldFiles() throws DatabaseException
    {
        String parentDir = StringUtil2.getParentDir(this.key);
        int i, j, c, s;

        Timestamp ts;
        File[] files = null;
        String fileName;
        try
        {
            // Lists the siblings that match the wildcard pattern, which include the live file
            // itself; listing failures are wrapped in DatabaseException.
            files = StringUtil2.listFiles(parentDir, buildFilePattern());
        }
        catch (Exception exception)
        {
            throw new DatabaseException("", StringUtil2.exceptionMessage(exception), exception);
        }
        // Pruning starts only when the count has reached maxFiles.
        if (files != null && (c = files.length) >= this.maxFiles)
        {
            Timestamp[] times = new Timestamp[c];
            String[] names = new String[c];
            for (i = 0; i < c; i += 1)
            {
                names[i] = files[i].getAbsolutePath();
                times[i] = new Timestamp(files[i].lastModified());
            }

            // Sort by timestamp
            for (i = 1; i < c; i += 1)
            {
                // Insertion sort by modification time, oldest first, moving the names along with
                // the times.
                j = i;
                while (j > 0 && times[j].compareTo(times[j - 1]) < 0)
                {
                    ts = times[j];
                    times[j] = times[j - 1];
                    times[j - 1] = ts;
                    fileName = names[j];
                    names[j] = names[j - 1];
                    names[j - 1] = fileName;
                    j -= 1;
                }
            }

            // Remove old files.
            for (i = 0, s = c - this.maxFiles; i <= s; i += 1)
            {
                // Deletes the c - maxFiles + 1 oldest files. For example, with c 5 and maxFiles 5
                // one is deleted, and after the roll and reopen there are 5 files again.
                StringUtil2.removeFile(names[i]);
            }
        }
    }
    private String buildFilePattern() throws Exception
    {
        if (this.filePattern == null)
        {
            String fileName = StringUtil2.getFileName(this.key);
            StringBuilder pattern = new StringBuilder();
            // Each dot becomes "*.", so app.log yields app*.log, which matches both the live file
            // and the timestamped copies.
            for (int i = 0, c = fileName.length(); i < c; i += 1)
            {
                if ('.' == fileName.charAt(i))
                {
                    pattern.append("*.");
                }
                else
                {
                    pattern.append(fileName.charAt(i));
                }
            }

            this.filePattern = pattern.toString();
        }
        return this.filePattern;
    }
}
