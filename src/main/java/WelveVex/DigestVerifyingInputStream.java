package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class handles message verification using MIC values.
 */
public class DigestVerifyingInputStream extends InputStream
{
  // the mode for calculating the digest
  private int mode                = 0;
  /**
   * Index of the next unread byte in buffer; when it reaches dataLength, the buffer is refilled
   * from the source.
   */
  private int readPos;
  /**
   * Number of valid bytes in buffer. A value of zero or less means the source reported end of
   * stream.
   */
  private int dataLength          = 0;
  /**
   * Set once the end of stream has been seen, so that the digest is taken and the MDN file is
   * written only once.
   */
  private boolean finished        = false;
  /**
   * The header bytes are copied in here by the constructor, so headers longer than 64 KiB would
   * overflow this buffer.
   */
  private byte[] buffer           = new byte[65536];
  private byte[] digest           = null;
  private String mdnDirectory     = "";
  private String mdnOptions       = "";
  private String mdnFileName      = "";
  private String customData       = "";
  private InputStream source      = null;
  private Hasher2 digester          = null;
  
  /**
   * Constructor of this class.
   *
   * @param source the input stream that this class must process
   * @param additionalHeaders additional headers (if any) to add to the message for the digest
   * @param mode the digest mode
   */
  public DigestVerifyingInputStream(InputStream source, String additionalHeaders, int mode)
  {
    this.source = source;
    this.mode = mode;
    
    // initialize the digester
    initDigester();
    
    // The additional headers are part of the digest and are returned first when
    // reading this stream.
    if (additionalHeaders.length() > 0)
    {
      // add additional CR-LF as the headers-body separator if not already present
      if (!additionalHeaders.endsWith("\r\n\r\n"))
      {
        // A single trailing CR-LF needs only one more to form the blank separator line. Otherwise
        // two are appended, for example "A: b" becomes "A: b\r\n\r\n".
        if (additionalHeaders.endsWith("\r\n"))
        {
          additionalHeaders += "\r\n";
        }
        else
        {
          additionalHeaders += "\r\n\r\n";
        }
      }
    }

    // now add the headers to the digester and to the buffer

    byte[] temp = TextUtil.stringToPlatformBytes(additionalHeaders);
    // The headers go into the digest before any body bytes, so the MIC covers headers followed by
    // body, in that order.
    updateDigest(temp);

    // add the additional headers into the beginning of the buffer
    System.arraycopy(temp, 0, buffer, 0, temp.length);
    // The first reads return the header bytes, and only then does fillBuffer pull data from the
    // source. With empty headers this is zero, so the first read goes straight to the source.
    dataLength = temp.length;
  }


  /**
   * Set information on the MDN and its directory. If you don't specify a directory for the MDN,
   * no MDN Data file will be written.
   * 
   * @param directory the directory where a MDN data file will be written to, if <b>empty</b> implies not MDN file will be written
   * @param mdnOptions the MDN options of the original request.
   * @param fileName  the file name of the MDN data file
   * @param customData the custom data String. May be null. We will write it to the file as XML-escaped text (no base64 handling).
   * */
  public void setMdnData(String directory, String mdnOptions, String fileName, String customData) 
  {
    this.mdnDirectory     = directory;
    this.mdnOptions       = mdnOptions;
    this.mdnFileName      = fileName;
    this.customData       = customData;
  }
  
  /**
   * Get the digest.
   * 
   * @return the digest, if null the digest is not initialized yet.
   * */
  public byte[] getDigest()
  {
    return digest;
  }

  /**
   * Get the Base64 encoded digest.
   * 
   * @return the encoded digest, if null the digest is not initialized yet.
   * */
  public byte[] getEncodedDigest()
  {
    return(digest == null) ? null : TextUtil.encodeBase64Option(digest, false);
  }


  // overide java.io.InputStream abstract methods.
  // These methods make sure we calculate the digest and (if necessary write mdn data) when
  // getting new data from our source.
  @Override
  public int read() throws IOException
  {
    if ( readPos >= dataLength )
    {
      fillBuffer();
    }

    // Masking with 0xFF maps a signed byte such as -1 to 255, so that -1 can only mean end of
    // stream.
    return (dataLength <= 0) ?
            -1 : (int) buffer[readPos++] & 0xFF;
  }

  @Override
  public int read(byte[] dest)
          throws IOException
  {
    return read(dest, 0, dest.length);
  }

  @Override
  public int read(byte[] dest, int offset, int byteCount)
          throws IOException
  {
    // The first byte is read with read() so that -1 can be returned when nothing is available.
    // After that, a short count signals end of stream. A byteCount of zero still reads and stores
    // one byte.
    int ch = read();
    if ( ch == -1 )
    {
      return -1;
    }
    dest[offset] = (byte) ch;
    int totalRead = 1;
    while ( totalRead < byteCount )
    {
      if ( readPos >= dataLength )
      {
        fillBuffer();
      }
      if ( dataLength <= 0 )
      {
        break;
      }
      // Copies whatever is left in the buffer, capped by the remaining request. For example, 10
      // requested with 4 buffered copies 4, then the loop refills the buffer.
      int copyLength = Math.min(byteCount - totalRead, dataLength - readPos);
      CoreUtils.copyBytes(buffer, readPos, dest,
              offset + totalRead, copyLength);
      totalRead += copyLength;
      readPos += copyLength;
    }
    return totalRead;
  }

  @Override
  public int available() throws IOException
  {
    return source.available();
  }

  @Override
  public void close() throws IOException
  {
    source.close();
  }

