package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Reads and writes text to and from protected files.
 * <p>
 * This file also services requests for plain text files.
 */
public class ProtectedFiles {
  public static final int PROTECTION_HIGH = 0;
  public static final int PROTECTION_LOW = 1;
  public static final int PROTECTION_NONE = 2;

  // header that marks protected data
  public static final byte[] protectionHeader = {0, 82, 83, 66, 69, 78, 67, 0};



  /**
   * Tests if a file is a protected file.
   *
   * @param filePath The path to the file to be tested.
   */
  public static boolean isProtectedFile(String filePath)
    throws EngineException2 {
    InputStream stream = null;

    try {
      // open the file stream
      stream = new FileInputStream(filePath);

      // create the header test and fill
      byte[] header = new byte[protectionHeader.length];
      int readIndex = 0;
      int readAmount = 0;

      // read may return fewer bytes than asked for, so it loops until the whole header is filled.
      while(readIndex < protectionHeader.length) {
        try {
          readAmount = stream.read(header, readIndex, protectionHeader.length - readIndex);
        } catch(Exception ex) {
          throw new EngineException2(ex);
        }

        // if the file is too short, then it is not protected
        if(readAmount <= 0) {
          return false;
        }

        // read the given amount
        readIndex += readAmount;
      }

      // test the header
      for(int i = 0; i < header.length; i++) {
        if(protectionHeader[i] != header[i]) {
          return false;
        }
      }

      return true;
    } catch(Exception ex) {
      throw new EngineException2(ex);
    } finally {
      if(stream != null) {
        try {
          stream.close();
        } catch(Exception cex) {
        }
      }
    }
  }



  /**
   * Wraps a readable stream in a de/en-crypted stream.
   */
  private static InputStream wrapReadStream(InputStream stream,
      FileUtilEncryptor settings, int protection)
    throws DatabaseException {
    // skip the header
    if(protection != PROTECTION_NONE) {
      try {
        stream.skip(protectionHeader.length);
      } catch(Exception ex) {
        throw new EngineException2(ex);
      }
    }

    // wrap the file in an encrypted stream
    switch(protection) {
      // Any protection value other than the three constants is rejected. The header may already
      // have been skipped by then.
      default:
        throw new EngineException2("Invalid file protection level");
      case PROTECTION_HIGH:
        return new DecryptingInputStream2(stream, settings.iv);
      case PROTECTION_LOW:
        return new DecryptingInputStream2(stream, settings.key);
      case PROTECTION_NONE:
        return new BufferedInputStream(stream);
    }
  }



  /**
   * Wraps a writeable stream in a de/en-crypted stream.
   */
  private static OutputStream wrapWriteStream(OutputStream stream,
      FileUtilEncryptor settings, int protection)
    throws DatabaseException {
    // write the header
    if(protection != PROTECTION_NONE) {
      try {
        stream.write(protectionHeader, 0, protectionHeader.length);
      } catch(Exception ex) {
        throw new EngineException2(ex);
      }
    }

    // wrap the file in an encrypted stream
    switch(protection) {
      default:
        throw new EngineException2("Invalid file protection level");
      case PROTECTION_HIGH:
        return new EncryptingOutputStream(stream, settings.iv);
      case PROTECTION_LOW:
        return new EncryptingOutputStream(stream, settings.key);
      case PROTECTION_NONE:
        return new BufferedOutputStream(stream);
    }
  }



  /**
   * Reads the text of an input stream.
   */
  public static String readText(InputStream stream, String encoding)
    throws DatabaseException {
    // create the buffer
    StringBuilder accum = new StringBuilder();
    char[] buffer = new char[8192];
    InputStreamReader reader = null;

    // read all the text
    try {
      // create the reader
      if(encoding == null) {
        reader = new InputStreamReader(stream);
      } else {
        reader = new InputStreamReader(stream, encoding);
      }

      // read the contents of the stream
      int count = 0;
      while((count = reader.read(buffer, 0, buffer.length)) != -1) {
        accum.append(buffer, 0, count);
      }
    } catch(Exception ex) {
      throw new EngineException2(ex);
    } finally {
      try {
        if(reader != null) {
          // this will also close the stream
          reader.close();
        }
      } catch(IOException ignore) {
      }
    }

    return accum.toString();
  }



