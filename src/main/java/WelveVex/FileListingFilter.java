package WelveVex;

/**
 * Forwards remote listing entries to a {@link FileTransferClient}, made
 * relative to the session's root path. Entries are dropped while the
 * session is in operation.
 */
class FileListingFilter
    extends DelegatingHandler
    implements FileListListener
{
  /**
   * This must be set before addFile or addDirectory is called, because both methods dereference it
   * without a null check.
   */
  private AzureBlobProvider session;

  public FileListingFilter(final FileTransferClient delegate)
  {
    super(delegate);
  }

  public void setProvider(AzureBlobProvider a_session)
  {
    session = a_session;
  }

  @Override
  protected boolean isSuppressed(){
    // Suppressed while a session exists and is not active. With no session set, nothing is
    // suppressed.
    return (session != null) && !session.isActive();
  }

  @Override
  public void addFile(final String filename, // filename
      final String user, // user
      final int mode, // mode
      final String extra, // extra
      final long filesize, // filesize
      final String date, // date
      final String time, // time
      final String lastEntityTag, // Last Entity Tag
      final String entityTag, // EntityTag
      final boolean uploading, // uploading
      final boolean resume, // resume
      final int progress) // progress
  {
    // Entries are dropped while the session is in operation.
    if ((delegate != null) && !this.session.inOperation)
    {
      final String remData = this.session.getRootPath();
      final TextBuffer t = new TextBuffer();
      t.setText(remData);

      // skip entries the filter excludes
      if (t.isExcluded(filename))
      {
        return;
      }

      // a trailing slash marks a directory; strip it and make the path relative to the root
      boolean d = filename.endsWith("/");
      String f = (!d) ? filename : filename.substring(0, filename.length() - 1);
      // The root prefix is removed only when the path starts with it. For example, root "/a/" and
      // "/a/b/" give "b" with d set to true.
      String l = (t.length() > 0) && f.startsWith(t.getText()) ? f.substring(t.length()) : f;
      delegate.reportEntry(l, d, filesize, lastEntityTag, "");
    }
  }

  @Override
  public void onProgress(String local, int transferred, int timed)
  {
    // nothing to do
  }

  @Override
  public void addFailure(final String target, final String message, String extra, boolean locateUser, int id)
  {
    if (delegate != null)
    {
      // A failure is forwarded as a directory entry of size 0, with the message passed in the
      // entity-tag position.
      delegate.reportEntry(target, true, 0, message, "");
    }
  }

  @Override
  public void onStatus(String command, String summary, String extra, String description, String details)
  {
    // nothing to do
  }

  @Override
  public void addDirectory(String f) {
    if ((delegate != null) && !this.session.inOperation)
    {
      final String remData = this.session.getRootPath();
      final TextBuffer t = new TextBuffer();
      t.setText(remData);

      // skip entries the filter excludes
      if (t.isExcluded(f))
      {
        return;
      }

      // a trailing slash marks a directory; strip it and make the path relative to the root
      boolean d = f.endsWith("/");
      String s = !d ? f : f.substring(0, f.length() - 1);
      String l = (t.length() > 0) && s.startsWith(t.getText()) ? s.substring(t.length()) : s;
      delegate.reportEntry(l, true, 0, "", "");
    }
  }
}