  /**
   * This method is called if the buffer has to be filled whith new data. This is the place
   * to calculate the digest and to store the digest if end of stream reached.
   *
   * @exception  IOException  if an error occurs.
   */
  private void fillBuffer() throws IOException
  {
    // Every byte handed out passes through here or through the constructor, so the digest always
    // matches exactly what the caller reads.
    dataLength = source.read(buffer, 0, buffer.length);
    readPos = 0;

    if (dataLength <= 0)
    {
      // if really eof, write mdn if necessary
      writeMdnFile();
    }
    else
    {
      // update digest with the read data.
      updateDigest(buffer, 0, dataLength);
    }
  }

  /********************************************************************************************
   *
   * All methods required for calculating the digest (MD5, SHA family or none).
   *
   ********************************************************************************************/

  /**
   * Initialize the message digester for the specified 
   * digest mode. If creating the digester fails, an exception 
   * is thrown.
   */
  private void initDigester() throws SqlException
  {
    try
    {
      // When MD5 is disabled, mode 2 leaves the digester null. No digest is then computed and
      // getMic returns "".
      if (mode == 2 && !Constants.md5Disabled)
      {
        digester = new Hasher2("md5");
      }
      if (mode == 1)
      {
        digester = new Hasher2("sha1");
      }
      if(mode == 4)
      {
        digester = new Hasher2("sha-256");
      }
      if(mode == 5)
      {
        digester = new Hasher2("sha-384");
      }
      if(mode == 6)
      {
        digester = new Hasher2("sha-512");
      }
      if(mode == 3)
      {
        digester = new Hasher2("sha-224");
      }
      // If the mode matches none of the cases, the digester stays null and the stream passes data
      // through without hashing.
      if (digester != null)
      {
        digester.reset();
      }
    }
    catch (Exception e)
    {
      throw new SqlException(OffsetConstants.CODE_P, "Unknown crypto error: " + SqlException.getMessageText(e));
    }
  }


  /**
   * Update the digest with the specified bytes. If the update fails, an 
   * exception is thrown. 
   */
  private void updateDigest(byte[] src) throws SqlException
  {
    // just update the digest if a digester is initialized.
    if (digester != null)
    {
      digester.update(src);
    }
  }

  /**
   * Update the digest with the specified bytes. If the update fails, an 
   * exception is thrown. 
   */
  private void updateDigest(byte[] src, int offset, int byteCount) throws SqlException
  {
    // just update the digest if a digester is initialized.
    if (digester != null)
    {
      digester.update(src, offset, byteCount);
    }
  }

  /**
   * Write the MDN data to a file using the information that we have.
   * 
   * <p>This implies that MDN data will ONLY be written if a directory is specified at least.</p>
   * 
   * @throws SqlException in case an error occurs while writing the MDN data file.
   * */
  private void writeMdnFile() throws SqlException
  {
    // fillBuffer can hit end of stream again on later reads, and this guard stops digest() from
    // being called a second time.
    if (finished == false)
    {
      finished = true;
    
      // first get the digest.
      if (digester != null)
      {
        digest = digester.digest();
      }
 
      // write down the MIC file if a directory is specified.
      if (mdnDirectory.equals("") == false)
      {
        // first build a data String
        StringBuffer mdnData = new StringBuffer();
        mdnData.append("<AsyncMDNVerificationData>\n");
        // getMic already ends in CR-LF, so that sequence lands inside the element text.
        mdnData.append("<OriginalContentMIC>" + getMic() + "</OriginalContentMIC>\n");
        // mdnOptions and customData are XML-escaped before insertion.
        mdnData.append("<OriginalMDNOptions>" + TextUtil.escapeXml(mdnOptions) + "</OriginalMDNOptions>\n");

        // append the custom data (one tag)
        if (TextUtil.isNullOrEmpty(customData) == false)
        {
          mdnData.append("<CustomData>" + TextUtil.escapeXml(customData) + "</CustomData>\n");
        }
        
        mdnData.append("</AsyncMDNVerificationData>\n");
        
        // now create the MDN data file itself and write down the data
        File mdnFileFile    = new File(mdnDirectory, mdnFileName);
        byte[] mdnFileData  = TextUtil.stringToPlatformBytes(mdnData.toString());
        FileOutputStream out = null;
        try 
        {
          out = new FileOutputStream(mdnFileFile);
          out.write(mdnFileData, 0, mdnFileData.length);
        }
        catch (IOException e)
        {
          // return an sql exception indicating the error
          throw new SqlException(e, 305, SqlException.getMessageText(e));
        }
        finally
        {
          try
          {
            if (out != null)
            {
              out.close();
            }
          }
          catch (IOException e)
          {
            // do nothing closing again
          }
        }
      }
    }   
  }
  
  /**
   * Return the MIC of the data read from this input stream.
   * 
   * @return  an empty String if no digest has been calculated
   * */
  public String getMic()
  {
    String micString = "";
    if (digest != null)
    {
      // The result is the Base64 digest followed by ", " and the algorithm name, for example
      // "<base64>, sha-256\r\n".
      micString += TextUtil.bytesToString(getEncodedDigest());
      if (mode == 2)
      {
        micString += ", md5\r\n";
      }
      else if (mode == 1)
      {
        micString += ", sha1\r\n";
      }
      else if(mode == 4)
      {
        micString += ", sha-256\r\n";
      }
      else if(mode == 5)
      {
        micString += ", sha-384\r\n";
      }
      else if(mode == 6)
      {
        micString += ", sha-512\r\n";
      }
      else if(mode == 3)
      {
        micString += ", sha-224\r\n";
      }
    }
    
    return micString;
  }
}