  /**
   * Writes a range of a buffer to a stream and closes the stream.
   */
  public static void writeBytes(OutputStream stream, byte[] buffer,
      int offset, int length)
    throws DatabaseException {
    // write the contents of the buffer to the stream
    try {
      stream.write(buffer, offset, length);
      OutputStream toClose = stream;
      stream = null;
      toClose.close();
    } catch(Exception ex) {
      throw new EngineException2(ex);
    } finally {
      // close the stream
      try {
        if(stream != null) {
          stream.close();
        }
      } catch(Exception ignore) {
      }
    }
  }



  /**
   * Writes the text to a stream and closes the stream.
   *
   * @param stream   The stream to be written to.
   * @param text     The text to be written.
   * @param encoding The encoding to write with, or null for the default.
   */
  public static void writeText(OutputStream stream, String text,
      String encoding)
    throws DatabaseException {
    OutputStreamWriter writer = null;

    // write all the text
    try {
      // create the writer
      if(encoding == null) {
        writer = new OutputStreamWriter(stream);
      } else {
        writer = new OutputStreamWriter(stream, encoding);
      }

      // write the text to the stream
      writer.write(text);
      OutputStreamWriter toClose = writer;
      writer = null;
      toClose.close();
    } catch(Exception ex) {
      throw new EngineException2(ex);
    } finally {
      // close the writer
      try {
        // this will also close the stream
        if(writer != null) {
          writer.close();
        }
      } catch(IOException ignore) {
      }
    }
  }



  /**
   * Unprotects a byte array.
   * <p>
   * If the bytes start with the protection header they are read using the
   * protection specified; otherwise they are returned as they are.
   */
  public static byte[] unprotectBytes(FileUtilEncryptor settings,
      byte[] textBytes, int protection)
    throws DatabaseException {
    // When encryption is off, protection falls to NONE, so headed data then raises an error
    // instead of being decrypted.
    if(!settings.encrypted) {
      protection = PROTECTION_NONE;
    }
    // Input shorter than the header is always treated as plain and returned as the same array.
    boolean isProtected = textBytes.length >= protectionHeader.length;
    if(isProtected) {
      for(int i = 0; i < protectionHeader.length; i++) {
        if(protectionHeader[i] != textBytes[i]) {
          isProtected = false;
          break;
        }
      }
    }

    byte[] outputBytes;
    if(isProtected) {
      if(protection == PROTECTION_NONE) {
        throw new EngineException2("Cannot read protected data in public mode");
      } else {
        // create the buffer stream
        ByteArrayInputStream accum = new ByteArrayInputStream(textBytes);

        // open the stream for reading
        InputStream stream = wrapReadStream(accum, settings, protection);

        // read all the bytes
        outputBytes = StringUtil2.readStreamBytes(stream);
      }
    } else {
      outputBytes = textBytes;
    }

    return outputBytes;
  }



  /**
   * Protects a byte array.
   * <p>
   * If the protection is not PUBLIC then the bytes are protected.
   */
  public static byte[] protectBytes(FileUtilEncryptor settings,
      byte[] textBytes, int protection)
    throws DatabaseException {
    if(!settings.encrypted) {
      protection = PROTECTION_NONE;
    }

    // buffer the output
    ByteArrayOutputStream accum = new ByteArrayOutputStream();

    // open the stream for writing
    OutputStream stream = wrapWriteStream(accum, settings, protection);

    // write the bytes to the stream
    writeBytes(stream, textBytes, 0, textBytes.length);

    // return the bytes
    return accum.toByteArray();
  }



  //////////
  //
  //  Stream routines.
  //
  //////////

