package WelveVex;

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
 * The SFTP client under SessionFacade. It connects and authenticates over SSH (SshComponent, on
 * JSch) and runs the file operations of SFTP on JSch's SFTP channel: it lists a directory, uploads
 * and downloads files (whole, from a start byte, appended, or the queued ones), creates, deletes
 * and renames files, makes and removes directories, and reads and changes file attributes. A
 * remote name is taken below RemotePath unless it starts with "/". Its events go to the owner given
 * to the constructor when that is a SessionEventSink: Connected (putText), ConnectionStatus
 * (putInt), DirList (putColumn), Disconnected (putString), EndTransfer (putPair), Error
 * (putTriple), Log (putOptional), SSHServerAuthentication (putBytes), SSHStatus (putMessage),
 * StartTransfer (putBinary) and Transfer (putData); direction 0 is an upload, 1 a download.
 */
class SessionCore extends SshComponent {
    /** True while the owner applies its defaults. */
    public boolean initializing = false;

    private SessionEventSink sink = null;
    private ChannelSftp sftp = null;
    private boolean idle = true;
    private volatile boolean interrupted = false;
    private String localFile = "";
    private int localPort = 0;
    private boolean overwrite = false;
    private String remoteFile = "";
    private String remotePath = "";
    private long startByte = 0L;
    private Vector directoryEntries = new Vector();
    private FileAttributes fileAttributes = new FileAttributes();
    private CertificateInfo trustedHostKey = new CertificateInfo();
    private CertificateInfo clientCertificate = new CertificateInfo();
    private InputStream uploadStream = null;
    private OutputStream downloadStream = null;
    /** The queued downloads: pairs of remote file and local file. */
    private Vector queue = new Vector();

    SessionCore(Object owner, Object context) {
        super(context);
        if (owner instanceof SessionEventSink) {
            this.sink = (SessionEventSink) owner;
        }
    }

    // ---- settings ------------------------------------------------------------------------------

    /** Connects (SSHLogon to SSHHost and SSHPort) or disconnects. */
    public void setConnected(boolean value) {
        if (value) {
            sshLogon(this.sshHost, this.sshPort);
        } else {
            sshLogoff();
        }
    }

    /** The entries the last listDirectory found, DirectoryEntry objects. */
    public Vector getDirectoryEntries() {
        return this.directoryEntries;
    }

    /**
     * The attributes of RemoteFile, read from the server when connected; updateFileAttributes
     * writes the ones set here.
     */
    public FileAttributes getFileAttributes() {
        if (this.sftp != null && this.remoteFile.length() > 0 && !this.initializing) {
            try {
                readAttributes(this.sftp.stat(remoteName(this.remoteFile)));
            } catch (SftpException e) {
                // no such file: the attributes held are kept
            }
        }
        return this.fileAttributes;
    }

    public void setFileAttributes(FileAttributes value) {
        this.fileAttributes = value == null ? new FileAttributes() : value;
    }

    /** The firewall or proxy the connection goes through. */
    public FirewallSettings getProxy() {
        return this.firewall;
    }

    public void setProxy(FirewallSettings value) {
        this.firewall = value == null ? new FirewallSettings() : value;
    }

    public boolean isIdle() {
        return this.idle;
    }

