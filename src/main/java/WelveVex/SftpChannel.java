package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

/**
 * The SFTP channel of a MultiChannelSession: file and directory operations on the server, on JSch's
 * SFTP client (the "sftp" subsystem). Each operation runs at once when it is asked for, or, when it
 * is asked to run on its own, gets a request id, waits in a queue and runs when the session reaps
 * its channels (onStop); its end is then reported by the operation's completion event with that id
 * and the error code (0 when it succeeded). The completion events are: create file
 * notifyQuietStatus, delete file notifyQuietError, rename notifyAlert, update attributes
 * notifyDebug, make and remove directory notifyTrace (the context names which), list directory
 * notifyNotice, download notifyFailure and upload notifyVerbose.
 *
 * Remote names are taken below RemotePath unless they start with "/". A transfer reports its start
 * (notifyListing), its parts (notifyChunkAck, where the listener may cancel it) and its end
 * (notifyRemoteStatus), with direction 1 for downloads and 0 for uploads. TransferMode 1 (ASCII)
 * turns the server's line ends (ServerEOL) into LocalEOL on download and back on upload.
 */
class SftpChannel extends SshClientChannel {
   private static final int CREATE = 1;
   private static final int DELETE = 2;
   private static final int RENAME = 3;
   private static final int UPDATE = 4;
   private static final int MKDIR = 5;
   private static final int RMDIR = 6;
   private static final int LIST = 7;
   private static final int DOWNLOAD = 8;
   private static final int UPLOAD = 9;

   private boolean preserveTimes;
   private String timeFormat;
   private int transferMode;
   private boolean realPathEnabled;
   private int maxFileData;
   private int protocolVersion;
   private boolean ignoreFileMaskCasing;
   private long transferredDataLimit;
   private String remotePath;
   private String localEol;
   private String serverEol;
   private boolean realTimeUpload;
   private int realTimeUploadAgeLimit;
   private boolean allowBackslashInName;
   private int maxOutstandingPackets;
   private String fileMaskDelimiter;
   private boolean symLinkAttrs;
   private String sftpServerExec;
   private String remoteFile;
   private String fileMask;
   private String localFile;
   private OutputStream downloadStream;
   private InputStream uploadStream;
   private FileAttributes fileAttributes;

   private ChannelSftp sftp;
   /** The operations that run on their own and have not run yet. */
   private Vector queue = new Vector();
   /** The request id of the operation running now, and whether it is to stop. */
   private String running = "";
   private boolean cancelRunning;

   /**
    * An operation waiting in the queue.
    */
   private static final class Pending {
      final String label;
      final int op;
      final String arg;
      final FileAttributes attributes;
      final boolean overwrite;
      boolean canceled;

      Pending(String label, int op, String arg, FileAttributes attributes, boolean overwrite) {
         this.label = label;
         this.op = op;
         this.arg = arg;
         this.attributes = attributes;
         this.overwrite = overwrite;
      }
   }

   public SftpChannel(String label) {
      super(label);
      this.onStart();
   }

   /**
    * Resets every setting and the state of the transfers.
    */
   @Override
   public void onStart() {
      this.preserveTimes = false;
      this.timeFormat = "";
      this.transferMode = 0;
      this.realPathEnabled = true;
      this.maxFileData = 32768;
      this.protocolVersion = 3;
      this.ignoreFileMaskCasing = false;
      this.transferredDataLimit = 0;
      this.remotePath = "";
      this.localEol = System.getProperty("line.separator");
      this.serverEol = "\n";
      this.realTimeUpload = false;
      this.realTimeUploadAgeLimit = 1;
      this.allowBackslashInName = false;
      this.maxOutstandingPackets = 16;
      this.fileMaskDelimiter = ",";
      this.symLinkAttrs = false;
      this.sftpServerExec = "";
      this.remoteFile = "";
      this.fileMask = "";
      this.localFile = "";
      this.downloadStream = null;
      this.uploadStream = null;
      this.fileAttributes = null;
      this.queue = new Vector();
      this.running = "";
      this.cancelRunning = false;
   }