  /**
   * Opens a file input stream to the specified file.
   */
  public static InputStream openReadStream(RecordStore vdm,
      String path, int protection)
    throws DatabaseException {
    try {
      // get the settings for the file protection
      FileUtilEncryptor fileSystem = Converters.getFileProtection(vdm);
      // The order matters: encryption settings first, then the header check. A file that has the
      // header cannot be read in NONE mode, and a file without it is always read as plain,
      // whatever protection was asked for.
      if(!fileSystem.encrypted) {
        protection = PROTECTION_NONE;
      }

      // test if the file is protected
      boolean isProtected = isProtectedFile(path);

      // throw an exception if the caller requested the wrong method
      if(isProtected) {
        if(protection == PROTECTION_NONE) {
          throw new EngineException2("Cannot read protected file in public mode");
        }
      } else {
        protection = PROTECTION_NONE;
      }

      // get the file system
      RemoteFileSystem manager = CsvUtil.getFileService(vdm);

      // create the stream
      InputStream stream = manager.openInputStream(path, "r", false);

      // wrap the stream
      return wrapReadStream(stream, fileSystem, protection);
    } catch(DatabaseException ex) {
      throw ex;
    } catch(Exception ex) {
      throw new EngineException2(ex);
    }
  }



  /**
   * Opens a file input stream to the specified file.
   */
  public static InputStream openReadStreamForSettings(
      FileUtilEncryptor Encryptor, String path, int protection)
    throws DatabaseException {
    try {
      if(!Encryptor.encrypted) {
        protection = PROTECTION_NONE;
      }

      // test if the file is protected
      boolean isProtected = isProtectedFile(path);

      // throw an exception if the caller requested the wrong method
      if(isProtected) {
        if(protection == PROTECTION_NONE) {
          throw new EngineException2("Cannot read protected file in public mode");
        }
      } else {
        protection = PROTECTION_NONE;
      }

      // create the stream
      InputStream stream;
      path = StringUtil2.toLocalPath(path);
      try {
        stream = new FileInputStream(path);
      } catch(Exception ex) {
        String message = StringUtil2.describeException(ex);
        throw new EngineException2("Unable to open file for read: " + message);
      }

      // wrap the stream
      return wrapReadStream(stream, Encryptor, protection);
    } catch(DatabaseException ex) {
      throw ex;
    } catch(Exception ex) {
      throw new EngineException2(ex);
    }
  }



  /**
   * Opens a file output stream to the specified file.
   */
  public static OutputStream openWriteStream(RecordStore vdm,
      String path, int protection, boolean append)
    throws DatabaseException {
    try {
      // append mode is not compatible with encryption
      if(append && protection != PROTECTION_NONE) {
        throw new EngineException2("Cannot append to protected files");
      }

      // get the settings for the file protection
      FileUtilEncryptor fileSystem = Converters.getFileProtection(vdm);
      if(!fileSystem.encrypted) {
        protection = PROTECTION_NONE;
      }

      // get the file system
      RemoteFileSystem manager = CsvUtil.getFileService(vdm);

      // create the stream
      OutputStream out = manager.openOutputStream(path,
          (append ? "fw+" : "fw"), !append);

      // wrap the stream in a protected stream
      return wrapWriteStream(out, fileSystem, protection);
    } catch(DatabaseException ex) {
      throw ex;
    } catch(Exception ex) {
      throw new EngineException2(ex);
    }
  }



  /**
   * Opens a file output stream to the specified file.
   */
  public static OutputStream openWriteStreamForSettings(
      FileUtilEncryptor Encryptor, String path, int protection,
      boolean append)
    throws DatabaseException {
    try {
      // append mode is not compatible with encryption
      if(append && protection != PROTECTION_NONE) {
        throw new EngineException2("Cannot append to protected files");
      }

      if(!Encryptor.encrypted) {
        protection = PROTECTION_NONE;
      }

      // create the file
      OutputStream s;
      path = StringUtil2.toLocalPath(path);
      s = new FileOutputStream(path, append);

      // wrap the stream in a protected stream
      return wrapWriteStream(s, Encryptor, protection);
    } catch(DatabaseException ex) {
      throw ex;
    } catch(Exception ex) {
      throw new EngineException2(ex);
    }
  }