    public void setIdle(boolean value) {
        this.idle = value;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public void setLocalFile(String value) {
        this.localFile = value == null ? "" : value;
    }

    public String getLocalHost() {
        return this.localHost;
    }

    public void setLocalHost(String value) {
        this.localHost = value == null ? "" : value;
    }

    public int getLocalPort() {
        return this.localPort;
    }

    public void setLocalPort(int value) {
        this.localPort = value;
    }

    /** Whether a download may replace an existing local file and an upload an existing remote one. */
    public boolean isOverwrite() {
        return this.overwrite;
    }

    public void setOverwrite(boolean value) {
        this.overwrite = value;
    }

    public String getRemoteFile() {
        return this.remoteFile;
    }

    /** The remote file of the next operation; for listDirectory, a file mask ("*.txt"). */
    public void setRemoteFile(String value) {
        this.remoteFile = value == null ? "" : value;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    /** The current remote directory; while connected, setting it changes to that directory. */
    public void setRemotePath(String value) {
        String path = value == null ? "" : value;
        if (this.sftp != null && path.length() > 0 && !this.initializing) {
            try {
                this.sftp.cd(path);
                path = this.sftp.pwd();
            } catch (SftpException e) {
                throw error(e, "Cannot change to " + path);
            }
        }
        this.remotePath = path;
    }

    /** The host key that is accepted without asking (its encoded key); empty accepts none by itself. */
    public CertificateInfo getTrustedHostKey() {
        return this.trustedHostKey;
    }

    public void setTrustedHostKey(CertificateInfo value) {
        this.trustedHostKey = value;
    }

    public int getSshAuthMode() {
        return this.sshAuthMode;
    }

    public void setSshAuthMode(int value) {
        this.sshAuthMode = value;
    }

    /** The certificate (with its private key) of public key authentication. */
    public CertificateInfo getClientCertificate() {
        return this.clientCertificate;
    }

    public void setClientCertificate(CertificateInfo value) {
        this.clientCertificate = value;
        this.sshKey = value;
    }

    public String getSshCompressionAlgorithms() {
        return this.compression;
    }

    public void setSshCompressionAlgorithms(String value) {
        this.compression = value == null ? "" : value;
    }

    public String getSshEncryptionAlgorithms() {
        return getCiphers();
    }

    public void setSshEncryptionAlgorithms(String value) {
        setCiphers(value);
    }

    public String getSshHost() {
        return this.sshHost;
    }

    public void setSshHost(String value) {
        this.sshHost = value == null ? "" : value;
    }

    public String getSshPassword() {
        return this.sshPassword;
    }

    public void setSshPassword(String value) {
        this.sshPassword = value == null ? "" : value;
    }

    public String getSshUser() {
        return this.sshUser;
    }

    public void setSshUser(String value) {
        this.sshUser = value == null ? "" : value;
    }

    /** Where the next transfer starts in the file: a download resumes, an upload continues there. */
    public long getStartByte() {
        return this.startByte;
    }

    public void setStartByte(long value) {
        this.startByte = value;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int value) {
        this.timeout = value;
    }

    /** The stream the next download is written to in place of LocalFile. */
    public void setDownloadStream(OutputStream value) {
        this.downloadStream = value;
    }

    /** The stream the next upload is read from in place of LocalFile. */
    public void setUploadStream(InputStream value) {
        this.uploadStream = value;
    }

    // ---- connecting ------------------------------------------------------------------------------

    /** Connects to the host and port, authenticates and opens the SFTP channel. */
    public void sshLogon(String host, int port) {
        this.sshHost = host == null ? "" : host;
        this.sshPort = port;
        sshConnect();
        try {
            this.sftp = (ChannelSftp) getSession().openChannel("sftp");
            this.sftp.connect(this.timeout * 1000);
            if (this.remotePath.length() > 0) {
                this.sftp.cd(this.remotePath);
            }
            this.remotePath = this.sftp.pwd();
        } catch (JSchException e) {
            sshDisconnect();
            throw new ApiException(e, 1001, "Cannot open the SFTP channel: " + SqlException.getMessageText(e));
        } catch (SftpException e) {
            sshDisconnect();
            throw error(e, "Cannot change to " + this.remotePath);
        }
        if (this.sink != null) {
            this.sink.putText(0, "Connected to " + this.sshHost + ".");
        }
    }

    /** Closes the SFTP channel and the connection. */
    public void sshLogoff() {
        disconnect();
    }

    public void disconnect() {
        if (this.sftp != null) {
            this.sftp.disconnect();
            this.sftp = null;
        }
        if (sshDisconnect() && this.sink != null) {
            this.sink.putString(0, "Disconnected.");
        }
    }

    /** Stops the transfer under way. */
    public void interrupt() {
        this.interrupted = true;
    }

    /** Disconnects and puts every setting back to its default. */
    public void reset() {
        disconnect();
        this.localFile = "";
        this.remoteFile = "";
        this.remotePath = "";
        this.overwrite = false;
        this.startByte = 0L;
        this.directoryEntries.clear();
        this.fileAttributes = new FileAttributes();
        this.uploadStream = null;
        this.downloadStream = null;
        this.queue.clear();
    }

    // ---- file operations -------------------------------------------------------------------------

    /** Lists RemotePath, with RemoteFile as a file mask when set; each entry is a DirList event too. */
    public void listDirectory() {
        ChannelSftp c = channel();
        this.directoryEntries.clear();
        try {
            String path = this.remoteFile.length() > 0 ? remoteName(this.remoteFile) : (this.remotePath.length() > 0 ? this.remotePath : ".");
            Vector list = c.ls(path);
            for (int i = 0; i < list.size(); i++) {
                ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) list.get(i);
                SftpATTRS a = e.getAttrs();
                int type = a.isDir() ? 2 : a.isLink() ? 3 : a.isReg() ? 1 : 4;
                DirectoryEntry entry = new DirectoryEntry(e.getFilename(), path, e.getLongname(), a.getSize(), type,
                        String.valueOf(a.getUId()), String.valueOf(a.getGId()), a.getPermissionsString(), a.getMTime() * 1000L,
                        a.getATime() * 1000L, a.getFlags());
                this.directoryEntries.add(entry);
                if (this.sink != null) {
                    this.sink.putColumn(e.getLongname(), e.getFilename(), a.isDir(), a.getSize(), a.getMtimeString(), a.isLink());
                }
            }
        } catch (SftpException e) {
            throw error(e, "Cannot list " + this.remotePath);
        }
    }

    /** Whether RemoteFile exists on the server. */
    public boolean fileExists() {
        try {
            channel().stat(remoteName(this.remoteFile));
            return true;
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return false;
            }
            throw error(e, "Cannot check " + this.remoteFile);
        }
    }