   // ---- settings ------------------------------------------------------------------------------

   public boolean getPreserveTime() {
      return this.preserveTimes;
   }

   public void setPreserveTimes(boolean value) {
      this.preserveTimes = value;
   }

   public String getTimeFormat() {
      return this.timeFormat;
   }

   public void setTimeFormat(String value) {
      this.timeFormat = value == null ? "" : value;
   }

   public int getTransferMode() {
      return this.transferMode;
   }

   public void setTransferMode(int value) {
      this.transferMode = value;
   }

   public boolean isRealPathEnabled() {
      return this.realPathEnabled;
   }

   public void setRealPathEnabled(boolean value) {
      this.realPathEnabled = value;
   }

   public int getMaxFileData() {
      return this.maxFileData;
   }

   /**
    * The size of the blocks files are read and written in; at least 512.
    */
   public void setMaxFileData(int value) {
      this.maxFileData = Math.max(512, value);
   }

   public int getProtocolVersion() {
      return this.protocolVersion;
   }

   public void setProtocolVersion(int value) {
      this.protocolVersion = value;
   }

   /**
    * The version both sides speak: JSch speaks SFTP version 3, so the lowest of 3, the version
    * asked for and the server's; 0 while not attached.
    */
   public int getNegotiatedProtocolVersion() {
      if (this.sftp == null) {
         return 0;
      }
      try {
         return Math.min(Math.min(3, this.protocolVersion), this.sftp.getServerVersion());
      } catch (SftpException ex) {
         return 0;
      }
   }

   public boolean isIgnoreFileMaskCasing() {
      return this.ignoreFileMaskCasing;
   }

   public void setIgnoreFileMaskCasing(boolean value) {
      this.ignoreFileMaskCasing = value;
   }

   public long getTransferredDataLimit() {
      return this.transferredDataLimit;
   }

   /**
    * The most bytes a download reads; 0 reads the whole file.
    */
   public void setTransferredDataLimit(long value) {
      this.transferredDataLimit = value;
   }

   public String getRemotePath() {
      return this.remotePath;
   }

   /**
    * The remote directory the names are taken in. While attached, it is checked on the server and,
    * with RealPath on, made absolute.
    */
   public void setRemotePath(String value) {
      String path = value == null ? "" : this.cleanName(value);
      if (this.sftp != null && path.length() > 0) {
         try {
            SftpATTRS attrs = this.sftp.stat(this.full(path));
            if (!attrs.isDir()) {
               throw new ApiException(1106, "The RemotePath \"" + value + "\" is not a directory.");
            }
            if (this.realPathEnabled) {
               path = this.sftp.realpath(this.full(path));
            }
         } catch (SftpException ex) {
            throw this.failure(ex);
         }
      }
      this.remotePath = path;
   }

   public String getLocalEol() {
      return this.localEol;
   }

   public void setLocalEol(String value) {
      this.localEol = value == null ? "" : value;
   }

   public String getServerEol() {
      return this.serverEol;
   }

   public void setServerEol(String value) {
      this.serverEol = value == null ? "" : value;
   }

   public boolean isRealTimeUpload() {
      return this.realTimeUpload;
   }

   public void setRealTimeUpload(boolean value) {
      this.realTimeUpload = value;
   }

   public int getRealTimeUploadAgeLimit() {
      return this.realTimeUploadAgeLimit;
   }

   /**
    * Seconds a file being uploaded in real time must stay unchanged before its end is taken as
    * the end of the upload.
    */
   public void setRealTimeUploadAgeLimit(int value) {
      this.realTimeUploadAgeLimit = value;
   }

   public boolean isAllowBackslashInName() {
      return this.allowBackslashInName;
   }

   public void setAllowBackslashInName(boolean value) {
      this.allowBackslashInName = value;
   }

   public int getMaxOutstandingPackets() {
      return this.maxOutstandingPackets;
   }

