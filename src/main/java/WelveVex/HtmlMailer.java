package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

public class HtmlMailer extends SmtpClient implements DdlWriter
{

  public HtmlMailer(Object resource, Object context)
  {
    super(resource, context);

    if(resource instanceof LogSink)
    listener = (LogSink)resource;

    resetMessage();
  }

  private void resetMessage()
  {
    action = ACTION_NONE;
    useTempFile = true;
    overrideFilename = false;
    sendToParser = false;
    inPre = false;
    inStyle = false;
    built = false;
    
    baseUrl = "";
    images = new Vector();
    externalResources = new Vector();
    attachments = new Vector();
    tempFile = null;
    plainText = null;
    htmlText = null;
    mimeBody = "";
    currentDirectory = "";
    sourceFilePath = "";
    sourceText = "";
    tempFilePath = "";


    messageEncoding = 1;
    removeStyleContent = false;

    outerContentType = "";
    inputStream = null;
    htmlParser = null;
    
    plainText = new StringBuffer();
    htmlText = new StringBuffer();
    htmlParser = new XmlParser(this, syncRoot);
    htmlParser.config("HTMLComments=true");
    htmlParser.config("ValidateLessThanSign=false");

  }
  
  // message actions. 
  
  private int action = ACTION_NONE;
  private static final int ACTION_NONE = 0;

  private boolean useTempFile = true;
  private boolean overrideFilename = false;
  private boolean sendToParser = false;

  private boolean inPre = false;
  private boolean inStyle = false;
  
  private boolean built = false;
  private String baseUrl = "";
  private boolean convertImgToCid = false;
  private boolean removeStyleContent = false;
  

  private Vector images = new Vector();
  private Vector externalResources = new Vector();
  private Vector attachments = new Vector();
  
  protected File tempFile = null;
  
  private StringBuffer plainText = null;
  private StringBuffer htmlText = null;

  private String mimeBody = "";
  private String currentDirectory = "";
  private String sourceFilePath = "";
  private String sourceText = "";
  private String tempFilePath = "";
  private String outerContentType = "";
  

  // types of text encodings.
  private int messageEncoding = 1;
  private InputStream inputStream = null;

  private XmlParser htmlParser = null;
  
  @Override
  public void clearMessage()
  {
    resetMessage();
  }

  @Override
  public void setActive(boolean value)
  {
     if(htmlParser != null)
       htmlParser.interrupt();

     super.setActive(value);
  }
  
  
  private LogSink listener = null;
  
  @Override
  public void setListener(Object listener)
  {
    if(listener instanceof LogSink)
      this.listener = (LogSink)listener;

    super.setListener(listener);
  }
  
  /**
   * Send a message (in general).
   */

  @Override
  public void send() throws SqlException
  {
  runAction(ACTION_SEND);
  }
  
  /**
   * Break off the currently active action.
   */

  @Override
  public void abort() throws SqlException { runAction(ACTION_NONE); }

  @Override
  public String getContent()
  {
    return super.getContent() + mimeBody;
  }


  /**
   * Tells the temporary file path for MIME content.
   */
  public String getTempFilePath()
  {
    return tempFilePath;
  }

  public void setTempFilePath(String value)
  {
    tempFilePath = TextCodec.nullToEmpty(value);
  }

  public String getOuterContentType()
  {
    return outerContentType;
  }
  
  public void setOuterContentType(String value)
  {
    outerContentType = value;
  }

  
   /**
   * Whether the MIME content is written to a temporary file rather than kept in memory.
   */
  public boolean isUseTempFile()
  {
    return this.useTempFile;
  }

  public void setUseTempFile(boolean value)
  {
    this.useTempFile = value;
  }

  protected boolean shouldWriteTempFile()
  {
    return useTempFile;
  }