    /** Creates an empty remote file of that name. */
    public void createFile(String name) {
        try {
            channel().put(new java.io.ByteArrayInputStream(new byte[0]), remoteName(name), ChannelSftp.OVERWRITE);
        } catch (SftpException e) {
            throw error(e, "Cannot create " + name);
        }
    }

    public void deleteFile(String name) {
        try {
            channel().rm(remoteName(name));
        } catch (SftpException e) {
            throw error(e, "Cannot delete " + name);
        }
    }

    /** Renames RemoteFile to the new name, which then becomes RemoteFile. */
    public void renameFile(String newName) {
        try {
            channel().rename(remoteName(this.remoteFile), remoteName(newName));
            this.remoteFile = newName;
        } catch (SftpException e) {
            throw error(e, "Cannot rename " + this.remoteFile);
        }
    }

    public void makeDirectory(String name) {
        try {
            channel().mkdir(remoteName(name));
        } catch (SftpException e) {
            throw error(e, "Cannot make the directory " + name);
        }
    }

    public void removeDirectory(String name) {
        try {
            channel().rmdir(remoteName(name));
        } catch (SftpException e) {
            throw error(e, "Cannot remove the directory " + name);
        }
    }

    /** Writes the permissions, owner, group and times of FileAttributes to RemoteFile. */
    public void updateFileAttributes() {
        ChannelSftp c = channel();
        String name = remoteName(this.remoteFile);
        try {
            c.chmod(this.fileAttributes.getMode() & 07777, name);
            if (this.fileAttributes.getUid() > 0) {
                c.chown(this.fileAttributes.getUid(), name);
            }
            if (this.fileAttributes.getGid() > 0) {
                c.chgrp(this.fileAttributes.getGid(), name);
            }
            if (this.fileAttributes.getModifiedTime() > 0) {
                c.setMtime(name, (int) this.fileAttributes.getModifiedTime());
            }
        } catch (SftpException e) {
            throw error(e, "Cannot change the attributes of " + this.remoteFile);
        }
    }