   /**
    * How many read or write requests a transfer keeps outstanding.
    */
   public void setMaxOutstandingPackets(int value) {
      this.maxOutstandingPackets = Math.max(1, value);
      if (this.sftp != null) {
         try {
            this.sftp.setBulkRequests(this.maxOutstandingPackets);
         } catch (JSchException ex) {
            throw new ApiException(ex, 1100, SqlException.getMessageText(ex));
         }
      }
   }

   public String getFileMaskDelimiter() {
      return this.fileMaskDelimiter;
   }

   public void setFileMaskDelimiter(String value) {
      this.fileMaskDelimiter = StringUtil.isNullOrEmpty(value) ? "," : value;
   }

   public boolean getSymLinkAttrs() {
      return this.symLinkAttrs;
   }

   /**
    * When true, the attributes of a link are those of the link itself, not of what it points to.
    */
   public void setSymLinkAttrs(boolean value) {
      this.symLinkAttrs = value;
   }

   /**
    * Reads the attributes of RemoteFile again under the current GetSymLinkAttrs setting, when
    * attributes were read and the channel is attached.
    */
   public void applySymLinkAttrs() {
      if (this.fileAttributes != null && this.sftp != null && this.remoteFile.length() > 0) {
         this.readFileAttributes(false);
      }
   }

   /**
    * The attributes last read or set, or null.
    */
   public FileAttributes getFileAttributes() {
      return this.fileAttributes;
   }

   public String getSftpServerExec() {
      return this.sftpServerExec;
   }

   /**
    * A command that starts the SFTP server. JSch starts the "sftp" subsystem, so the command is
    * only logged when the channel is attached.
    */
   public void setSftpServerExec(String value) {
      this.sftpServerExec = value == null ? "" : value;
   }

   public String getRemoteFile() {
      return this.remoteFile;
   }

   public void setRemoteFile(String value) {
      this.remoteFile = value == null ? "" : this.cleanName(value);
   }

   /**
    * The masks a listing is limited to, separated by FileMaskDelimiter; empty lists everything.
    */
   public void setFileMask(String value) {
      this.fileMask = value == null ? "" : value;
   }

   public String getLocalFile() {
      return this.localFile;
   }

   public void setLocalFile(String value) {
      this.localFile = value == null ? "" : value;
   }

   /**
    * A stream downloads are written to instead of LocalFile; null for none.
    */
   public void setDownloadStream(OutputStream value) {
      this.downloadStream = value;
   }

   /**
    * A stream uploads are read from instead of LocalFile; null for none.
    */
   public void setUploadStream(InputStream value) {
      this.uploadStream = value;
   }

   // ---- attaching ---------------------------------------------------------------------------

   /**
    * Registers the channel and opens the SFTP session; RemotePath is then made absolute (the
    * user's home directory when empty).
    */
   @Override
   public void attach(MultiChannelSession session) {
      super.attach(session);
      if (this.sftpServerExec.length() > 0) {
         session.log("SftpServerExec \"" + this.sftpServerExec + "\" is not run; the sftp subsystem is started.");
      }
      this.sftp = session.startSftp(this);
      try {
         this.sftp.setBulkRequests(this.maxOutstandingPackets);
         if (!StringUtil.isNullOrEmpty(session.getEncoding())) {
            this.sftp.setFilenameEncoding(session.getEncoding());
         }
         if (this.remotePath.length() == 0) {
            this.remotePath = this.sftp.pwd();
         } else if (this.realPathEnabled) {
            this.remotePath = this.sftp.realpath(this.full(this.remotePath));
         }
      } catch (SftpException ex) {
         throw this.failure(ex);
      } catch (JSchException ex) {
         throw new ApiException(ex, 1100, SqlException.getMessageText(ex));
      }
      session.log("SFTP channel [" + this.getChannelName() + "] opened, protocol version " + this.getNegotiatedProtocolVersion() + ".");
   }