  protected void buildMessage() throws SqlException
  {
    OutputStream outputStream = null;
    
    try
    {
       Vector images;

       int indexMax = 0;
       int index = 0;

       if(shouldWriteTempFile())
       {
         tempFile = FileOpener.createTempFile(tempFilePath);

         try
         {
           outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
         }
         catch(IOException e)
         {
           throw new SqlException(306, "Error creating temporary file.");
         }
       }
       else
         outputStream = new ByteArrayOutputStream();

       MimeMultipart mimeData = new MimeMultipart(null, syncRoot);

       images = getImages();

       indexMax = 1 + images.size() + getAttachmentCount() +  externalResources.size();

       if(indexMax == 1 && htmlText.length() == 0)
       {
          // plain text message

          super.setPlainText(plainText.toString());
          setRawContent(getContent());
       }
       else
       {
          mimeData.config("MaxParts=" + indexMax + 3);
          mimeData.getParts().clear();

          for(index = 0; index < indexMax; ++index)
          {
            mimeData.getParts().add(new MimeBodyPart());
          }
          
          if(htmlText.length() > 0)
          {
            MimeMultipart alternativeData = new MimeMultipart(null, syncRoot);

            alternativeData.getParts().add(new MimeBodyPart());
            alternativeData.getParts().add(new MimeBodyPart());

            alternativeData.setMimeOptions(getMimeOptions());
            alternativeData.setContentType("multipart/alternative");


            alternativeData.setPartData(0, encoder.encode(plainText.toString()));
            alternativeData.setPartContentType(0, "text/plain");
            alternativeData.setPartEncoding(0, messageEncoding);

            alternativeData.setPartData(1, encoder.encode(htmlText.toString()));
            alternativeData.setPartEncoding(1, messageEncoding);
            alternativeData.setPartContentType(1, "text/html");

            String charSet = getCharset();

            if(charSet.length() > 0)
            {
              alternativeData.setPartContentTypeParams(0, "charset=\"" + charSet + "\"");
              alternativeData.setPartContentTypeParams(1, "charset=\"" + charSet + "\"");
            }
          

            if(indexMax > 1)
            {
              // alternative data needs to be a nested MIME object.
              
               alternativeData.assemble();
               mimeData.setPartData(0, alternativeData.getEncodedData());
               mimeData.setPartEncoding(0, 4);
               mimeData.setPartHeaders(0, alternativeData.getHeaders());
            }
            else
            {
               // message content is directly alternative data.

               alternativeData.writeTo(outputStream);
               mimeBody  = alternativeData.getHeaders();

               // the body itself only carries a notice.

               super.setPlainText("\r\nThis is a message encoded in MIME format.\r\n\r\n");


                if(shouldWriteTempFile())
                  setMessageFile(tempFile.getAbsolutePath());

            }
             
          }
          else if(indexMax > 1)
          {
             if(getCharset().length() != 0)
               mimeData.setPartContentTypeParams(0, "charset=\"" + getCharset() + "\"");

             mimeData.setPartData(0, plainText == null ?  emptyBody : encoder.encode(plainText.toString()));
             mimeData.setPartContentType(0, "text/plain");
             mimeData.setPartEncoding(0, messageEncoding);
          }
          else
          {
            super.setPlainText(plainText.toString());
          }

          if(indexMax > 1)
          {
             if(outerContentType.length() > 0)
                mimeData.setContentType(outerContentType);
             else
             {
               if(images.size() > 0)
                 mimeData.setContentType("multipart/related");
               else
                 mimeData.setContentType("multipart/mixed");
             }
            
              String fileName;
              byte[] il = null;

              int part = 1;

              
              // first, all images.
       
              for(index = 0; index < images.size(); ++index)
              {
                fileName = resolvePath(getImage(index).getFileName());
                il = getImage(index).getData();

                if(il != null && il.length > 0)
                {
                   mimeData.setPartData(part, ((BlobValue)images.elementAt(index)).getData());
                   mimeData.setPartContentType(part, getImage(index).getType());
                }
                else
                {
                  checkFileExists(fileName);
                  mimeData.setPartFile(part, fileName);
                }

                // linked with the same content ID that the HTML refers to.

                fileName = getImage(index).getContentId();
                mimeData.setPartContentId(part, "<" + fileName + ">");
                mimeData.setPartDisposition(part, "inline");

                ++part;
              }


              for(index = 0; index < getAttachmentCount(); ++index)
              {
                Vector parts = mimeData.getParts();
                DownloadAttachment attachment = (DownloadAttachment)attachments.get(index);

                // we need override filename here.

                if(overrideFilename)
                  attachment.setFileName(attachment.getShortFileName());

                parts.setElementAt(attachment, part);

                ++part;
              }

              // now, external resources. Those are moved from their other locations into MIME files.

              for(index = 0; index < externalResources.size(); ++index)
              {
                String contentId = linkName(index);
                String uniqueCid = linkId(index, contentId);

                fileName = resolvePath(contentId);
                String extension = "";

                checkFileExists(fileName);

                // link the MIME file and content ID in MIME content.

                mimeData.setPartFile(part, fileName);
                mimeData.setPartContentId(part, "<" + uniqueCid + ">");
                mimeData.setPartEncoding(part, 2);

                if(fileName.lastIndexOf(".") >= 0)
                   extension = fileName.substring(fileName.lastIndexOf("."));
                
                if(extension.equals(".css"))
                {
                  mimeData.setPartEncoding(part, 1);
                  mimeData.setPartContentType(part, "text/css");
                }
                else
                {
                  mimeData.setPartEncoding(part, 2);
                  mimeData.setPartContentType(part, linkType(index));

                }
                
                ++part;
              }
 
              /*
               * write the MIME data to the output stream.
               */
            
              mimeData.writeTo(outputStream);
              mimeBody = mimeData.getHeaders();

              // message itself is only plain text.

              super.setPlainText("\r\nThis is a message encoded in MIME format.\r\n\r\n");

              if(shouldWriteTempFile())
                setMessageFile(tempFile.getAbsolutePath());

          }

       }
       
       
       if(!shouldWriteTempFile())
       {
         super.setPlainText(super.getPlainText() + TextCodec.bytesToString(((ByteArrayOutputStream)outputStream).toByteArray()));
       }

       built = true;
     }
     finally
     {
       if(outputStream != null)
       {
         try
         {
           outputStream.close();
         }
         catch(IOException e) {}
       }
     }
  }