    /** Adds a download of a remote file to a local file to the queue that download() runs. */
    public void queueFile(String remote, String local) {
        this.queue.add(new String[] { remote, local });
    }

    public void resetQueue() {
        this.queue.clear();
    }

    /**
     * Downloads RemoteFile to LocalFile (or the download stream), from StartByte on; with files in
     * the queue, downloads those instead and empties the queue.
     */
    public void download() {
        if (this.queue.size() > 0) {
            Vector files = new Vector(this.queue);
            this.queue.clear();
            for (int i = 0; i < files.size(); i++) {
                String[] pair = (String[]) files.get(i);
                transfer(1, pair[1], pair[0], null, false);
            }
            return;
        }
        transfer(1, this.localFile, this.remoteFile, null, false);
    }

    /** Uploads LocalFile (or the upload stream) to RemoteFile, from StartByte on. */
    public void upload() {
        transfer(0, this.localFile, this.remoteFile, this.uploadStream, false);
    }

    /** Appends LocalFile (or the upload stream) to RemoteFile. */
    public void append() {
        transfer(0, this.localFile, this.remoteFile, this.uploadStream, true);
    }

    private void transfer(int direction, String local, String remote, InputStream source, boolean append) {
        ChannelSftp c = channel();
        String name = remoteName(remote);
        this.interrupted = false;
        this.idle = false;
        Progress progress = new Progress(direction, local, remote);
        try {
            if (direction == 1) {
                OutputStream out = this.downloadStream;
                boolean own = out == null;
                if (own) {
                    File f = new File(local);
                    if (f.exists() && !this.overwrite && this.startByte == 0) {
                        throw new ApiException(118, "The local file " + local + " exists and Overwrite is not set.");
                    }
                    out = new FileOutputStream(f, this.startByte > 0);
                }
                try {
                    c.get(name, out, progress, this.startByte > 0 ? ChannelSftp.RESUME : ChannelSftp.OVERWRITE, this.startByte);
                } finally {
                    if (own) {
                        out.close();
                    }
                }
            } else {
                if (!append && !this.overwrite && this.startByte == 0 && exists(c, name)) {
                    throw new ApiException(118, "The remote file " + remote + " exists and Overwrite is not set.");
                }
                InputStream in = source;
                boolean own = in == null;
                if (own) {
                    in = new FileInputStream(local);
                    if (this.startByte > 0) {
                        in.skip(this.startByte);
                    }
                }
                try {
                    c.put(in, name, progress, append ? ChannelSftp.APPEND : this.startByte > 0 ? ChannelSftp.RESUME : ChannelSftp.OVERWRITE);
                } finally {
                    if (own) {
                        in.close();
                    }
                }
            }
        } catch (SftpException e) {
            throw error(e, (direction == 1 ? "Cannot download " : "Cannot upload ") + remote);
        } catch (IOException e) {
            throw new ApiException(e, 1003, "Cannot use the local file " + local + ": " + SqlException.getMessageText(e));
        } finally {
            this.idle = true;
        }
        if (this.interrupted) {
            throw new ApiException(1004, "The transfer was interrupted.");
        }
    }

    private static boolean exists(ChannelSftp c, String name) {
        try {
            c.stat(name);
            return true;
        } catch (SftpException e) {
            return false;
        }
    }

    /** Reports a transfer: its start, each block (the owner may cancel it) and its end. */
    private final class Progress implements SftpProgressMonitor {
        private final int direction;
        private final String local;
        private final String remote;
        private long total = -1L;
        private long done = 0L;

        Progress(int direction, String local, String remote) {
            this.direction = direction;
            this.local = local;
            this.remote = remote;
        }