  /**
   * Reads the bytes of a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   */
  public static byte[] readAllBytes(RecordStore vdm,
      String path, int protection)
    throws DatabaseException {
    // open an input stream for the file
    InputStream stream = ProtectedFiles.openReadStream(vdm, path, protection);

    // read the bytes
    return StringUtil2.readStreamBytes(stream);
  }



  /**
   * Reads the bytes of a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   */
  public static byte[] readAllBytesForSettings(
      FileUtilEncryptor EncryptorSettings, String path,
      int protection)
    throws DatabaseException {
    // open an input stream for the file
    InputStream stream =
        ProtectedFiles.openReadStreamForSettings(EncryptorSettings,
            path, protection);

    // read the bytes
    return StringUtil2.readStreamBytes(stream);
  }



  /**
   * Reads the text for a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   * @param encoding   The encoding used to write the file.
   */
  public static String readTextFile(RecordStore vdm, String path,
      int protection, String encoding)
    throws DatabaseException {
    // open an input stream for the file
    InputStream stream = ProtectedFiles.openReadStream(vdm, path, protection);

    // read the text
    return ProtectedFiles.readText(stream, encoding);
  }



  /**
   * Reads the text for a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   * @param encoding   The encoding used to write the file.
   */
  public static String readTextFileForSettings(
      FileUtilEncryptor EncryptorSettings, String path,
      int protection, String encoding)
    throws DatabaseException {
    // open an input stream for the file
    InputStream stream =
        ProtectedFiles.openReadStreamForSettings(EncryptorSettings,
            path, protection);

    // read the text
    return ProtectedFiles.readText(stream, encoding);
  }



  /**
   * Writes some bytes in a buffer to a file.
   *
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   * @param append     Appends to the file instead of writing a new file.
   * @param buffer     The buffer of bytes to write.
   * @param offset     The offset to write from.
   * @param length     The amount of the buffer to write.
   */
  public static void writeFileBytesRange(RecordStore vdm,
      byte[] buffer, String path, int protection, boolean append,
      int offset, int length)
    throws DatabaseException {
    // get an output stream to the file
    OutputStream stream =
        ProtectedFiles.openWriteStream(vdm, path, protection, append);

    // write the data to the buffer
    ProtectedFiles.writeBytes(stream, buffer, offset, length);
  }



  /**
   * Writes some bytes in a buffer to a file.
   *
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   * @param append     Appends to the file instead of writing a new file.
   * @param buffer     The buffer of bytes to write.
   * @param offset     The offset to write from.
   * @param length     The amount of the buffer to write.
   */
  public static void writeFileBytesRangeForSettings(
      FileUtilEncryptor EncryptorSettings, byte[] buffer, String path,
      int protection, boolean append, int offset, int length)
    throws DatabaseException {
    // open an output stream for the file
    OutputStream stream =
        ProtectedFiles.openWriteStreamForSettings(EncryptorSettings,
            path, protection, append);

    // write the data to the buffer
    ProtectedFiles.writeBytes(stream, buffer, offset, length);
  }



  /**
   * Writes some text to a file.
   *
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   * @param append     Appends to the file instead of writing a new file.
   * @param encoding   The encoding to write the text in to file.
   * @param newLine    Writes a new-line if in append mode.
   */
  public static void writeTextFileEncodedNewline(RecordStore vdm,
      String text, String path, int protection, boolean append,
      String encoding, boolean newLine)
    throws DatabaseException {
    // append a new-line if requested
    if(newLine && append) {
      // The newline is added only when appending. It uses the system line separator, or "\r\n"
      // when that property is not set.
      text = text + StringUtil2.getPropertyOr("line.separator", "\r\n");
    }

    // get an output stream to the file
    OutputStream stream =
        ProtectedFiles.openWriteStream(vdm, path, protection, append);

    // write the text
    ProtectedFiles.writeText(stream, text, encoding);
  }