   /**
    * Closes the SFTP session and detaches the channel.
    */
   @Override
   public void detach() {
      if (this.sftp != null) {
         this.sftp.disconnect();
         this.sftp = null;
      }
      super.detach();
   }

   // ---- operations --------------------------------------------------------------------------

   /** Creates RemoteFile empty (or empties it). */
   public String prepareDownload(boolean async) {
      return this.start(CREATE, this.remoteFile, null, true, async);
   }

   /** Deletes RemoteFile. */
   public String prepareUpload(boolean async) {
      return this.start(DELETE, this.remoteFile, null, true, async);
   }

   /** Renames RemoteFile to the new name; RemoteFile then has the new name. */
   public String resolveRemote(String newName, boolean async) {
      return this.start(RENAME, newName, null, true, async);
   }

   /** Changes the attributes of RemoteFile: the permissions, owner, group and modified time given. */
   public String applyAttributes(FileAttributes attributes, boolean async) {
      return this.start(UPDATE, this.remoteFile, attributes, true, async);
   }

   public String createRemoteDir(String path, boolean async) {
      return this.start(MKDIR, path, null, true, async);
   }

   public String removeRemoteDir(String path, boolean async) {
      return this.start(RMDIR, path, null, true, async);
   }

   /** Lists RemotePath, limited to the file mask. */
   public String listRemote(boolean async) {
      return this.start(LIST, this.remotePath, null, true, async);
   }

   /** Downloads RemoteFile to the download stream or LocalFile. */
   public String downloadFiles(boolean async) {
      return this.start(DOWNLOAD, this.remoteFile, null, true, async);
   }

   /** Uploads the upload stream or LocalFile to RemoteFile, replacing it, or appending to it. */
   public String startTransfer(boolean overwrite, boolean async) {
      return this.start(UPLOAD, this.remoteFile, null, overwrite, async);
   }

   /**
    * Whether RemoteFile exists.
    */
   public boolean readFlag(boolean followLinks) {
      this.requireSftp();
      try {
         this.sftp.lstat(this.full(this.remoteFile));
         return true;
      } catch (SftpException ex) {
         if (ex.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
            return false;
         }
         throw this.failure(ex);
      }
   }

   /**
    * Reads the attributes of RemoteFile; with GetSymLinkAttrs, or when asked, those of a link
    * itself.
    */
   public FileAttributes readFileAttributes(boolean linkItself) {
      this.requireSftp();
      try {
         String path = this.full(this.remoteFile);
         SftpATTRS attrs = linkItself || this.symLinkAttrs ? this.sftp.lstat(path) : this.sftp.stat(path);
         this.fileAttributes = toAttributes(attrs);
         return this.fileAttributes;
      } catch (SftpException ex) {
         throw this.failure(ex);
      }
   }

   /**
    * The target of a symbolic link.
    */
   public String readLink(String path, boolean absolute) {
      this.requireSftp();
      try {
         String target = this.sftp.readlink(this.full(this.cleanName(path)));
         return absolute ? this.sftp.realpath(target) : target;
      } catch (SftpException ex) {
         throw this.failure(ex);
      }
   }

   /**
    * Stops the operation with the request id: a waiting one is dropped and reported canceled, the
    * running transfer stops at its next part.
    */
   public void cancelTransfer(String requestId) {
      if (requestId.equals(this.running)) {
         this.cancelRunning = true;
         return;
      }
      for (int i = 0; i < this.queue.size(); i++) {
         Pending p = (Pending) this.queue.get(i);
         if (p.label.equals(requestId)) {
            p.canceled = true;
         }
      }
   }

   /**
    * Stops the running transfer and ends every waiting operation with error 1001, as the
    * connection they were to run on is gone.
    */
   public void resetTransfer() {
      this.cancelRunning = this.running.length() > 0;
      Vector waiting = this.queue;
      this.queue = new Vector();
      for (int i = 0; i < waiting.size(); i++) {
         this.complete((Pending) waiting.get(i), 1001, "The SSH connection was closed before the operation ran.");
      }
   }