        public void init(int op, String src, String dest, long max) {
            this.total = max;
            if (sink != null) {
                sink.putBinary(this.direction, this.local, this.remote);
            }
        }

        public boolean count(long count) {
            this.done += count;
            boolean[] cancel = new boolean[] { false };
            if (sink != null) {
                int percent = this.total > 0 ? (int) Math.min(100L, this.done * 100L / this.total) : -1;
                sink.putData(this.direction, this.local, this.remote, this.done, percent, null, cancel);
            }
            return !cancel[0] && !interrupted;
        }

        public void end() {
            if (sink != null) {
                sink.putPair(this.direction, this.local, this.remote);
            }
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    private ChannelSftp channel() {
        if (this.sftp == null || !this.sftp.isConnected()) {
            throw new ApiException(1001, "Not connected: call sshLogon first.");
        }
        return this.sftp;
    }

    /** A name below RemotePath, unless it starts with "/". */
    private String remoteName(String name) {
        if (name.startsWith("/") || this.remotePath.length() == 0) {
            return name;
        }
        return this.remotePath.endsWith("/") ? this.remotePath + name : this.remotePath + "/" + name;
    }

    private void readAttributes(SftpATTRS a) {
        this.fileAttributes.setType(a.isDir() ? 2 : a.isLink() ? 3 : a.isReg() ? 1 : 4);
        this.fileAttributes.setSize(a.getSize());
        this.fileAttributes.setUid(a.getUId());
        this.fileAttributes.setGid(a.getGId());
        this.fileAttributes.setUserName(String.valueOf(a.getUId()));
        this.fileAttributes.setGroupName(String.valueOf(a.getGId()));
        this.fileAttributes.setMode(a.getPermissions());
        this.fileAttributes.setAccessTime(a.getATime());
        this.fileAttributes.setModifiedTime(a.getMTime());
    }

    private ApiException error(SftpException e, String what) {
        ApiException ex = new ApiException(e, 1100 + e.id, what + ": " + SqlException.getMessageText(e));
        if (this.sink != null) {
            this.sink.putTriple(ex.getErrorCode(), ex.getMessage(), this.localFile, this.remoteFile);
        }
        return ex;
    }

    // ---- the SSH connection's callbacks ------------------------------------------------------------

    /**
     * Accepts the host key that TrustedHostKey holds; any other key is put to the owner
     * (SSHServerAuthentication), which may accept it.
     */
    @Override
    protected boolean verifyHostKey(byte[] key, String fingerprint, String keyType) {
        byte[] trusted = this.trustedHostKey == null ? null : this.trustedHostKey.getEncoded();
        boolean[] accept = new boolean[] { trusted != null && java.util.Arrays.equals(trusted, key) };
        if (this.sink != null) {
            this.sink.putBytes(key, fingerprint, keyType, "", "", accept[0] ? "OK" : "Unknown host key", accept);
        }
        return accept[0];
    }

    @Override
    protected void sshLog(int level, String message, String type) {
        if (this.sink != null) {
            this.sink.putOptional(level, message, type);
        }
    }

    // The SFTP channel is JSch's own and is read by it; this component opens no channels of the
    // base, so the base never hands it channel traffic.

    @Override
    protected void channelData(SshChannel channel, SshPacketBuffer packet) {
        throw new ApiException(1001, "SessionCore opens no channels of its own.");
    }

    @Override
    protected void channelExtendedData(SshChannel channel, SshPacketBuffer packet) {
        throw new ApiException(1001, "SessionCore opens no channels of its own.");
    }

    @Override
    protected void channelRequest(SshChannel channel, String type, SshPacketBuffer packet, boolean[] reply) {
        throw new ApiException(1001, "SessionCore opens no channels of its own.");
    }

    @Override
    protected void channelEof(SshChannel channel) {
        throw new ApiException(1001, "SessionCore opens no channels of its own.");
    }

    @Override
    protected void channelClosed(SshChannel channel) {
        throw new ApiException(1001, "SessionCore opens no channels of its own.");
    }
}
