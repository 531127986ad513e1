/*
 * Forwards file and folder listings to the inherited delegate as entries, turning a trailing slash
 * into a directory flag and stripping the provider's base path so reported paths are relative to
 * it. The provider set through setProvider is read by isSuppressed and by the path-stripping
 * methods; publishFile needs none. onUpdate and onFileInfo do nothing.
 */
package WelveVex;

abstract class AbstractFilePublisher<B extends RequestBase, O extends FileAttributes, P extends ResultMeta> extends DelegatingHandler {
    /**
     * Set through setProvider; supplies the base path to strip and the enabled flag read by
     * isSuppressed.
     */
    private StorageProtocolBase<? extends B, ? extends O, ? extends P> dataSource;

    public AbstractFilePublisher(FileTransferClient client) {
        super(client);
    }

    public void setProvider(StorageProtocolBase<? extends B, ? extends O, ? extends P> source) {
        this.dataSource = source;
    }

    @Override
    protected boolean isSuppressed() {
        // With no provider set this returns false, so output is only suppressed by a provider that
        // exists and reports itself disabled.
        return this.dataSource != null && !this.dataSource.isEnabled();
    }

    public void publishFile(String name, String relative, String source, String destination) {
        if (this.delegate != null) {
            // Reports the name unchanged, always as a directory with size 0, without prefix
            // filtering.
            this.delegate.reportEntry(name, true, 0L, relative, "");
        }
    }

    public void onUpdate(String name, String version) {}

    /**
     * The size is passed through as given; the directory flag comes from a trailing slash.
     */
    public void publishFileWithTime(String path, String relative, long size, String source, String destination, String isFallbackWorking, String fallbackModTime, String isFallbackStable, boolean isFallbackSameFormat, boolean isFallbackRunning) {
        if (this.delegate != null) {
            PathPrefix prefix = new PathPrefix();
            // Requires setProvider to have been called whenever a delegate is present, or this
            // throws.
            prefix.setPrefix(this.dataSource.getBasePath());
            if (prefix.isIgnored(path)) {
                return;
            }
            // Worked example, if the prefix is "base/": "base/docs/" sets isDirectory, becomes
            // "base/docs", then is reported as "docs".
            boolean isDirectory = path.endsWith("/");
            if (isDirectory) {
                path = path.substring(0, path.length() - 1);
            }
            // Strip the base path prefix so the reported path is relative
            if (prefix.length() > 0 && path.startsWith(prefix.getPrefix())) {
                path = path.substring(prefix.length());
            }
            this.delegate.reportEntry(path, isDirectory, size, relative, "");
        }
    }

    public void onFileInfo(int isOrg, String cybProperty, String key, long isCyberFile, String updateInfo, String accessInfo, String create) {}

    public void publishFolder(String name) {
        if (this.delegate != null) {
            PathPrefix prefix = new PathPrefix();
            // Needs a provider like publishFileWithTime, or this throws when a delegate is
            // present.
            prefix.setPrefix(this.dataSource.getBasePath());
            if (prefix.isIgnored(name)) {
                return;
            }
            boolean isDirectory = name.endsWith("/");
            if (isDirectory) {
                name = name.substring(0, name.length() - 1);
            }
            if (prefix.length() > 0) {
                if (name.startsWith(prefix.getPrefix())) {
                    name = name.substring(prefix.length());
                }
            }
            // Unlike publishFileWithTime, size is always reported as 0 and relative as empty.
            this.delegate.reportEntry(name, isDirectory, 0L, "", "");
        }
    }
}
