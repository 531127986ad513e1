/*
 * Static helpers over two MIME objects: MimePart2 encodes or decodes a single buffer, and
 * MimeMessage builds or reads a multi-file archive. Settings are passed as "name=value" strings
 * before any content is given, and results are read back only after flush, decode, finish or load
 * has run. Both encode and decode reject encoding 0 with a DatabaseException. The archive readers
 * share readArchiveStream, which copies each loaded entry into a FileData.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class Codecs
{
  /**
   * Plain form: it sets no HMAC key or algorithm and no file name, so no compression is requested.
   */
  public static byte[] encode(byte[] b, int encoding) throws DatabaseException  {
    return encode(b, encoding, null, null, null, null);
  }
  
  /**
   * A null b comes back as null before any MimePart2 is created.
   */
  public static byte[] encode(byte[] b, int encoding, String keyFile, String filePrefix, String passphrase, String filename) throws DatabaseException {
    if (b == null) {
      return b;
    }
    
    MimePart2 mime = new MimePart2();
    mime.decodeWord("GUIAvailable=false");
    // Key and algorithm are set only for encoding 10. With filePrefix "A" and passphrase "B" the
    // setting is "HMACAlgorithm=A-B"; with an empty passphrase it is "HMACAlgorithm=A".
    if (encoding == 10) {
      if (!StringUtil2.isNullOrEmpty(keyFile)) {
        mime.decodeWord("HMACKey=" + keyFile);
      }
      if (!StringUtil2.isNullOrEmpty(filePrefix)) {
        if (StringUtil2.isNullOrEmpty(passphrase)) {
          mime.decodeWord("HMACAlgorithm=" + filePrefix);
        } else {
          mime.decodeWord("HMACAlgorithm=" + filePrefix + "-" + passphrase);
        } 
      }
    } 

    
    // Compression is turned on only when a file name is given.
    if (!StringUtil2.isNullOrEmpty(filename)) {
      mime.setFileName(filename);
      mime.setCompressed(true);
    } 

    
    mime.setContent(b);
    mime.setEncoding(encoding);
    mime.flush();
    
    // The check comes after flush, so the encoding work is already done when the exception is
    // thrown.
    if (encoding == 0) {
      throw new DatabaseException("UUdecode", "The UUencoding is not supported.");
    }
    
    return mime.getEncodedContent();
  }

  
  /**
   * A null b returns null. Unlike encode, compression is turned on unconditionally here.
   */
  public static byte[] decode(byte[] b, int encoding) throws DatabaseException {
    if (b == null) {
      return b;
    }
    
    MimePart2 mime = new MimePart2();
    mime.decodeWord("GUIAvailable=false");
    mime.setCompressed(true);
    mime.setEncodedContent(b);
    mime.setEncoding(encoding);
    // The decode runs here, after the encoded bytes and the encoding are in place.
    mime.decode();
    
    if (encoding == 0) {
      throw new DatabaseException("UUdecode", "The UUencoding is not supported.");
    }
    
    return mime.getContent();
  }


  
  public static ArchiveWriter3 toArchive(FileData[] files) {
    return toArchive(files, false, null, null);
  }
  
  public static ArchiveWriter3 toArchive(FileData[] files, String archiveFile) {
    return toArchive(files, false, archiveFile, null);
  }
  
  /**
   * files and every element in it must be non-null. Only non-empty strings and non-null content
   * are set on an entry, while the size is set for every entry.
   */
  public static ArchiveWriter3 toArchive(FileData[] files, boolean includeHeaders, String archiveFile, String applicationType) {
    ArchiveWriter3 archive = new ArchiveWriter3();
    
    MimeMessage mime = new MimeMessage();
    mime.addHeader("GUIAvailable=false");
    if (includeHeaders) {
      mime.addHeader("IncludeHeaders=true");
    }
    if (!StringUtil2.isNullOrEmpty(applicationType)) {
      // setContentType writes the Content-Type header and setComment the Comments header, so
      // applicationType becomes the content type and archiveFile the comment.
      mime.setContentType(applicationType);
    }
    if (!StringUtil2.isNullOrEmpty(archiveFile)) {
      mime.setComment(archiveFile);
    }
    
    for (int i = 0; i < files.length; i++) {
      // nextFile is called before any setter for index i in each pass.
      mime.nextFile();
      FileData file = files[i];
      
      if (file.getContent() != null) {
        mime.setContent(i, file.getContent());
      }
      
      if (!StringUtil2.isNullOrEmpty(file.getFilePath())) {
        mime.setFilePath(i, file.getFilePath());
      }

      
      if (!StringUtil2.isNullOrEmpty(file.getUrl())) {
        mime.setUrl(i, file.getUrl());
      }
      
      if (!StringUtil2.isNullOrEmpty(file.getComment())) {
        mime.setComment(i, file.getComment());
      }
      
      if (!StringUtil2.isNullOrEmpty(file.getDescription())) {
        mime.setDescription(i, file.getDescription());
      }
      
      if (!StringUtil2.isNullOrEmpty(file.getEncoding())) {
        mime.setEncoding(i, file.getEncoding());
      }
      
      if (!StringUtil2.isNullOrEmpty(file.getExtension())) {
        mime.setExtension(i, file.getExtension());
      }
      
      if (!StringUtil2.isNullOrEmpty(file.getName())) {
        mime.setName(i, file.getName());
      }
      
      if (!StringUtil2.isNullOrEmpty(file.getChecksum())) {
        mime.setChecksum(i, file.getChecksum());
      }
      
      mime.setSize(i, file.getSize());
    } 
    
    // finish must run before the header and body blocks are read into the archive.
    mime.finish();
    
    archive.setHeader(mime.getHeaderBlock());
    archive.setBody(mime.getBodyBlock());
    
    return archive;
  }


  
  public static NamedItemGroup readArchive(byte[] b) {
    return readArchive(b, null);
  }
  
  public static NamedItemGroup readArchive(byte[] b, String filename) {
    return readArchive(b, filename, null);
  }
  
  public static NamedItemGroup readArchive(byte[] b, String filename, String archiveFile) {
    return readArchive(b, filename, archiveFile, null);
  }
  
  /**
   * b must be non-null, since ByteArrayInputStream rejects null; encode and decode, by contrast,
   * return null for null.
   */
  public static NamedItemGroup readArchive(byte[] b, String filename, String archiveFile, String applicationType) {
    ByteArrayInputStream bais = new ByteArrayInputStream(b);
    
    return readArchiveStream(bais, filename, archiveFile, applicationType);
  }



  
  public static NamedItemGroup readArchiveFile(String archive, String filename, String archiveFile) throws FileNotFoundException {
    return readArchiveFile(archive, filename, archiveFile, null);
  }
  
  public static NamedItemGroup readArchiveFile(String archive, String filename, String archiveFile, String applicationType) throws FileNotFoundException {
    // A FileNotFoundException from opening is thrown here, before the try, so there is no stream
    // to close in that case.
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(archive), 10240);

    try {
      return readArchiveStream(bis, filename, archiveFile, applicationType);
    } finally {
      
      // Errors from close are ignored, so the read's result or its own exception is what reaches
      // the caller.
      try {
        bis.close();
      }
      catch (Throwable e) {}
    } 
  }


  
  /**
   * filename is handed to setReadPassword, archiveFile becomes the CharSet setting and
   * applicationType the TempFilePath setting. load must finish before any per-entry getter is
   * used.
   */
  private static NamedItemGroup readArchiveStream(InputStream in, String filename, String archiveFile, String applicationType) {
    NamedItemGroup ng = new NamedItemGroup();
    
    MimeMessage mime = new MimeMessage();
    mime.addHeader("GUIAvailable=false");
    if (!StringUtil2.isNullOrEmpty(filename)) {
      mime.setReadPassword(filename);
    }
    if (!StringUtil2.isNullOrEmpty(archiveFile)) {
      mime.addHeader("CharSet=" + archiveFile);
    }
    if (!StringUtil2.isNullOrEmpty(applicationType)) {
      mime.addHeader("TempFilePath=" + applicationType);
    }
    mime.load(in);
    
    FileData[] files = new FileData[mime.getFileCount()];
    for (int i = 0; i < mime.getFileCount(); i++) {
      FileData file = files[i] = new FileData();
      file.setName(mime.getName(i));
      file.setDescription(mime.getDescription(i));
      file.setUrl(mime.getUrl(i));
      file.setComment(mime.getComment(i));
      file.setContent(mime.getContent(i));
      file.setLength(mime.getLength(i));
      file.setEncoding(mime.getEncoding(i));
      file.setExtension(mime.getExtension(i));
      file.setChecksum(mime.getChecksum(i));
      // with a temporary path the entries are kept on disk, otherwise only their names are taken
      if (!StringUtil2.isNullOrEmpty(applicationType)) {
        file.setFilePath(mime.getFilePath(i));
      } else {
        // This replaces the name that was set from getName(i) above.
        file.setName(mime.getFileName(i));
      } 
    } 
    
    ng.setItems(files);
    ng.setName(mime.getArchiveName());
    
    return ng;
  }
  
  /**
   * Codes for the encoding argument; within this class, only 0 and 10 change what is done.
   */
  public static final int ENCODING_UUENCODE = 0;
  public static final int ENCODING_BASE64 = 1;
  public static final int ENCODING_QUOTED_PRINTABLE = 2;
  public static final int ENCODING_URL = 3;
  public static final int ENCODING_ISO2022JP = 4;
  public static final int ENCODING_YENC = 5;
  public static final int ENCODING_MD5 = 6;
  public static final int ENCODING_SHA1 = 7;
  public static final int ENCODING_HEX = 8;
  public static final int ENCODING_XML_ENTITIES = 9;
  public static final int ENCODING_HMAC = 10;
  public static final int MODE_11 = 11;
}
