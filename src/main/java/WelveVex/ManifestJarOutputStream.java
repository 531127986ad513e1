package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ManifestJarOutputStream extends ZipArchive2
{
  // Extra field bytes for the META-INF/ entry (JAR marker 0xCAFE).
  private byte[] extraFieldData;

  private void initExtraField()
  {
    // Two id bytes in little-endian order, then a two-byte data length of zero, so the field
    // carries no payload.
    extraFieldData = new byte[4];

    extraFieldData[0] = (byte)0xFE;
    extraFieldData[1] = (byte)0xCA;

    extraFieldData[2] = 0; // extra field data size
    extraFieldData[3] = 0; // extra field data size

  }

  public ManifestJarOutputStream(Object src, Object mgr)
  {
    super(src, mgr);

    initExtraField();

    setEncoding("UTF-8");

    // A JarListener source also becomes the listener.
    if (src instanceof JarListener)
      listener = (JarListener)src;

  }

  private byte[] manifestBytes()
  {
    return StringUtil.stringToPlatformBytes("Manifest-Version: 1.0\n\n");
  }

  /**
  * Returns the manifest content set on this instance.
  *
  * @return String manifest content.
  */

  public String collectCanonicalPaths()
  {
    return manifest;
  }

  /**
  * Sets the manifest content to write to META-INF/MANIFEST.MF.
  *
  * @param manifest_ String containing the new manifest data.
  *
  * @exception SqlException
  */

  public void parseAttributes(String manifest_)
   throws SqlException
  {
    // State 2 is treated as busy, and the manifest cannot change during that state.
    if( state == 2 ) throwError(125, "Component is busy.");

    manifest = toArchivePath(manifest_);

  }

  /**
  * Adds an empty file entry to the list of file entries.
  */

  @Override
  protected void addEntry()
  {
    entries.add(new JarFileEntry());
  }

  /**
  * Adds the META-INF/ and manifest entries when missing, applies the
  * manifest content and saves the archive.
  *
  * @exception SqlException
  */

  @Override
  public void saveArchive()
   throws SqlException
  {
    if( isBusy() ) throwError(125, "Component is busy.");

    int rentryPos = -1; // position of the META-INF/ entry.
    int mentryPos = -1; // position of the manifest entry.

    // Search the entries for existing META-INF/ and META-INF/MANIFEST.MF.
    for (int i = 0; i < entries.size() && (rentryPos == -1 || mentryPos == -1); ++i) {
      String entryName = ((JarFileEntry )entries.elementAt(i)).getName();

      if (entryName.toUpperCase().equals(META_INF_ENTRY1))
        rentryPos = i;
      else if (entryName.toUpperCase().equals(META_INF_ENTRY2))
        rentryPos = i;
      else if (entryName.toUpperCase().equals(MANIFEST_ENTRY1) ||
               entryName.toUpperCase().equals(MANIFEST_ENTRY2))
        mentryPos = i;
    }

    if (mentryPos == -1) {
      // Add a new manifest entry since none exists.
      
      entries.add(0, new JarFileEntry());

      ((JarFileEntry)entries.elementAt(0)).setName(MANIFEST_ENTRY1);
      ((JarFileEntry)entries.elementAt(0)).setContent(manifest);
      ((JarFileEntry)entries.elementAt(0)).setAttributes(0x20); // MS-DOS archive attribute.
      ((JarFileEntry)entries.elementAt(0)).setComment("");  // Empty file comment.

      mentryPos = 0;
    }

    if (rentryPos == -1) {
      // A META-INF directory entry also needs to exist if it does not already.
      entries.add(0, new JarFileEntry());

      ((JarFileEntry)entries.elementAt(0)).setName(META_INF_ENTRY1);
      ((JarFileEntry)entries.elementAt(0)).setContent("");
      ((JarFileEntry)entries.elementAt(0)).setAttributes(0x10); // MS-DOS directory (sub-directory) archive attribute.
      ((JarFileEntry)entries.elementAt(0)).setComment("");  // Empty file comment.

      // Inserting the directory at index 0 moves the manifest one slot down, so its saved position
      // must follow.
      mentryPos++;
    }

    if (!manifest.equals("")) {
      // Save the specified manifest metadata to the manifest entry.
      ((JarFileEntry)entries.elementAt(mentryPos)).setContent(manifest);
    }

    // Mark the entries that writeEntryAt writes itself.
    isMenu = true;
    // A manifest entry with empty content is written by writeEntryAt with the default manifest
    // text.
    isManifest = ((JarFileEntry)entries.elementAt(mentryPos)).getContent().equals("");

    super.saveArchive();

  }

  /**
  * Initializes the archive and reads the manifest content from the
  * manifest entry, if there is one.
  *
  * @exception SqlException
  */

  @Override
  public void initialize()
   throws SqlException
  {
    super.initialize();

    // Cleared first so an archive without a manifest entry leaves an empty string, not the
    // previous value.
    manifest = "";

    for (int i = 0; i < entries.size(); ++i) {

      String entryName = ((JarFileEntry )entries.elementAt(i)).getName().toUpperCase();

      if( entryName.equals(MANIFEST_ENTRY1) || entryName.equals(MANIFEST_ENTRY2) )
      {
        manifest = ((JarFileEntry)entries.elementAt(i)).getContent();

        break;
      }
    }
  }

  /**
  * Writes the entry at the given position. The META-INF/ directory entry
  * and an empty manifest entry are written here; all others by the base
  * class.
  *
  * @param index the position of this file entry.
  *
  * @param ew the writer for the entry header and data.
  *
  * @exception IOException If an error occurs while writing to or reading
  * data from the stream.
  */

  @Override
  protected void writeEntryAt(int index, ArchiveWriter ew)
   throws IOException, SqlException
  {
    String nextEntryName = ((JarFileEntry)entries.elementAt(index)).getName().toUpperCase();

    // Each flag is cleared once used, so only the first matching entry is written here.
    if (isMenu && nextEntryName.equals(META_INF_ENTRY1)) {
      // META-INF/ directory entry
      notifyStateChange(index, new boolean[] {false});

      isMenu = false;

      EntryHeader ze = new EntryHeader(META_INF_ENTRY1);
      // Only the META-INF/ entry gets the JAR marker extra field.
      ze.setExtra(extraFieldData);
      ze.setMethod(8);
      ze.applyDefaults();
      // MS-DOS directory attribute.
      ze.setExternalAttributes(16);

      ew.putNextEntry(ze);
      ew.closeEntry();
      notifyStatus(index);
    }
    else if (isManifest && nextEntryName.equals(MANIFEST_ENTRY1)) {
      // META-INF/MANIFEST.MF - java.util.jar.JarFile.MANIFEST_NAME
      notifyStateChange(index, new boolean[] {false});

      isManifest = false;

      EntryHeader ze = new EntryHeader(MANIFEST_ENTRY1);

      ze.setMethod( 8 );
      ze.applyDefaults();

      ew.putNextEntry(ze);

      byte[] bytes = manifestBytes();

      ew.write(bytes, 0, bytes.length);
      ew.closeEntry();
      notifyStatus(index);
    }
    else {
      super.writeEntryAt(index, ew);
    }
  }

  /**
  * Extracts the entry at the given position. The manifest entry is
  * extracted with the manifest content set on this instance, when one is
  * set and the operation was not aborted.
  *
  * @param index the position of this file entry.
  *
  * @exception SqlException
  */

  @Override
  protected void processEntry(int index)
   throws SqlException
  {
    String nextEntryName = ((JarFileEntry)entries.elementAt(index)).getName().toUpperCase();

    // The manifest entry takes the content set on this instance only when that content is not
    // empty and the operation was not aborted.
    if (!(nextEntryName.equals(MANIFEST_ENTRY1) || nextEntryName.equals(MANIFEST_ENTRY2)) ||
        manifest.equals("") || aborted) {
      super.processEntry(index);
    }
    else {
      try {
        extractStream(((JarFileEntry)entries.elementAt(index)).getDecompressedName(),
            ((JarFileEntry)entries.elementAt(index)).getName(),
            new ByteArrayInputStream(StringUtil.getBytesCharset(manifest, "UTF-8")),
            archive.getFileHeader(index).getModifiedTime(),
          index);
      }
      catch (SqlException e) { throwException(e); }
    }
  }

  /**
  * Resets this instance, clears the manifest and restores UTF-8 encoding.
  *
  * @exception SqlException
  */

  @Override
  public void reset()
   throws SqlException
  {
    super.reset();

    // Goes through parseAttributes, so reset throws if the component is in the busy state.
    parseAttributes("");

    setEncoding("UTF-8");
  }

  /**
  * Passes the bytes to the base archive.
  *
  * @param bytes - bytes to pass on.
  *
  */
  public void writeRaw(byte[] bytes)
  {
    super.loadFromBytes(bytes);
  }

  private String manifest = "";

  // set while the jar bean applies its defaults
  boolean initializing = false;

  /**
   * The encoding of entry names and texts.
   */
  public String getCharset()
  {
    return encoding;
  }

  private boolean isManifest; // write a default manifest entry
  private boolean isMenu; // write the META-INF/ directory entry

  private static final String META_INF_ENTRY1 = "META-INF/";
  private static final String META_INF_ENTRY2 = "/META-INF/";
  private static final String MANIFEST_ENTRY1 = "META-INF/MANIFEST.MF";
  private static final String MANIFEST_ENTRY2 = "/META-INF/MANIFEST.MF";
}