   /**
    * Runs the operations that wait in the queue, in the order they were asked for.
    */
   @Override
   public void onStop() {
      while (this.queue.size() > 0 && this.connection != null) {
         Pending p = (Pending) this.queue.remove(0);
         if (p.canceled) {
            this.complete(p, 1040, "Operation has been canceled.");
            continue;
         }
         int code = 0;
         String message = "";
         try {
            this.run(p);
         } catch (RuntimeException ex) {
            code = SqlException.getErrorCodeOf(ex);
            message = SqlException.getMessageText(ex);
         }
         this.complete(p, code, message);
      }
   }

   private String start(int op, String arg, FileAttributes attributes, boolean overwrite, boolean async) {
      this.requireSftp();
      if (!async) {
         this.run(new Pending("", op, arg, attributes, overwrite));
         return "";
      }
      Pending p = new Pending(this.connection.getServerVersion(), op, arg, attributes, overwrite);
      this.queue.add(p);
      return p.label;
   }

   private void requireSftp() {
      if (this.sftp == null) {
         throw new ApiException(1001, "The SFTP channel is not open.");
      }
   }

   private void run(Pending p) {
      this.running = p.label;
      this.cancelRunning = false;
      try {
         switch (p.op) {
         case CREATE:
            this.sftp.put(new ByteArrayInputStream(new byte[0]), this.full(p.arg), ChannelSftp.OVERWRITE);
            break;
         case DELETE:
            this.sftp.rm(this.full(p.arg));
            break;
         case RENAME: {
            String to = this.cleanName(p.arg);
            this.sftp.rename(this.full(this.remoteFile), this.full(to));
            this.remoteFile = to;
            break;
         }
         case UPDATE:
            this.update(this.full(p.arg), p.attributes);
            break;
         case MKDIR:
            this.sftp.mkdir(this.full(this.cleanName(p.arg)));
            break;
         case RMDIR:
            this.sftp.rmdir(this.full(this.cleanName(p.arg)));
            break;
         case LIST:
            this.list(p.label);
            break;
         case DOWNLOAD:
            this.download(p.label);
            break;
         default:
            this.upload(p.label, p.overwrite);
         }
      } catch (SftpException ex) {
         throw this.failure(ex);
      } finally {
         this.running = "";
      }
   }

   /**
    * Reports the end of an operation that ran on its own through its completion event.
    */
   private void complete(Pending p, int code, String message) {
      MultiChannelSession session = this.connection;
      if (session == null) {
         return;
      }
      switch (p.op) {
      case CREATE:
         session.notifyQuietStatus(p.label, code, message, p.arg);
         break;
      case DELETE:
         session.notifyQuietError(p.label, code, message, p.arg);
         break;
      case RENAME:
         session.notifyAlert(p.label, code, message, this.remoteFile, p.arg);
         break;
      case UPDATE:
         session.notifyDebug(p.label, code, message, p.arg, this.remotePath);
         break;
      case MKDIR:
         session.notifyTrace(p.label, code, message, p.arg, "MakeDirectory");
         break;
      case RMDIR:
         session.notifyTrace(p.label, code, message, p.arg, "RemoveDirectory");
         break;
      case LIST:
         session.notifyNotice(p.label, code, message, this.remotePath, this.fileMask);
         break;
      case DOWNLOAD:
         session.notifyFailure(p.label, code, message, this.localFile, p.arg, this.remotePath);
         break;
      default:
         session.notifyVerbose(p.label, code, message, this.localFile, p.arg, this.remotePath);
      }
   }

   private void update(String path, FileAttributes attributes) throws SftpException {
      if (attributes.mode != 0) {
         this.sftp.chmod(attributes.mode & 07777, path);
      }
      if (attributes.uid != 0) {
         this.sftp.chown(attributes.uid, path);
      }
      if (attributes.gid != 0) {
         this.sftp.chgrp(attributes.gid, path);
      }
      if (attributes.modifiedTime > 0) {
         this.sftp.setMtime(path, (int) attributes.modifiedTime);
      }
      this.fileAttributes = attributes;
   }

