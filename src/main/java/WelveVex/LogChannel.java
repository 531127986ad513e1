/*
 * Shared log channels, one per destination, held in a static registry keyed by the upper-cased
 * destination, which for file sinks is the canonical path. acquire creates or reuses a channel and
 * counts references, and release undoes one acquire and stops the writer when the count reaches
 * zero. The write overloads filter by category and level, add a prefix and a timestamp, pass the
 * line to an optional listener and, for all sink types except type 3, append it to the messages
 * Vector. The first queued message starts a daemon thread that runs a QueueWorker chosen by sink
 * type over that same Vector, so setDestination and setSinkHandler must be called before the first
 * write.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class LogChannel
{
  public static final int TYPE_FILE = 1;
  public static final int TYPE_STDOUT = 2;
  public static final int TYPE_SINK = 3;
  public static final int TYPE_JAVALOG = 4;
  public static final int TYPE_CUSTOM = 5;
  public static final String SINK_PREFIX = "SINKEVENT://";
  public static final String STDOUT_PREFIX = "STDOUT://";
  public static final String JAVALOG_PREFIX = "JAVALOG://";
  public static final String CUSTOM_PREFIX = "CUSTOM://";
  /**
   * Cap on queued lines; writes past it are counted in droppedCount instead of being stored.
   */
  private static final int MAX_QUEUED_MESSAGES = 25000;
  /**
   * SimpleDateFormat is not thread-safe, which is why formatTimestamp locks on this instance.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
  /**
   * Registry shared by all threads; acquire, find and release each lock on it for every access.
   */
  private static Hashtable instances = new Hashtable();
  /**
   * Queue shared with the writer thread; it is also the monitor used to wake the writer and to
   * stop it.
   */
  private Vector messages = new Vector();
  private String key;
  private String name;
  private String filter;
  /**
   * Highest level that is written; a message with a greater level is skipped unless its level is
   * -1.
   */
  private int level;
  /**
   * Count of messages lost since the queue was last full; the next accepted write reports it in a
   * notice.
   */
  private long droppedCount = 0L;

  /**
   * Number of acquire calls not yet matched by release, changed only under the registry lock.
   */
  private int refCount;

  private long maxFileSize;
  private int maxFileCount;

  private QueueWorker writer;
  private Thread writerThread;
  private RowCallback listener;
  private WriteLogCommand sinkHandler;
  private String prefix;
  private int sinkType;
  private String destination;

  private LogChannel(String key, String name, int sinkType)
  {
    this.key = key;
    this.name = name;
    this.filter = "";
    this.level = 0;
    this.maxFileSize = 0L;
    this.refCount = 0;
    this.writer = null;
    this.writerThread = null;
    this.sinkType = sinkType;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  public void setListener(RowCallback listener) {
    this.listener = listener;
  }

  public void setSinkHandler(WriteLogCommand sinkHandler) {
    this.sinkHandler = sinkHandler;
  }
  public String getName() {
    return this.key;
  }
  public String getSource() {
    return this.name;
  }
  public int getLevel() {
    return this.level;
  }
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }
  public void setFilter(String filter) {
    this.filter = filter;
  }

  public static LogChannel acquire(String path, int level, String maxSize) {
    return acquire(path, level, maxSize, -1);
  }

  public static LogChannel acquire(String path, int level, String maxSize, int maxFiles) {
    synchronized (instances) {
      LogChannel channel = null;
      int type = sinkTypeOf(path);
      String resolved = resolvePath(path, type);
      if ((resolved != null) && (resolved.length() > 0)) {
        // Keys ignore case, so "Log.txt" and "LOG.TXT" share one channel.
        String upperKey = resolved.toUpperCase();
        if (instances.containsKey(upperKey)) {
          channel = (LogChannel)instances.get(upperKey);
          channel.refCount++;
          // A reused channel keeps the highest level asked for: acquiring at 2 and then at 5
          // leaves level 5. The maxSize and maxFiles of later calls are ignored.
          if (level > channel.level)
            channel.level = level;
        }
        else {
          channel = new LogChannel(upperKey, resolved, type);
          channel.level = level;
          channel.maxFileSize = StringUtil2.parseSize(maxSize);
          channel.maxFileCount = maxFiles;
          channel.refCount = 1;
          instances.put(upperKey, channel);
        }
      }

      // Null when the path is null, empty, or cannot be made canonical.
      return channel;
    }
  }

  private static String resolvePath(String path, int type)
  {
    String resolved = path;

    // Only file sinks (type 1) are canonicalised; an IOException yields null, which makes acquire
    // and find return null.
    if ((resolved != null) && (type == 1)) {
      File file = new File(resolved);

      try {
        resolved = file.getCanonicalPath();
      } catch (IOException e) {
        resolved = null;
      }
    }

    return resolved;
  }

  public static LogChannel find(String path)
  {
    synchronized (instances) {
      LogChannel channel = null;
      int type = sinkTypeOf(path);
      String resolved = resolvePath(path, type);

      if ((resolved != null) && (resolved.length() > 0)) {
        String upperKey = resolved.toUpperCase();
        // An unknown path yields a new channel that is neither put in the registry nor counted.
        if (instances.containsKey(upperKey))
          channel = (LogChannel)instances.get(upperKey);
        else
          channel = new LogChannel(upperKey, resolved, type);
      }
      return channel;
    }
  }

  public static void release(String key) {
    synchronized (instances) {
      // key must be the upper-cased form held in the registry, as returned by getName.
      if ((!StringUtil2.isEmpty(key)) && (instances.containsKey(key))) {
        LogChannel channel = (LogChannel)instances.get(key);
        channel.refCount--;
        if ((channel != null) && (channel.refCount == 0)) {
          // The writer is told to stop first, and the call then waits for its thread to end before
          // the entry is removed.
          channel.shutdownWriter();
          channel.awaitWriterThread();
          if (instances.containsKey(key))
            instances.remove(key);
        }
      }
    }
  }

  public void awaitWriterThread()
  {
    // Spins without sleeping until the writer thread exits, and returns at once if no thread was
    // ever started.
    if (this.writerThread != null)
      while (this.writerThread.isAlive());
  }

  public void write(int level, String message, String category, String detail) {
    write(level, message, null, category, detail, true);
  }

  public void write(int level, String message) {
    write(level, message, null, true);
  }

  public void write(int level, String message, String[] args, String category, String detail) {
    write(level, message, args, category, detail, true);
  }

  public void write(int level, String message, String[] args) {
    write(level, message, args, true);
  }

  public void write(int level, String message, String[] args, String category, String detail, boolean withTimestamp)
  {
    // A non-empty filter is a semicolon-separated category list; a message whose category is not
    // in it is dropped before any other check.
    if (!StringUtil2.isEmpty(this.filter)) {
      String[] categories = StringUtil2.split(this.filter, ';');
      if (!StringUtil2.contains(categories, category))
      {
        return;
      }
    }if ((!StringUtil2.isEmpty(this.name)) && (message != null))
    {
      // Level -1 bypasses this check, so such a message is written whatever the channel level is.
      if ((level != -1) && 
        (level > this.level)) {
        return;
      }
      String text = message;
      StringBuilder builder;
      int i;
      if ((args != null) && (args.length > 0)) {
        text = StringUtil2.format(message, args);
      }
      builder = new StringBuilder();
      if (!StringUtil2.isEmpty(this.prefix)) {
        builder.append(this.prefix);
      }

      // No timestamp is added when a listener is set or for the Java-log sink (type 4), which gets
      // the bare text.
      if ((withTimestamp) && (null == this.listener) && (this.sinkType != 4)) {
        String timestamp = formatTimestamp(new Date());
        i = 0;
        // leading line breaks and tabs are kept in front of the timestamp
        for (i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
          if ((c != '\r') && (c != '\n') && (c != '\t')) {
            break;
          }
          builder.append(c);
        }
        // For example, text "\n\tready" at level 3 becomes "\n\t" + timestamp + "\t3\tready".
        builder.append(timestamp).append("\t").append(level).append("\t").append(text.substring(i));
      }
      else {
        builder.append(text);
      }
      if (this.listener != null) {
        this.listener.accept(builder.toString(), level);
      }
      // Sink type 3 only reaches the listener and is never queued.
      if (this.sinkType != 3) {
        if (this.messages.size() >= 25000) {
          this.droppedCount += 1L;
        } else {
          // The notice goes through the four-argument write at this message's level, so it passes
          // the level check again and is queued ahead of the current line.
          if (this.droppedCount > 0L) {
            String notice = "Dropped " + this.droppedCount + " messages due to exceeding the maximum log messages size.";
            this.droppedCount = 0L;
            write(level, notice);
          }
          enqueue(level, builder.toString());
        }
      }
    }
  }

  /**
   * Same steps as the category overload, but with no category filter.
   */
  public void write(int level, String message, String[] args, boolean withTimestamp)
  {
    if ((StringUtil2.isEmpty(this.name)) || (message == null)) {
      return;
    }
    if ((level != -1) && 
      (level > this.level)) {
      return;
    }
    String text = message;
    StringBuilder builder;
    int i;
    if ((args != null) && (args.length > 0)) {
      text = StringUtil2.format(message, args);
    }
    builder = new StringBuilder();

    if (!StringUtil2.isEmpty(this.prefix)) {
      builder.append(this.prefix);
    }

    if ((withTimestamp) && (null == this.listener) && (this.sinkType != 4)) {
      String timestamp = formatTimestamp(new Date());
      i = 0;
      // leading line breaks and tabs are kept in front of the timestamp
      for (i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if ((c != '\r') && (c != '\n') && (c != '\t')) {
          break;
        }
        builder.append(c);
      }
      builder.append(timestamp).append("\t").append(level).append("\t").append(text.substring(i));
    } else {
      builder.append(text);
    }

    if (this.listener != null) {
      this.listener.accept(builder.toString(), level);
    }

    if (this.sinkType != 3)
      if (this.messages.size() >= 25000) {
        this.droppedCount += 1L;
      } else {
        if (this.droppedCount > 0L) {
          String notice = "Dropped " + this.droppedCount + " messages due to exceeding the maximum log messages size.";
          this.droppedCount = 0L;
          write(level, notice);
        }
        enqueue(level, builder.toString());
      }
  }

  public boolean isDrained()
  {
    synchronized (this.messages) {
      // True once the queue is empty and the writer reports that it has stopped; writer exists
      // only after the first message has been queued.
      return (this.messages.size() == 0) && (this.writer.isStopped());
    }
  }

  private void shutdownWriter() {
    if (this.writer != null)
      synchronized (this.messages) {
        this.writer.stop();
      }
  }

  private void enqueue(int level, String text)
  {
    synchronized (this.messages) {
      this.messages.add(new NamedOffset(level, text));
      startWriter();
      // notifyAll needs the monitor to be held, which the enclosing synchronized block provides.
      wakeAll(this.messages);
    }
  }

  private void startWriter() {
    // Sink types 2, 4 and 5 get their own writers, and every other type falls to
    // RollingFileWriter; the writer is created once and then reused.
    if (this.writer == null)
      if (this.sinkType == 2)
        this.writer = new ConsoleOutputWriter(this.destination, this.name, this.messages);
      else if (this.sinkType == 4)
        this.writer = new JavaLogWriter(this.destination, this.name, this.messages);
      else if (this.sinkType == 5)
        this.writer = new CustomLogWriter(this.destination, this.name, this.messages, this.sinkHandler);
      else {
        this.writer = new RollingFileWriter(this.destination, this.name, this.maxFileSize, this.maxFileCount, this.messages);
      }
    // A new daemon thread is started over the same writer whenever no thread exists or the
    // previous one has ended; as a daemon it does not keep the JVM running.
    if ((this.writerThread == null) || (!this.writerThread.isAlive())) {
      this.writerThread = new Thread(this.writer);
      this.writerThread.setDaemon(true);
      this.writerThread.start();
    }
  }

  public static int sinkTypeOf(String path) {
    if (StringUtil2.startsWith(path, "SINKEVENT://", true))
      return 3;
    if (StringUtil2.startsWith(path, "STDOUT://", true))
      return 2;
    if (StringUtil2.startsWith(path, "JAVALOG://", true))
      return 4;
    if (StringUtil2.startsWith(path, "CUSTOM://", true))
      return 5;
    // Anything without one of the four prefixes is treated as a file path (type 1).
    return 1;
  }

  private static String formatTimestamp(Date date) {
    synchronized (DATE_FORMAT) {
      return DATE_FORMAT.format(date);
    }
  }

  private static void wakeAll(Object monitor) {
    monitor.notifyAll();
  }
}
