/*
 * Adapts an XmlWriter3, held in settings, to a plain property-and-call surface: nearly every
 * method forwards to that writer and rethrows any ApiException as a ConnectionClosedException,
 * which must be unchecked because no method here declares it. The class also implements
 * ParameterBinder by relaying each bind callback to an optional MarkupEventListener and doing
 * nothing while none is set. The constructor creates the writer and resets it to known defaults,
 * and every later call reads or changes that one shared writer. The indexed accessors reach
 * straight into the writer's namespace, attribute, warning and pending-item lists.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

public class SessionConfig2 implements ParameterBinder
{
  /**
   * Created once in the constructor and never reassigned in this class, so every getter, setter
   * and write call works on the same writer state.
   */
  private XmlWriter3 settings = null;
  /**
   * Target of the ParameterBinder callbacks; null is allowed and turns every bind method into a
   * no-op. It can be swapped at any time through setListener.
   */
  private MarkupEventListener listener = null;

  /**
   * No listener, and the writer gets this object in both of its constructor positions.
   */
  public SessionConfig2()
  {
    this(null);
  }

  /**
   * Delegates with a null source, so this object again serves as both owner and source for the
   * writer.
   */
  public SessionConfig2(MarkupEventListener sink)
  {
    this(sink, null);
  }
  /**
   * source may be null; the conditional below then passes this object instead, so the writer never
   * receives a null source from here.
   */
  public SessionConfig2(MarkupEventListener sink, Object source)
  {
    // store the sink they want
    listener = sink;
    // The writer's initializing flag stays raised while the resets run. Once they finish, the
    // writer is inactive, buffering and indenting are on, overwrite is off, and every string
    // setting is empty.
    try
    {
      // create the writer; without an owner, this object is used
      settings = new XmlWriter3(this, source == null ? this : source);
      settings.initializing = true;
      settings.setActive(false);
      settings.setBuffering(true);
      // reset the settings
      settings.setContent("");
      settings.setFilePath("");
      settings.setBufferText("");
      settings.setOutputPath("");
      settings.setOverwrite(false);
      settings.setIndenting(true);
      settings.setRootName("");
      settings.setStandalone("");
      settings.setVersion("");
      settings.setDoctypeName("");
      settings.setEncoding("");
    }
    catch (ApiException ex)
    {
      // don't throw anything
    }
    // Placed after the catch so the flag is lowered even when one of the resets threw; such a
    // failure is swallowed and the remaining resets are skipped.
    settings.initializing = false;
  }

  /**
   * Set a listener for stream events.
   *
   * @param sink            the listener, or null
   */
  public void setListener(MarkupEventListener sink)
  {
    // Takes effect from the next bind call; passing null silences all callbacks.
    listener = sink;
  }

  /** Get the buffering flag of the stream.
   *
   * @return    the flag
   */
  public boolean isFlagSet()
  {
    // The flag is the writer's buffering setting, the same one the constructor turns on.
    return settings.isBuffering();
  }
  /** Set or clear the buffering flag of the stream.
   *
   * @param flag  whether to set or clear
   * @throws ConnectionClosedException  if the flag cannot be changed
   */
  public void setFlag(boolean flag)
  {
    // If the writer refuses the change, the ApiException surfaces to the caller as a
    // ConnectionClosedException built from it. Every forwarding setter and call below uses the
    // same conversion.
    try
    {
      settings.setBuffering(flag);
    }
    // couldn't set the config flag
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getContent()
  {
    return settings.getContent();
  }
  /**
   * Sets the writer's content.
   */
  public void setContent(String content)
  {
    try
    {
      // The constructor sets this to the empty string, so getContent reads that value until the
      // first call here.
      settings.setContent(content);
    }
    // couldn't set the content
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getFilePath()
  {
    return settings.getFilePath();
  }
  /**
   * Sets the writer's file path.
   */
  public void setFilePath(String f)
  {
    try
    {
      // The file path is separate from the output path set through setOutputPath; each goes to its
      // own writer setter.
      settings.setFilePath(f);
    }
    // couldn't set the file path
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * pos goes straight to the writer's list with no range check here, so an out-of-range index
   * fails inside the list itself. The same holds for every indexed namespace, attribute, endpoint
   * and text-value method below.
   */
  public void removeNamespaceAt(int pos)
  {
    settings.getNamespaces().removeElementAt(pos);
  }
  public void clearNamespaces()
  {
    settings.getNamespaces().clear();
  }
  /**
   * Appends a namespace from XmlNamespace's no-argument constructor. Fill it in with
   * setNamespacePrefix and setNamespaceUri at index namespaceCount() - 1.
   */
  public void addNamespace()
  {
    settings.getNamespaces().add(new XmlNamespace());
  }
  public void addNamespace(String prefix, String namespace)
  {
    // Example: on an empty list, addNamespace("p", "u") makes namespaceCount() return 1 and puts
    // the new entry at index 0.
    settings.getNamespaces().add(new XmlNamespace(prefix, namespace));
  }
  public int namespaceCount()
  {
    return(settings.getNamespaces().size());
  }
  public String getNamespacePrefix(int pos)
  {
    // List elements come back as plain objects and are cast back to XmlNamespace; the add methods
    // here only insert that type.
    return((XmlNamespace)settings.getNamespaces().elementAt(pos)).getPrefix();
  }
  public void setNamespacePrefix(int pos, String prefix)
  {
    // The namespace object itself may reject the prefix, and its ApiException is converted like
    // the writer's.
    try
    {
      ((XmlNamespace)settings.getNamespaces().elementAt(pos)).setPrefix(prefix);
    }
    // couldn't set prefix on namespace object
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  public String getNamespaceUri(int pos)
  {
    return((XmlNamespace)settings.getNamespaces().elementAt(pos)).getUri();
  }
  public void setNamespaceUri(int pos, String uri)
  {
    // The change is made on the stored namespace object in place, so later getNamespaceUri calls
    // at the same pos see it.
    try
    {
      ((XmlNamespace)settings.getNamespaces().elementAt(pos)).setUri(uri);
    }
    // couldn't set uri on namespace object
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getEncodedOutput()
  {
    return settings.getEncodedOutput();
  }

  /**
   * Set the text of the string buffer.
   *
   * @param newText   the new text for the buffer
   */
  public void setBufferText(String newText)
  {
    try
    {
      // The constructor resets this text to empty before any caller can change it.
      settings.setBufferText(newText);
    }
    // can't set buffer
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The path of the output file.
   *
   * @return    the current path
   */
  public String getOutputPath()
  {
    return settings.getOutputPath();
  }
  /**
   * Set the path of the output file.
   * @param path          the path
   */
  public void setOutputPath(String path)
  {
    try
    {
      // Stored on the writer only; this class neither opens nor checks the path.
      settings.setOutputPath(path);
    }
    // couldn't set file name
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Determine whether output files overwrite existing files.
   *
   * @return            overwrite files or not
   */
  public boolean isOverwrite()
  {
    return settings.isOverwrite();
  }
  /**
   * Set whether output files overwrite existing files.
   * @param state   whether to overwrite save files or not
   */
  public void setOverwrite(boolean state)
  {
    try
    {
      // The constructor starts this at false, so overwriting must be turned on explicitly.
      settings.setOverwrite(state);
    }
    // couldn't set overwrite flag
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  /** Determine whether this stream is set for document indenting or not.
   *
   * @return      whether indenting is set or not
   */
  public boolean isIndenting()
  {
    return settings.isIndenting();
  }

  /** Set this stream for indenting output.
   *
   * @param state         whether to use indenting or not
   */
  public void setIndenting(boolean state)
  {
    try
    {
      // The constructor starts this at true.
      settings.setIndenting(state);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void removeAttribute(int pos)
  {
    // Attributes are the writer's list of QualifiedAttribute objects, read by position.
    settings.getAttributes().removeElementAt(pos);
  }
  public void clearAttributes()
  {
    settings.getAttributes().clear();
  }
  public void addAttribute()
  {
    // This class offers no setters for attribute fields, so an entry added here keeps whatever
    // values the QualifiedAttribute constructor or the writer give it.
    settings.getAttributes().add(new QualifiedAttribute());
  }
  public int attributeCount()
  {
    return(settings.getAttributes().size());
  }
  public String getAttributeLocalName(int pos)
  {
    return((QualifiedAttribute)settings.getAttributes().elementAt(pos)).getLocalName();
  }
  public String getAttributeNamespaceUri(int pos)
  {
    return((QualifiedAttribute)settings.getAttributes().elementAt(pos)).getNamespaceUri();
  }
  public String getAttributePrefix(int pos)
  {
    return((QualifiedAttribute)settings.getAttributes().elementAt(pos)).getPrefix();
  }
  public String getAttributeValue(int pos)
  {
    return((QualifiedAttribute)settings.getAttributes().elementAt(pos)).getValue();
  }

  public void removeEndpoint(int pos)
  {
    // The endpoint methods all work on the writer's warnings list, whose elements are XmlElement
    // objects added by addEndpoint.
    settings.getWarnings().removeElementAt(pos);
  }
  public void clearEndpoints()
  {
    settings.getWarnings().clear();
  }
  public void addEndpoint()
  {
    // Appends an XmlElement from the no-argument constructor; this class has no setters for its
    // fields.
    settings.getWarnings().add(new XmlElement());
  }
  public int endpointCount()
  {
    return(settings.getWarnings().size());
  }
  public String getEndpointPrefix(int pos)
  {
    return((XmlElement)settings.getWarnings().elementAt(pos)).getPrefix();
  }
  public String getEndpointUri(int pos)
  {
    return((XmlElement)settings.getWarnings().elementAt(pos)).getUri();
  }
  public String getEndpointLocalName(int pos)
  {
    return((XmlElement)settings.getWarnings().elementAt(pos)).getLocalName();
  }
  public String getEndpointText(int pos)
  {
    return((XmlElement)settings.getWarnings().elementAt(pos)).getText();
  }

  public void removeTextValue(int pos)
  {
    // Text values live in the writer's pending-items list as TextValue objects.
    settings.getPendingItems().removeElementAt(pos);
  }
  public void clearTextValues()
  {
    settings.getPendingItems().clear();
  }
  public void addTextValue()
  {
    settings.getPendingItems().add(new TextValue());
  }
  public void addTextValue(String value)
  {
    // Example: on an empty list, addTextValue("a") makes textValueCount() return 1 and puts the
    // new entry at index 0.
    settings.getPendingItems().add(new TextValue(value));
  }
  public int textValueCount()
  {
    return(settings.getPendingItems().size());
  }
  public String getTextValue(int pos)
  {
    return((TextValue)settings.getPendingItems().elementAt(pos)).getValue();
  }
  public void setTextValue(int pos, String value)
  {
    try
    {
      ((TextValue)settings.getPendingItems().elementAt(pos)).setValue(value);
    }
    // couldn't set value on text field object
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getRootName()
  {
    return settings.getRootName();
  }
  public void setRootName(String name)
  {
    try
    {
      settings.setRootName(name);
    }
    // can't change root on stream
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  /** Clear the declaration on the writer.
   *
   */
  public void clearDocType()
  {
    try
    {
      // Stores null as the declaration. The DocType accessors below call methods on whatever
      // getDocType() returns without a null check, so they depend on setEmptyDocType or setDocType
      // having installed an object.
      settings.setDocType(null);
    }
    // can't set declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  /** Set a blank declaration on the writer.
   *
   */
  public void setEmptyDocType()
  {
    try
    {
      // Installs a declaration from the no-argument constructor, whose fields the DocType setters
      // below can then fill in.
      settings.setDocType(new XmlDeclaration());
    }
    // can't set declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  /** Set a declaration built from the given values on the writer.
   *
   */
  public void setDocType(String name, String publicId, boolean systemId)
  {
    try
    {
      // Each call builds a new declaration object, replacing the earlier one together with any
      // encoding, version or standalone value set on it.
      settings.setDocType(new XmlDeclaration(name, publicId, systemId));
    }
    // can't set declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  public String getDocTypeEncoding()
  {
    // Reads the declaration's encoding, not the writer-level encoding returned by getEncoding.
    return settings.getDocType().getEncoding();
  }
  public void setDocTypeEncoding(String encoding)
  {
    try
    {
      settings.getDocType().setEncoding(encoding);
    }
    // can't change declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public boolean isDocTypeStandalone()
  {
    return settings.getDocType().isStandalone();
  }
  public void setDocTypeStandalone(boolean state)
  {
    try
    {
      // Sets the boolean on the declaration object, separate from the writer's standalone string
      // handled by setStandalone.
      settings.getDocType().setStandalone(state);
    }
    // can't change declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getDocTypeVersion()
  {
    return settings.getDocType().getVersion();
  }
  public void setDocTypeVersion(String version)
  {
    try
    {
      // Changes the declaration's version; setVersion changes the writer-level version instead.
      settings.getDocType().setVersion(version);
    }
    // can't change declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getDoctypeSystemId()
  {
    // Read from the writer directly, not from the declaration object installed by setDocType.
    return settings.getDoctypeSystemId();
  }

  public void setStandalone(String argument)
  {
    try
    {
      // Writer-level standalone setting kept as a string, which the constructor resets to empty.
      settings.setStandalone(argument);
    }
    // can't set argument
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getVersion()
  {
    return settings.getVersion();
  }

  public String getEncoding()
  {
    return settings.getEncoding();
  }
  public void setVersion(String version)
  {
    try
    {
      // Writer-level version string, reset to empty by the constructor.
      settings.setVersion(version);
    }
    // can't change declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getDoctypePublicId()
  {
    return settings.getDoctypePublicId();
  }
  public void setDoctypeName(String param)
  {
    try
    {
      // The writer's doctype name, separate from the name given to the declaration built by
      // setDocType.
      settings.setDoctypeName(param);
    }
    // couldn't set parameter
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getStandalone()
  {
    return settings.getStandalone();
  }

  public String getDoctypeName()
  {
    return settings.getDoctypeName();
  }
  public void setEncoding(String encoding)
  {
    try
    {
      // Writer-level encoding; setDocTypeEncoding changes the declaration's instead.
      settings.setEncoding(encoding);
    }
    // can't change declaration
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String lookupValue(String prefix)
  {
    try
    {
      // Returns the writer's result for the prefix; a lookup the writer rejects with an
      // ApiException reaches the caller as a ConnectionClosedException.
      return settings.lookupValue(prefix);
    }
    // couldn't find namespace
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void endDocument()
  {
    try
    {
      // Forwards to the writer, which keeps all document and output state.
      settings.endDocument();
    }
    // can't write
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void clearAll()
  {
    try
    {
      // Delegated whole to the writer; this class keeps no state of its own to clear.
      settings.clearAll();
    }
    // can't clear
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public String escapeText(String unescaped)
  {
    try
    {
      // Returns the writer's escaped form of the text unchanged.
      return settings.escapeText(unescaped);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public boolean isNamespaceValid(String uri)
  {
    try
    {
      // Returns the writer's answer for the URI; a failed check throws rather than returning
      // false.
      return settings.isNamespaceValid(uri);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setIgnorePrefix(String namespaceUri)
  {
    try
    {
      settings.setIgnorePrefix(namespaceUri);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSchemaLocation(String uri)
  {
    try
    {
      settings.setSchemaLocation(uri);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void readInputFile()
  {
    try
    {
      // Reading is done entirely by the writer, using whatever input it has been given, for
      // example through setInputStream.
      settings.readInputFile();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  public void writeProcessingInstruction(String name, String data, String dataId)
  {
    try
    {
      settings.writeProcessingInstruction(name, data, dataId);
    }
    // can't write
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void writeText(String content)
  {
    try
    {
      // Forwards to the writer's writeCharacters.
      settings.writeCharacters(content);
    }
    // can't write
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void writeCdata(String content)
  {
    try
    {
      // Passes the content as given; any CDATA handling is left to the writer.
      settings.writeCdata(content);
    }
    // can't write
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void writeDocTypeDecl(String name, String publicId, String systemId)
  {
    try
    {
      settings.writeDocTypeDecl(name, publicId, systemId);
    }
    // can't write
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setComment(String comment)
  {
    try
    {
      settings.setComment(comment);
    }
    // can't set comment
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setAttributeSpec(String attribute)
  {
    try
    {
      // Passes the string to the writer's writeRaw call; nothing is stored as a setting.
      settings.writeRaw(attribute);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setDtdFile(String filePath)
  {
    try
    {
      settings.setDtdFile(filePath);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void disableValidation()
  {
    try
    {
      // enableValidation below makes the matching call to turn validation back on.
      settings.disableValidation();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void enableValidation()
  {
    try
    {
      settings.enableValidation();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void resetDefaults()
  {
    try
    {
      // Delegates to the writer's resetDefaults; this is a different path from the resets done in
      // the constructor.
      settings.resetDefaults();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void flushOutput()
  {
    try
    {
      settings.flushOutput();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setCustomPrefix(String prefix)
  {
    try
    {
      settings.setCustomPrefix(prefix);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  public void setInputStream(InputStream stream)
  {
    try
    {
      // The stream is handed over as the same reference; this class neither opens nor closes it.
      settings.setInputStream(stream);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  public void setOutputStream(OutputStream stream)
  {
    try
    {
      // As with the input stream, the reference is passed on and never closed here.
      settings.setOutputStream(stream);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  public void writeElement(String prefix, String content)
  {
    try
    {
      settings.writeElement(prefix, content);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }

  public boolean isValidChar(String s)
  {
    try
    {
      // Returns the writer's result; a failed check throws rather than returning false.
      return settings.isValidChar(s);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }
  /** Flush the writer, if there is one.
  *
  */
 public void flush()
 {
   // Unlike the other forwarding methods, this one checks settings for null first, so it does
   // nothing when no writer exists.
   try
   {
     // write
     if (settings != null)
       settings.flush();
   }
   catch (ApiException ex)
   {
     throw new ConnectionClosedException(ex);
   }
 }

  /**
   * Each ParameterBinder callback passes its arguments unchanged to one listener method and is
   * dropped while no listener is set; this one goes to onComment.
   */
  @Override
  public void bindName(String Text)
  {
    if (listener != null)
    {
      listener.onComment(Text);
    }
  }
  /**
   * Relayed to onProcessingInstruction.
   */
  @Override
  public void bindNull(String target)
  {
    if (listener != null)
    {
      listener.onProcessingInstruction(target);
    }
  }
  /**
   * Relayed to onStartElement with all four arguments in the same order.
   */
  @Override
  public void bindValue(String Text, String attrText, String elementText, boolean isOpen)
  {
    if (listener != null)
    {
      listener.onStartElement(Text, attrText, elementText, isOpen);
    }
  }
  /**
   * Relayed to onEndElement.
   */
  @Override
  public void bindCount(String Text)
  {
    if (listener != null)
    {
      listener.onEndElement(Text);
    }
  }
  /**
   * Relayed to onSpecialToken; level and name pass through untouched.
   */
  @Override
  public void bindIndexed(int level, String name)
  {
    if (listener != null)
    {
      listener.onSpecialToken(level, name);
    }
  }
  /**
   * Relayed to onAttributes; the array is passed as the same reference, so the listener sees any
   * later changes to it.
   */
  @Override
  public void bindList(String declaration, String[] attributes)
  {
    if (listener != null)
    {
      listener.onAttributes(declaration, attributes);
    }
  }
  /**
   * Relayed to onCdata.
   */
  @Override
  public void bindDate(String Text)
  {
    if (listener != null)
    {
      listener.onCdata(Text);
    }
  }
  /**
   * Relayed to onEntity.
   */
  @Override
  public void bindTime(String entity)
  {
    if (listener != null)
    {
      listener.onEntity(entity);
    }
  }
  /**
   * Relayed to onDoctype.
   */
  @Override
  public void bindFlag(String entity)
  {
    if (listener != null)
    {
      listener.onDoctype(entity);
    }
  }
  /**
   * Relayed to onNamespace with prefix and uri in the same order.
   */
  @Override
  public void bindPair(String prefix, String uri)
  {
    if (listener != null)
    {
      listener.onNamespace(prefix, uri);
    }
  }
  /**
   * Relayed to onEmptyElement, the counterpart of bindValue's onStartElement.
   */
  @Override
  public void bindOptional(String Text, String attrText, String elementText, boolean isOpen)
  {
    if (listener != null)
    {
      listener.onEmptyElement(Text, attrText, elementText, isOpen);
    }
  }
  /**
   * Relayed to onAttribute.
   */
  @Override
  public void bindKeyValue(String name, String value)
  {
    if (listener != null)
    {
      listener.onAttribute(name, value);
    }
  }
  public void notifyClosed(String Text)
  {
    if (listener != null)
    {
      listener.onText(Text);
    }
  }
}