  /**
   * Writes some text to a file.
   *
   * @param EncryptorSettings The settings used for protecting the file.
   * @param text              The text to be written.
   * @param path              The path to the file to be written to.
   * @param protection        The protection level to write the file with.
   * @param append            Appends to the file instead of writing a new file.
   * @param encoding          The encoding to write the text in to file.
   * @param newLine           Writes a new-line if in append mode.
   */
  public static void writeTextFileEncodedNewlineForSettings(
      FileUtilEncryptor EncryptorSettings, String text, String path,
      int protection, boolean append, String encoding,
      boolean newLine)
    throws DatabaseException {
    // append a new-line if requested
    if(newLine && append) {
      text = text + StringUtil2.getPropertyOr("line.separator", "\r\n");
    }

    // open an output stream for the file
    OutputStream stream =
        ProtectedFiles.openWriteStreamForSettings(EncryptorSettings,
            path, protection, append);

    // write the text
    ProtectedFiles.writeText(stream, text, encoding);
  }



  //////////
  //
  //  Variations on a theme.
  //
  //////////

  /**
   * Opens a file output stream to the specified file, replacing its contents.
   *
   * @return The stream to the file.
   */
  public static OutputStream openAppendStream(RecordStore vdm,
      String path, int protection)
    throws DatabaseException {
    return openWriteStream(vdm, path, protection, false);
  }



  /**
   * Opens a file output stream to the specified file, replacing its contents.
   *
   * @return The stream to the file.
   */
  public static OutputStream openAppendStreamForSettings(
      FileUtilEncryptor EncryptorSettings, String path,
      int protection)
    throws DatabaseException {
    return openWriteStreamForSettings(EncryptorSettings, path,
        protection, false);
  }



  /**
   * Reads the text for a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown. The file is
   * read using the default encoding.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   */
  public static String readDefaultText(RecordStore vdm, String path,
      int protection)
    throws DatabaseException {
    return readTextFile(vdm, path, protection, null);
  }



  /**
   * Reads the text for a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown. The file is
   * read using the default encoding.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   */
  public static String readDefaultTextForSettings(
      FileUtilEncryptor EncryptorSettings, String path,
      int protection)
    throws DatabaseException {
    return readTextFileForSettings(EncryptorSettings, path,
        protection, null);
  }



  /**
   * Reads the text for a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown. The file is
   * stored using UTF-8 encoding.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   */
  public static String readUtf8Text(RecordStore vdm, String path,
      int protection)
    throws DatabaseException {
    return readTextFile(vdm, path, protection, "utf-8");
  }



  /**
   * Reads the text for a specified file. If the file is of the wrong encoding
   * for the requested protection level then an error is thrown. The file is
   * stored using UTF-8 encoding.
   *
   * @param path       The path to the file to be read.
   * @param protection The protection level to read the file with.
   */
  public static String readUtf8TextForSettings(
      FileUtilEncryptor EncryptorSettings, String path,
      int protection)
    throws DatabaseException {
    return readTextFileForSettings(EncryptorSettings, path,
        protection, "utf-8");
  }



  /**
   * Writes the entire buffer to a new file.
   */
  public static void writeFileBytes(RecordStore vdm, byte[] buffer,
      String path, int protection)
    throws DatabaseException {
    writeFileBytesRange(vdm, buffer, path, protection, false, 0, buffer.length);
  }



  /**
   * Writes the entire buffer to a new file.
   */
  public static void writeFileBytesForSettings(
      FileUtilEncryptor EncryptorSettings, byte[] buffer, String path,
      int protection)
    throws DatabaseException {
    writeFileBytesRangeForSettings(EncryptorSettings, buffer, path,
        protection, false, 0, buffer.length);
  }



  /**
   * Writes the entire buffer to a file, optionally appending.
   */
  public static void writeFileBytesAppend(RecordStore vdm, byte[] buffer,
      String path, int protection, boolean append)
    throws DatabaseException {
    writeFileBytesRange(vdm, buffer, path, protection, append, 0, buffer.length);
  }