   private void list(String label) throws SftpException {
      String[] masks = StringUtil.isNullOrEmpty(this.fileMask) ? new String[0] : this.fileMask.split(java.util.regex.Pattern.quote(this.fileMaskDelimiter));
      Vector entries = this.sftp.ls(this.full(""));
      for (int i = 0; i < entries.size(); i++) {
         ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) entries.get(i);
         if (!this.matches(entry.getFilename(), masks)) {
            continue;
         }
         SftpATTRS a = entry.getAttrs();
         String time = DateFormatter.format(a.getMTime() & 0xFFFFFFFFL, this.timeFormat, "MM/dd/yyyy HH:mm:ss");
         this.connection.notifyEntry(label, new RemoteFileEntry(this.remotePath, entry.getFilename(), a.isDir(), a.isLink(), a.getSize(), time, a.getPermissionsString()));
      }
   }

   private boolean matches(String name, String[] masks) {
      if (masks.length == 0) {
         return true;
      }
      for (int i = 0; i < masks.length; i++) {
         String mask = masks[i].trim();
         if (mask.length() > 0 && WildcardMatcher.matchesOptionalCase(name, mask, this.ignoreFileMaskCasing)) {
            return true;
         }
      }
      return false;
   }

   private void download(String label) throws SftpException {
      String remote = this.full(this.remoteFile);
      OutputStream out = this.downloadStream;
      String target = this.localFile;
      boolean owned = false;
      if (out == null) {
         if (StringUtil.isNullOrEmpty(target)) {
            throw new ApiException(1101, "You must set LocalFile or DownloadStream before attempting to download.");
         }
         if (new File(target).isDirectory()) {
            target = new File(target, baseName(this.remoteFile)).getPath();
         }
         try {
            out = new FileOutputStream(target);
         } catch (IOException ex) {
            throw new ApiException(306, "Cannot create file: " + SqlException.getMessageText(ex));
         }
         owned = true;
      }
      SftpATTRS attrs = this.sftp.stat(remote);
      this.connection.notifyListing(label, 1, target, this.remoteFile, this.remotePath, new String[] { Integer.toOctalString(attrs.getPermissions() & 07777) });
      Progress progress = new Progress(label, 1, target, attrs.getSize());
      try {
         OutputStream sink = this.transferMode == 1 ? new EolStream(out, this.serverEol, this.localEol) : out;
         this.sftp.get(remote, sink, progress, ChannelSftp.OVERWRITE, 0);
         sink.flush();
      } catch (IOException ex) {
         throw new ApiException(304, "Cannot write LocalFile: " + SqlException.getMessageText(ex));
      } finally {
         if (owned) {
            try {
               out.close();
            } catch (IOException ex) {
               // the data was written; a failing close is not a failed download
            }
         }
      }
      if (owned && this.preserveTimes) {
         new File(target).setLastModified((attrs.getMTime() & 0xFFFFFFFFL) * 1000L);
      }
      this.connection.notifyRemoteStatus(label, 1, target, this.remoteFile, this.remotePath);
      if (progress.stopped && !progress.limited) {
         throw new ApiException(1040, "Operation has been canceled.");
      }
   }

   private void upload(String label, boolean overwrite) throws SftpException {
      String remote = this.full(this.remoteFile);
      InputStream in = this.uploadStream;
      boolean owned = false;
      long size = -1;
      File source = null;
      if (in == null) {
         if (StringUtil.isNullOrEmpty(this.localFile)) {
            throw new ApiException(1101, "You must set LocalFile or UploadStream before attempting to upload.");
         }
         source = new File(this.localFile);
         try {
            in = new FileInputStream(source);
         } catch (IOException ex) {
            throw new ApiException(303, "Cannot open LocalFile: " + SqlException.getMessageText(ex));
         }
         owned = true;
         size = source.length();
      }
      this.connection.notifyListing(label, 0, this.localFile, this.remoteFile, this.remotePath, new String[] { "" });
      Progress progress = new Progress(label, 0, this.localFile, size);
      try {
         InputStream data = in;
         if (this.realTimeUpload && source != null) {
            data = new GrowingFileStream(data, source, this.realTimeUploadAgeLimit);
         }
         if (this.transferMode == 1) {
            data = new EolInputStream(data, this.localEol, this.serverEol, this.maxFileData);
         }
         this.sftp.put(data, remote, progress, overwrite ? ChannelSftp.OVERWRITE : ChannelSftp.APPEND);
      } finally {
         if (owned) {
            try {
               in.close();
            } catch (IOException ex) {
               // nothing is lost when the file read from does not close
            }
         }
      }
      if (source != null && this.preserveTimes) {
         this.sftp.setMtime(remote, (int) (source.lastModified() / 1000L));
      }
      this.connection.notifyRemoteStatus(label, 0, this.localFile, this.remoteFile, this.remotePath);
      if (progress.stopped) {
         throw new ApiException(1040, "Operation has been canceled.");
      }
   }

   /**
    * Reports the parts of a transfer and stops it when it is canceled, or when a download reaches
    * TransferredDataLimit.
    */
   private final class Progress implements SftpProgressMonitor {
      private final String label;
      private final int direction;
      private final String local;
      private long total;
      private long size;
      boolean stopped;
      boolean limited;

      Progress(String label, int direction, String local, long size) {
         this.label = label;
         this.direction = direction;
         this.local = local;
         this.size = size;
      }

      public void init(int op, String src, String dest, long max) {
         if (this.size < 0 && max >= 0) {
            this.size = max;
         }
      }

      public boolean count(long count) {
         this.total += count;
         int percent = this.size > 0 ? (int) (this.total * 100 / this.size) : -1;
         boolean[] cancel = new boolean[] { false };
         connection.notifyChunkAck(this.label, this.direction, this.local, remoteFile, remotePath, this.total, percent, null, cancel);
         if (cancel[0] || cancelRunning) {
            this.stopped = true;
         } else if (this.direction == 1 && transferredDataLimit > 0 && this.total >= transferredDataLimit) {
            this.stopped = true;
            this.limited = true;
         }
         return !this.stopped;
      }

      public void end() {
      }
   }

   /**
    * Writes through to a stream, turning one line end into another.
    */
   private static final class EolStream extends OutputStream {
      private final OutputStream out;
      private final byte[] from;
      private final byte[] to;
      private final ByteArrayOutputStream held = new ByteArrayOutputStream();

      EolStream(OutputStream out, String from, String to) {
         this.out = out;
         this.from = StringUtil.stringToPlatformBytes(from);
         this.to = StringUtil.stringToPlatformBytes(to);
      }

      @Override
      public void write(int b) throws IOException {
         this.held.write(b);
         byte[] h = this.held.toByteArray();
         if (this.from.length == 0) {
            this.out.write(h);
            this.held.reset();
         } else if (ByteBuilder3.endsWith(h, this.from)) {
            this.out.write(h, 0, h.length - this.from.length);
            this.out.write(this.to);
            this.held.reset();
         } else if (!startsLike(h, this.from)) {
            this.out.write(h);
            this.held.reset();
         }
      }

      private static boolean startsLike(byte[] tail, byte[] eol) {
         for (int n = Math.min(tail.length, eol.length - 1); n > 0; n--) {
            boolean same = true;
            for (int i = 0; i < n && same; i++) {
               same = tail[tail.length - n + i] == eol[i];
            }
            if (same) {
               return n == tail.length;
            }
         }
         return false;
      }

      @Override
      public void flush() throws IOException {
         this.out.write(this.held.toByteArray());
         this.held.reset();
         this.out.flush();
      }
   }

   /**
    * Reads from a stream, turning one line end into another.
    */
   private static final class EolInputStream extends InputStream {
      private final InputStream in;
      private final String from;
      private final String to;
      private final int block;
      private byte[] buffer = new byte[0];
      private int pos;
      private boolean ended;

      EolInputStream(InputStream in, String from, String to, int block) {
         this.in = in;
         this.from = from;
         this.to = to;
         this.block = block;
      }

      @Override
      public int read() throws IOException {
         while (this.pos >= this.buffer.length) {
            if (this.ended) {
               return -1;
            }
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            byte[] b = new byte[this.block];
            int n = this.in.read(b);
            if (n < 0) {
               this.ended = true;
               return -1;
            }
            chunk.write(b, 0, n);
            // a line end split over two reads is completed from the next byte
            while (this.from.length() > 1 && n > 0 && b[n - 1] == (byte) this.from.charAt(0)) {
               int next = this.in.read();
               if (next < 0) {
                  break;
               }
               chunk.write(next);
               b[n - 1] = (byte) next;
            }
            String text = StringUtil.bytesToLatin1String(chunk.toByteArray());
            if (this.from.length() > 0) {
               text = text.replace(this.from, this.to);
            }
            this.buffer = StringUtil.stringToLatin1Bytes(text);
            this.pos = 0;
         }
         return this.buffer[this.pos++] & 0xFF;
      }
   }

   /**
    * Reads a file that is still being written: at its end it waits until the file has stayed
    * unchanged for the age limit before the end counts.
    */
   private static final class GrowingFileStream extends InputStream {
      private final InputStream in;
      private final File file;
      private final int ageLimit;

      GrowingFileStream(InputStream in, File file, int ageLimit) {
         this.in = in;
         this.file = file;
         this.ageLimit = ageLimit;
      }

      @Override
      public int read() throws IOException {
         byte[] one = new byte[1];
         return this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
         while (true) {
            int n = this.in.read(b, off, len);
            if (n >= 0) {
               return n;
            }
            if (System.currentTimeMillis() - this.file.lastModified() >= this.ageLimit * 1000L) {
               return -1;
            }
            try {
               Thread.sleep(200);
            } catch (InterruptedException ex) {
               Thread.currentThread().interrupt();
               return -1;
            }
         }
      }
   }

   // ---- names ---------------------------------------------------------------------------------

   /**
    * A remote name below RemotePath, unless it is absolute.
    */
   private String full(String name) {
      if (name == null || name.length() == 0) {
         return this.remotePath.length() == 0 ? "." : this.remotePath;
      }
      if (name.startsWith("/") || this.remotePath.length() == 0) {
         return name;
      }
      return this.remotePath.endsWith("/") ? this.remotePath + name : this.remotePath + "/" + name;
   }

   /**
    * Backslashes separate folders unless AllowBackslashInName is set.
    */
   private String cleanName(String name) {
      return this.allowBackslashInName ? name : name.replace('\\', '/');
   }

   private static String baseName(String path) {
      int pos = path.lastIndexOf('/');
      return pos < 0 ? path : path.substring(pos + 1);
   }

   /**
    * The attributes as FileAttributes: type 1 file, 2 directory, 3 link, 4 special.
    */
   private static FileAttributes toAttributes(SftpATTRS a) {
      FileAttributes f = new FileAttributes();
      f.type = a.isReg() ? 1 : a.isDir() ? 2 : a.isLink() ? 3 : 4;
      f.size = a.getSize();
      f.uid = a.getUId();
      f.gid = a.getGId();
      f.userName = String.valueOf(a.getUId());
      f.groupName = String.valueOf(a.getGId());
      f.mode = a.getPermissions();
      f.accessTime = a.getATime() & 0xFFFFFFFFL;
      f.modifiedTime = a.getMTime() & 0xFFFFFFFFL;
      f.changeTime = f.modifiedTime;
      f.extraInt = 1;
      return f;
   }

   /**
    * An SFTP status as an ApiException 1109 that names the status.
    */
   private ApiException failure(SftpException ex) {
      return new ApiException(ex, 1109, "SFTP error " + ex.id + ": " + SqlException.getMessageText(ex));
   }
}