  private static final int ACTION_SEND = 1;

  private void runAction(int mode) throws SqlException
  {
    switch(mode)
    {
      case ACTION_NONE:
       cancelAction();
       break;

      case ACTION_SEND:
         synchronized(syncRoot)
       {
        if(action != ACTION_NONE)
          throw new SqlException(166, "Busy performing current action.");

         beginAction();

        action = mode;
         }

        try
        {
           if(!built)
             buildMessage();

                 super.transmit(3);
        }
        finally
        {
          built = false;
          if(tempFile != null)
          {
              try
              {
                tempFile.delete();
              }
              catch(Exception e)
              {
                reportError(new SqlException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
              }

              tempFile = null;
          }

            synchronized(syncRoot)
            {
             action = ACTION_NONE;
             endAction();

             notifyIdle();
             }
        }
       
       break;
     }
  }

  /**
   * Clears all properties related to the current message.
   */
  @Override
  protected void clearAll()
  {
    // clear attachments.
    
    if(attachments != null)
      attachments.clear();
    
    super.clearAll();
    mimeBody = "";
  }

  @Override
  protected String handleProperty(AttributeParser property) throws SqlException
  {
   
    if(property.matchesName("CurrentDirectory"))
    {
      if(property.isValueless())
        return getCurrentDirectory();
      else
        setCurrentDirectory(property.getValue());
    }
    else if(property.matchesName("TempFilePath"))
    {
         if(property.isValueless())
           return getTempFilePath();
         else
           setTempFilePath(property.getValue());
    }
    else if(property.matchesName("OuterMimeContentType"))
    {
         if(property.isValueless())
           return getOuterContentType();
         else
           setOuterContentType(property.getValue());
    }
    else if(property.matchesName("OverrideFilename"))
    {
      if(property.isValueless())
        return "" + isOverrideFilename();
      else
        setOverrideFilename(property.getBooleanValue());
    }
    else if(property.matchesName("AttachmentType"))
    {
      int index = property.getIntValue();

      if(property.isValueless())
        return ((DownloadAttachment)attachments.get(index)).getContentType();
      else
        ((DownloadAttachment)attachments.get(index)).setContentType(property.getValue());
    }
    else if(property.matchesName("MessageTextEncoding"))
    {
      if(property.isValueless())
        return "" + messageEncoding;
      else
        messageEncoding = property.getIntegerValue();
    }
    else if(property.matchesName("HTMLComments"))
    {
      return htmlParser.handleProperty(property);
    }
    else if(property.matchesName("UseTempFile"))
    {
       if(property.isValueless())
        return "" + isUseTempFile();
       else
        setUseTempFile(property.getBooleanValue());
    }
    else if(property.matchesName("AttachmentEncoding"))
    {
      int index = property.getIntValue();

      if(property.isValueless())
        return "" + ((DownloadAttachment)attachments.get(index)).getEncoding();
      else
        ((DownloadAttachment)attachments.get(index)).setEncoding(property.getIntegerValue());
    }
    else if(property.matchesName("ConvertImgData2CID"))
    {
      if(property.isValueless())
        return "" + convertImgToCid;
      else
       convertImgToCid = property.getBooleanValue();
    }
    else if(property.matchesName("RemoveStyleContent"))
    {
      if(property.isValueless())
        return "" + removeStyleContent;
      else
        removeStyleContent = property.getBooleanValue();
    }
    else
      return super.handleProperty(property);

    return "";
  }
  
  // ==================================================================================

 /**
   * Sets an input stream that contains the HTML content. It is parsed and the plain text
   * representation is created from it.
   */
  public void setInputStream(InputStream value)
  {
    inputStream = value;
    loadContent();
  }

  // check that a file exists.

  private void checkFileExists(String contents) throws SqlException
  {
    File file = new File(contents);

    if(!file.exists())
      throw new SqlException(303, "File '" + contents + "' does not exist.");
  }

  /**
   * Returns a vector of all attachments related to the message.
   */
  public Vector getAttachments()
  {
     return attachments;
  }

  /**
   * Returns an attachment in a message.
   */
  public DownloadAttachment getAttachment(int index) throws SqlException
  {
    ensureAttachment(index);
    return (DownloadAttachment)attachments.elementAt(index);
  }

  void ensureAttachment(int index) throws SqlException
  {
    // create attachment instances on demand.

    if(index < 0 || index >= attachments.size())
      throw new SqlException(202, "Invalid AttachmentIndex.");

    if(attachments.elementAt(index) == null)
      attachments.setElementAt(new DownloadAttachment(), index);
  }

  /**
   * Returns the amount of file attachments related to the mail message.
   */
  public int getAttachmentCount()
  {
    return attachments.size();
  }

  private void resizeAttachments(int value) throws SqlException
  {
    // Resizes the file attachment array.

    if(value < 0)
      return;

    attachments.setSize(value);
  }

  /**
   * Whether attachment file names are overridden when the message is built.
   */
  public boolean isOverrideFilename()
  {
    return overrideFilename;
  }

  public void setOverrideFilename(boolean value)
  {
    overrideFilename = value;
  }
  
  /**
   * Append new attachment file name to the file attachment array.
   */

  public void addAttachment(String path) throws SqlException
  {
      resizeAttachments(getAttachmentCount() + 1);
      getAttachment(getAttachmentCount() - 1).setFilePath(path);
  }

  private void clearParts() throws SqlException
  {
    images.clear();
    externalResources.clear();
  }
  
  private void loadContent() throws SqlException
  {
    clearParts();

    plainText.setLength(0);
    htmlText.setLength(0);

    inPre = false;
    inStyle = false;
    baseUrl = "";

    htmlParser.resetParse();
    htmlParser.setRuntimeOptions(getRuntimeOptions());
   
    Reader reader;

    int count = 0;
    char[] buff = new char[4096];

    try
    {

      if(sourceText.length() > 0 || inputStream != null)
      {
         if(sourceText.length() > 0)
         {
           reader = new StringReader(sourceText);
         }
         else
          reader = CoreUtils.openReader(inputStream, getCharset());

         while(true)
         {
           count = reader.read(buff, 0, buff.length);
           if(count <= 0)
             break;
           
           if(sendToParser)
             htmlParser.appendChars(buff, 0, count);
           else
           {
              htmlText.append(buff, 0, count);
           }
         }

      }

       if(sourceFilePath.length() > 0)
       {
          FileInputStream fileStream = null;

          try
          {
             fileStream = new FileInputStream(sourceFilePath);
             InputStream bufferedFileStream = new BufferedInputStream(fileStream);

             reader = CoreUtils.openReader(bufferedFileStream, getCharset());

            while(true)
             {
               count = reader.read(buff, 0, buff.length);
               if(count <= 0)
                 break;
               
               if(sendToParser)
                htmlParser.appendChars(buff, 0, count);
               else
                  htmlText.append(buff, 0, count);

             }
           }
           finally
          {
            try
            {
              if(fileStream != null)
                  fileStream.close();
            }
            catch(Exception e) {}
          }
         }

      }
    catch(IOException e)
    {
      throw new SqlException(305, "Cannot read file.");
    }

    htmlParser.finishParse(false);
  }
  
  public BlobValue getImage(int index) throws SqlException
  {
    ensureImage(index);
    return (BlobValue)images.elementAt(index);
  }

  void ensureImage(int index) throws SqlException
  {
    // create image instances on demand.

    if(index < 0 || index >= images.size())
      throw new SqlException(202, "Inavlid ImageIndex.");

    if(images.elementAt(index) == null)
      images.setElementAt(new BlobValue(), index);
  }

  /**
   * Returns the image descriptions.
   */
  public Vector getImages()
  {
    return images;
  }
  
  /**
   * Returns the message as original HTML code (reconstructed).
   */
  public String getHtml()
  {
      return htmlText.toString();
  }

  /**
   * Sets source HTML to be loaded and parsed.
   */
  public void setSourceText(String value) throws SqlException
  {
    sourceText = value;
    loadContent();
  }

  public String getCurrentDirectory()
  {
    return currentDirectory;
  }

  public void setCurrentDirectory(String value)
  {
    if(value.equals(""))
      value = ".";

     currentDirectory = value;
  }
  
  private String resolvePath(String value)
  {
    // resolves relative paths against the current directory.

    String path = value.trim();
    String pathLower = path.toLowerCase();
    String tempPath;
    
    File[] roots = FileOpener.getRoots();
    
    // If it already starts with a file system root.
    
    for(int i = 0; i < roots.length; ++i)
    {
      if(pathLower.startsWith(roots[i].getAbsolutePath().toLowerCase()))
      {
        return path;
      }
    }

      
    // Relative path (the current directory is added first)
    
    tempPath = (new File(currentDirectory, path)).getAbsolutePath();
    return tempPath;
  }
  
  /**
   * Input HTML file to be parsed as file path. If it can't be read, an exception is raised.
   */
  public String getSourceFilePath()
  {
    return sourceFilePath;
  }

  public void setSourceFilePath(String value) throws SqlException
  {
    sourceFilePath = TextCodec.nullToEmpty(value);
    loadContent();

    if(value.length() > 0)
      setCurrentDirectory(value.substring(0, value.lastIndexOf(File.separator) + 1));
  }

  private String encodeId(String id)
  {
    /*
     * Encoding URLs into CIDs. We need unique CIDs for each object in MIME content (and a way to refer to them
     * from HTML data).
     */

    StringBuffer buffer = new StringBuffer();
    char ch;

    for(int i = 0; i < id.length(); ++i)
    {
      ch = id.charAt(i);

      if(Character.isLetterOrDigit(ch))
        buffer.append(ch);
      else
        buffer.append((int)ch);
    }

    return buffer.toString();
  }

  private int findIndex(String name, Vector vector)
  {
    for(int i = 0; i < vector.size(); ++i)
    {
      if(((NamedRecord)vector.elementAt(i)).getName().equals(name))
        return i;
    }

    return -1;
  }

  private String registerResource(int index, Vector vector, String resource)
  {
    // Registers a resource (image/link) referenced from the HTML and returns its content ID.

    String filePart = TextCodec.encodeStringWithMode(3, resource);
    String extension;


    /*
     * First seek for the Resource index. If it doesn't exist, create the Resource.
     */

    if(index == -1 || index >= vector.size())
       index = findIndex(filePart, vector);

    if(index == -1)
    {
      if(filePart.lastIndexOf(".") >= 0)
         extension = filePart.substring(filePart.lastIndexOf("."));
      else
         extension = "";

       if(extension.equalsIgnoreCase(".GIF"))
         vector.add(new BlobValue(filePart, encodeId(filePart), "image/gif"));
       else if(extension.equalsIgnoreCase(".JPG") || extension.equalsIgnoreCase(".JPEG"))
        vector.add(new BlobValue(filePart, encodeId(filePart), "image/jpeg"));
       else if(extension.equalsIgnoreCase(".PNG"))
         vector.add(new BlobValue(filePart, encodeId(filePart), "image/png"));
       else if(extension.equalsIgnoreCase(".BMP"))
         vector.add(new BlobValue(filePart, encodeId(filePart), "image/bmp"));
       else
        vector.add(new BlobValue(filePart, encodeId(filePart), "application/binary"));

      // since the new is always the largest element.

      index = vector.size() - 1;
    }

    // generate ID for it

    resource = ((BlobValue)vector.elementAt(index)).getContentId();

    if(resource == null)
    {
      resource = encodeId(filePart);
      ((BlobValue)vector.elementAt(index)).setContentId(resource);
    }
    
    return resource;
  }

  private String convertDataUri(String src)
  {
    if (!src.startsWith("data:"))
    {
      return "";
    }

    String temp = src.substring("data:".length());
    int colon = temp.indexOf(";");
    if (colon < 0)
    {
      return "";
    }

    String mime = temp.substring(0, colon);
    String temp2 = temp.substring(colon + 1).trim();
    colon = temp2.indexOf(",");
    if (colon < 0)
    {
      return "";
    }

    String encoding = temp2.substring(0, colon).trim();
    String contents = temp2.substring(colon + 1).trim();

    if (!encoding.equalsIgnoreCase("base64"))
    {
      return "";
    }

    byte[] binary = TextCodec.decodeBase64Latin1(contents);
    String name = "data-" + encodeId(mime) + "-sha1-" + TextCodec.bytesToBase8Text(Hasher2.hashSha1(binary));

    int index = findIndex(name, images);

    if (index >= 0)
    {
      return ((BlobValue)images.get(index)).getContentId();
    }

    images.add(new BlobValue(binary, name, mime));
    return name;
  }

  private String imageId(int index, String resource)
  {
    return registerResource(index, images, resource);
  }

  private String linkId(int index, String resource)
  {
    return registerResource(index, externalResources, resource);
  }

  // returns name of linked resource (hit with Index)

  private String linkName(int index)
  {
    return ((NamedRecord)externalResources.elementAt(index)).getName();
  }

  // returns type of linked resource (hit with Index)

  private String linkType(int index)
  {
    return ((NamedRecord)externalResources.elementAt(index)).getDescription();
  }

  /**
   * The plain text for the message body.
   */

  @Override
  public String getPlainText()
  {
    return plainText.toString();
  }

  @Override
  public void setPlainText(String value)
  {
    plainText.setLength(0);

    if(value != null)
      plainText.append(value);
  }

  /**
   * Determines whether the input is passed to the HTML parser rather than copied to the HTML text as is.
   */
  public boolean isSendToParser()
  {
      return sendToParser;
  }

  public void setSendToParser(boolean value)
  {
      sendToParser = value;
  }
  
  private static String joinPath(String mainPath, String pathPart)
  {
    if(TextCodec.isNullOrEmpty(mainPath))
      return pathPart;

    if(TextCodec.isNullOrEmpty(pathPart))
      return mainPath;

    // absolute path with a drive letter
    
    if(pathPart.length() > 1 && pathPart.charAt(1) == ':')
      return pathPart;
    
    if(pathPart.startsWith("/") || pathPart.startsWith("\\"))
    {
      int index;

      index = mainPath.indexOf("/");

      if(index < 0)
        index = mainPath.indexOf("\\");

      if(index >= 0)
         mainPath = mainPath.substring(0, index + 1);

      pathPart = pathPart.substring(1);
    }

    if(!mainPath.endsWith("/") && !mainPath.endsWith("\\"))
      mainPath += "/";

   return mainPath + pathPart;
  }

  // callbacks from HTML parser.

  @Override
  public void onEvent(String path, int nameLength, String name, String val)
  {
    if(listener != null)
      listener.logEvent(path, nameLength, name);
  }

  @Override
  public void onError(int index, String message)
  {
    if(listener != null)
      listener.logWarning(index, message);
  }

  @Override
  public void onStatus(int v)
  {
    if(listener != null)
      listener.logCode(v);
  }


  @Override
  public void onData(int index, long value, byte[] data)
  {
    receivedData = data;
    
    if(listener != null)
      listener.logMetric(index, value, transfers[index].progress(value));
  }

  @Override
  public void onStep(int v)
  {
    if(listener != null)
      listener.logLevel(v);
  }

  @Override
  public void setKeyName(int i, String v)
  {
    if(listener != null)
      listener.logMessage(i, v);
  }

  @Override
  public void dropObject(String text) 
  {
    char ch;

    char lastChar;
    int i;

    boolean space = false;

    if(plainText.length() > 0)
    {
      lastChar = TextCodec.charAtBuffer(plainText, plainText.length() - 1);
  
      if(lastChar == ' ' || lastChar == '\n')
        space = true;
    }

    if(removeStyleContent && inStyle)
      return;
    
    String data = text;
    
    // character data. Here we both need to retrieve the correct plain text contents and write htmL content.

    for(i = 0; i < data.length(); ++i)
    {
      ch = data.charAt(i);

      switch(ch)
      {
        case '\u0001':
          plainText.append('<');
          space = false;
          htmlText.append("&lt;");
          break;

        case '\u0002':
          plainText.append('>');
          space = false;
          htmlText.append("&gt;");
          break;

        case '\u0003':
          plainText.append('&');
          space = false;
          htmlText.append("&amp;");
          break;

        case '\u0004':
          // non-breaking space becomes an ordinary space in plain text
           plainText.append(' ');
           space = true;
           htmlText.append("&nbsp;");
          break;

        case '\u0005':
          plainText.append('"');
          space = false;
          htmlText.append("&quot;");
          break;

        case '\t':
        case '\n':
        case '\r':
        case ' ':

          htmlText.append(ch);
          
          // whitespace here.
          
          if(inPre)
            plainText.append(ch);
          else if(!space)
          {
            plainText.append(' ');
          }
          else
            break;
            
          space = true;
          break;

        default:
          if(ch == '.')
          {
            if(lastChar(plainText) == '\n' || plainText.length() == 0)
              plainText.append(ch);
            
            if(lastChar(htmlText) == '\n' || htmlText.length() == 0)
              htmlText.append(ch);
          }

          plainText.append(ch);
          space = false;
          htmlText.append(ch);
          break;
      }
    }
  }

  private static char lastChar(StringBuffer text)
  {
      return text.length() == 0 ? (char)255 : TextCodec.charAtBuffer(text, text.length() - 1);
  }

  @Override
  public void setDefault(String value, String ddlLevel) {}

  @Override
  public void renameObject(String tag) {}

  @Override
  public void setSchema(String value)
  {
    char lastChar;

    if(plainText.length() > 0)
    {
      lastChar = TextCodec.charAtBuffer(plainText, plainText.length() -1);

      if(lastChar != ' ' && lastChar != '\n')
        plainText.append(' ');
    }

    htmlText.append(value);
  }

  @Override
  public void addIndex(String entityName, String[] result)
  {
    /*
     * Maps entity names to internal placeholder characters. We use our internally defined ones to avoid mess with Unicode/character set issues.
     */

    if(entityName.equalsIgnoreCase("lt"))
      result[0] = "\u0001";
    else if(entityName.equalsIgnoreCase("gt"))
      result[0] = "\u0002";
    else if(entityName.equalsIgnoreCase("amp"))
      result[0] = "\u0003";
    else if(entityName.equalsIgnoreCase("nbsp"))
      result[0] = "\u0004";
    else if(entityName.equalsIgnoreCase("quot"))
      result[0] = "\u0005";
    else
       return;
  }
  
  @Override
  public void alterColumn(String localName, String name, String tagName, boolean flag)
  {
    boolean isImg = false;
    boolean isLink = false;
    boolean isBody = false;
    boolean isBase = false;


    // Append HTML code.
      
     htmlText.append("<" + tagName);
     
     isImg = tagName.equalsIgnoreCase("IMG");
     isLink = tagName.equalsIgnoreCase("LINK");
     isBody = tagName.equalsIgnoreCase("BODY");
     isBase = tagName.equalsIgnoreCase("BASE");

     if(tagName.equalsIgnoreCase("PRE"))
       inPre = true;
     
     if(tagName.equalsIgnoreCase("Style"))
       inStyle = true;
     
     for(int attrIndex = 0; attrIndex < htmlParser.attributes.size(); ++attrIndex)
     {
         QualifiedAttribute attr = (QualifiedAttribute)htmlParser.attributes.elementAt(attrIndex);

         name = attr.getLocalName();
         String value = attr.getValue();
         
         if(value.toLowerCase().startsWith("file:///"))
           value = value.substring("file:///".length());

         htmlText.append(" " + name);

         // Allow empty value here, but don't append = then.

         if(value.length() > 0)
         {
            boolean quoted = value.indexOf("\"") > 0;
            boolean isLinked = false;
          
            // Also quoted text itself cannot contain "

            if(value.indexOf("://") >= 0)
              isLinked = true;
            
            if(!isLinked && !TextCodec.isNullOrEmpty(baseUrl) && !value.startsWith("data:"))
            {
              isLinked = (baseUrl.indexOf("://") >= 0);
            }
            
            htmlText.append("=" + (quoted ? '\'' : '"'));
            
            // image source.
            
            if(isImg && !isLinked && name.equalsIgnoreCase("SRC"))
            {
                if (value.startsWith("data:"))
                {
                  if (convertImgToCid)
                  {
                    String cid = convertDataUri(value);
                    if (TextCodec.isNullOrEmpty(cid))
                    {
                      setKeyName(0, "Failed to convert IMG data to CID: " + value);
                    }
                    else
                    {
                      htmlText.append("cid:" + cid);
                    }
                  }
                  else
                  {
                    htmlText.append(value);
                  }
                }
                else
                {
                  htmlText.append("cid:" + imageId(-1, joinPath(baseUrl, value)));
                }
            }
            else if(isLink && !isLinked && name.equalsIgnoreCase("HREF") && value.charAt(0) != '/')
            {
              htmlText.append("cid:" + linkId(-1, joinPath(baseUrl, value)));
            }
            else if(isBody && !isLinked && name.equalsIgnoreCase("BACKGROUND"))
            {
                if(isImageFile(value))
                  htmlText.append("cid:" + imageId(-1, joinPath(baseUrl, value)));
                else
                  htmlText.append("cid:" + linkId(-1, joinPath(baseUrl, value)));
            }
            else if(isBase && name.equalsIgnoreCase("HREF"))
            {
                 baseUrl = value;
                 htmlText.append(value);
            }
           else
            {
              char[] valueData = value.toCharArray();

              for(int pos = 0; pos < valueData.length; ++pos)
              {
                switch(valueData[pos])
                {
                  case '\u0001':
                    htmlText.append("&lt;");
                    break;

                  case '\u0002':
                    htmlText.append("&gt;");
                    break;

                  case '\u0003':
                    htmlText.append("&amp;");
                    break;

                  case '\u0004':
                      htmlText.append("&nbsp;");
                    break;

                  case '\u0005':
                    htmlText.append("&quot;");
                    break;
                    
                  default:
                    htmlText.append(valueData[pos]);
                    break;
                }
              }
            }

            htmlText.append((quoted ? '\'' : '"'));
         }
      }
      
     htmlText.append(">");
       
     /*
      * Rules for getting plain text.
      *
      */
       
     // line breaks for block-level tags.
       
     if(tagName.equalsIgnoreCase("P"))
     {
       plainText.append("\r\n\r\n");
     }
     else if(tagName.equalsIgnoreCase("BR") ||
              tagName.equalsIgnoreCase("LI") ||
              tagName.equalsIgnoreCase("DT") ||
              tagName.equalsIgnoreCase("DD") ||
              tagName.equalsIgnoreCase("UL") ||
              tagName.equalsIgnoreCase("H1") ||
              tagName.equalsIgnoreCase("H2") ||
              tagName.equalsIgnoreCase("H3") ||
              tagName.equalsIgnoreCase("H4") ||
              tagName.equalsIgnoreCase("H5") ||
              tagName.equalsIgnoreCase("H6") ||
              tagName.equalsIgnoreCase("H7") ||
              tagName.equalsIgnoreCase("H8") ||
              tagName.equalsIgnoreCase("H9") ||
              tagName.equalsIgnoreCase("DIV") ||
              tagName.equalsIgnoreCase("OL") ||
              tagName.equalsIgnoreCase("TR"))
     {
       plainText.append("\r\n");
     }

     if(tagName.equalsIgnoreCase("TD") ||
        tagName.equalsIgnoreCase("TH") ||
        tagName.equalsIgnoreCase("LI") ||
        tagName.equalsIgnoreCase("DT") ||
        tagName.equalsIgnoreCase("DD"))
     {
         plainText.append("  ");
     }

  }

  @Override
  public void addColumn(String localName, String name, String tagName,boolean flag)
  {
    if(tagName.equalsIgnoreCase("PRE"))
      inPre = false;

    if(tagName.equalsIgnoreCase("Style"))
      inStyle = false;

    if(!flag)
      htmlText.append("</" + tagName + ">");
  }

  @Override
  public void setCharset(String v)
  {
    htmlText.append("<?" + v + ">");
  }

  @Override
  public void createObject(String v) {

      htmlText.append("<!--" + v + "-->");

  }

   @Override
   public void setOption(String tag, String s) 
   {
     if(tag.toLowerCase().startsWith("if") || tag.equalsIgnoreCase("endif"))
       htmlText.append("<![" + tag + "]>");
    else
      htmlText.append("<![ " + tag + " [" + s + "]]>");
  }

  @Override
  public void setComment(String s)
  {
    htmlText.append("<!" + s + ">");
  }

  private boolean isImageFile(String file)
  {
      file = file.toLowerCase().trim();

      if(file.endsWith(".jpg") || file.endsWith(".bmp") || file.endsWith(".png") || file.endsWith(".gif") || file.endsWith(".jpeg"))
        return true;

      return false;
  }
}