  /**
   * Writes the entire buffer to a file, optionally appending.
   */
  public static void writeFileBytesAppendForSettings(
      FileUtilEncryptor EncryptorSettings, byte[] buffer, String path,
      int protection, boolean append)
    throws DatabaseException {
    writeFileBytesRangeForSettings(EncryptorSettings, buffer, path,
        protection, append, 0, buffer.length);
  }



  /**
   * Appends the text and a new-line to a file. The data is written using
   * UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeTextFile(RecordStore vdm, String s,
      String path, int protection)
    throws DatabaseException {
    writeTextFileEncodedNewline(vdm, s, path, protection, true, "utf-8", true);
  }



  /**
   * Appends the text and a new-line to a file. The data is written using
   * UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeTextFileForSettings(
      FileUtilEncryptor EncryptorSettings, String s, String path,
      int protection)
    throws DatabaseException {
    writeTextFileEncodedNewlineForSettings(EncryptorSettings, s, path,
        protection, true, "utf-8", true);
  }



  /**
   * Writes the text to a file. The data is written using UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeTextFileAppend(RecordStore vdm, String s,
      String path, int protection, boolean append)
    throws DatabaseException {
    // Passes newLine as true, so a newline is added whenever append is true.
    writeTextFileEncodedNewline(vdm, s, path, protection, append, "utf-8", true);
  }



  /**
   * Writes the text to a file. The data is written using UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeTextFileAppendForSettings(
      FileUtilEncryptor EncryptorSettings, String s, String path,
      int protection, boolean append)
    throws DatabaseException {
    writeTextFileEncodedNewlineForSettings(EncryptorSettings, s, path,
        protection, append, "utf-8", true);
  }



  /**
   * Writes the text to a file using the given encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeTextFileEncoded(RecordStore vdm, String s,
      String path, int protection, boolean append, String encoding)
    throws DatabaseException {
    writeTextFileEncodedNewline(vdm, s, path, protection, append, encoding, true);
  }



  /**
   * Writes the text to a file using the given encoding.
   *
   * @param EncryptorSettings The settings used for protecting the file.
   * @param s                 The text to be written.
   * @param path              The path to the file to be written to.
   * @param protection        The protection level to write the file with.
   */
  public static void writeTextFileEncodedForSettings(
      FileUtilEncryptor EncryptorSettings, String s, String path,
      int protection, boolean append, String encoding)
    throws DatabaseException {
    writeTextFileEncodedNewlineForSettings(EncryptorSettings, s, path,
        protection, append, encoding, true);
  }



  /**
   * Appends the text to a file. The data is written using UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeUtf8File(RecordStore vdm, String s,
      String path, int protection)
    throws DatabaseException {
    writeTextFileEncoded(vdm, s, path, protection, true, "utf-8");
  }



  /**
   * Appends the text to a file. The data is written using UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeUtf8FileForSettings(
      FileUtilEncryptor EncryptorSettings, String s, String path,
      int protection)
    throws DatabaseException {
    writeTextFileEncodedForSettings(EncryptorSettings, s, path, protection,
        true, "utf-8");
  }



  /**
   * Writes the text to a file. The data is written using UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeUtf8FileAppend(RecordStore vdm, String s,
      String path, int protection, boolean append)
    throws DatabaseException {
    writeTextFileEncoded(vdm, s, path, protection, append, "utf-8");
  }



  /**
   * Writes the text to a file. The data is written using UTF-8 encoding.
   *
   * @param s          The text to be written.
   * @param path       The path to the file to be written to.
   * @param protection The protection level to write the file with.
   */
  public static void writeUtf8FileAppendForSettings(
      FileUtilEncryptor EncryptorSettings, String s, String path,
      int protection, boolean append)
    throws DatabaseException {
    writeTextFileEncodedForSettings(EncryptorSettings, s, path, protection,
        append, "utf-8");
  }



}   // END OF CLASS: ProtectedFiles
