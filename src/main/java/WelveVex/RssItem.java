package WelveVex;

import java.util.Vector;

/**
 * Provides methods to modify the items of an RSS feed.
 */
public class RssItem extends XmlElement3 {
  private String xml = "";
  private String footer = "";
  private boolean permaLink = true;

  /**
   * Creates a new RSS item object.
   */
  public RssItem() {
    this("", "", "");
  }

  /**
   * Creates a new RSS item object.
   *
   * @param title The title of the item.
   * @param description The description of the item.
   *
   */
  public RssItem(String title, String description) {
    this(title, description, "");
  }

  /**
   * Creates a new RSS item object.
   *
   * @param title The title of the item.
   * @param description The description of the item.
   * @param link The URL link to the item.
   *
   */
  public RssItem(String title, String description, String link) {
    super("item", "");
    // A new item starts out modified so getXml serializes it instead of returning the empty cached
    // string.
    modified = true;

    setTitle(title);
    setDescription(description);
    setLink(link);
  }

  /**
   * Creates a new RSS item object.
   *
   * @param reader XmlPathReader..
   * @param node The node containing the RSS Item element.
   * @param wrapInCData Whether or not to wrap the contents in CDATA.
   *
   * @hidden
   */
  RssItem(XmlPathReader reader, XmlElement node, boolean wrapInCData) {
    super(reader, node, wrapInCData);

    // The cached XML re-declares every namespace in scope on the item tag, so the slice still
    // parses when taken out of its feed.
    StringBuffer buffer = new StringBuffer("<item");

    Vector namespaces = node.namespaces;
    for (int i = 0; i < namespaces.size(); i++) {
      XmlNamespace ns = (XmlNamespace)namespaces.elementAt(i);

      // An empty prefix is written as the default namespace declaration.
      if (ns.getPrefix().length() > 0)
        buffer.append(" xmlns:" + ns.getPrefix() + "=\"" + ns.getUri() + "\"");
      else
        buffer.append(" xmlns=\"" + ns.getUri() + "\"");
    }

    // The raw source text of the item body is kept verbatim, so output matches the input until a
    // change sets modified.
    buffer.append(">" + reader.getRawSlice(node.maxCount, node.flags) + "</item>");

    xml = buffer.toString();
  }

  /**
   * The XML representation of the object and children, at any level.
   *
   * @return The XML string containing the object and children.
   */
  public String getXml() throws ApiException {
    // The cached string is rebuilt only after a change; otherwise the text captured at load or by
    // findAttribute is returned.
    if (modified) {
      StringBuffer buffer = new StringBuffer();
      ((XmlElement3)this).appendTo(buffer);
      xml = buffer.toString();
    }

    return xml;
  }

  /**
   * Sets the elements and attributes of this item.
   *
   * @param xml The contents and attributes of the RSS item.
   */
  public void findAttribute(String xml) throws ApiException {
    // All existing children are discarded before the new fragment is loaded.
    reset();

    XmlPathReader parser = new XmlPathReader(this, new Object());
    parser.parseFragment(xml, true);

    XmlElement node = parser.rootNode;

    loadFrom(parser, node, false);

    // Each direct child of the parsed root becomes a child element; deeper nodes are handled by
    // XmlElement3.
    for (XmlElement child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      XmlElement3 childNode = new XmlElement3(parser, child, true);

      if (childNode != null)
        add(childNode);
    }

    // The caller's string becomes the cache and modified is cleared, so getXml returns it exactly
    // as passed in.
    this.xml = xml;
    modified = false;
  }

  /**
   * The item's author.
   *
   * @return The item's author.
   */
  public String getAuthor() throws ApiException {
    return getValue("author");
  }

  /**
   * The item's category.
   *
   * @return The item's category.
   */
  public String getCategory() throws ApiException {
    return getValue("category");
  }

  /**
   * The category's domain.
   *
   * @return The category's domain.
   */
  public String getCategoryDomain() throws ApiException {
    return getValue("category@domain");
  }

  /**
   * The item's comments.
   *
   * @return The item's comments.
   */
  public String getComments() throws ApiException {
    return getValue("comments");
  }

  /**
   * The item's description.
   *
   * @return The item's description.
   */
  public String getDescription() throws ApiException {
    return getValue("description");
  }

  /**
   * The enclosure's length.
   *
   * @return The enclosure's length.
   */
  public String getEnclosureLength() throws ApiException {
    return getValue("enclosure@length");
  }

  /**
   * The enclosure's type.
   *
   * @return The enclosure's type.
   */
  public String getEnclosureType() throws ApiException {
    return getValue("enclosure@type");
  }

  /**
   * The URL of the enclosed information.
   *
   * @return The URL of the enclosure..
   */
  public String getEnclosureUrl() throws ApiException {
    return getValue("enclosure@url");
  }

  /**
   * The item's GUID.
   *
   * @return The item's GUID.
   */
  public String getGuid() throws ApiException {
    return getValue("guid");
  }

  /**
   * Whether or not the URL returned by the {@link #getGuid getGuid} method is a permalink.
   *
   * @return Whether or not the URL returned by the {@link #getGuid getGuid} method is a permalink.
   */
  public boolean isPermaLink() throws ApiException {
    // An explicit attribute value overrides the stored flag and is written back into it; any value
    // other than "true" counts as false.
    if (getValue("guid@isPermaLink").length() > 0)
      permaLink = getValue("guid@isPermaLink").equals("true");

    return permaLink;
  }

  /**
   * The item's link.
   *
   * @return The item's link.
   */
  public String getLink() throws ApiException {
    return getValue("link");
  }

  /**
   * The item's publication date.
   *
   * @return The item's publication date.
   */
  public String getPubDate() throws ApiException {
    return getValue("pubDate");
  }

  /**
   * The item's source.
   *
   * @return The item's source.
   */
  public String getSource() throws ApiException {
    return getValue("source");
  }

  /**
   * The source's URL.
   *
   * @return The source's URL.
   */
  public String getSourceUrl() throws ApiException {
    return getValue("source@url");
  }

  /**
   * The item's title.
   *
   * @return The item's title.
   */
  public String getTitle() throws ApiException {
    return getValue("title");
  }

  /**
   * Sets the item's author.
   *
   * @param newAuthor The item's author.
   */
  public void setAuthor(String newAuthor) throws ApiException {
    setValue("author", newAuthor);
  }

  /**
   * Sets the item's category.
   *
   * @param newCategory The item's categories.
   */
  public void setCategory(String newCategory) throws ApiException {
    setValue("category", newCategory);
  }

  /**
   * Sets the category's domain.
   *
   * @param newDomain The category's domain.
   */
  public void setCategoryDomain(String newDomain) throws ApiException {
    setValue("category@domain", newDomain);
  }

  /**
   * Sets the item's comments.
   *
   * @param newComments The item's comments.
   */
  public void setComments(String newComments) throws ApiException {
    setValue("comments", newComments);
  }

  /**
   * Sets the item's description.
   *
   * @param newDescription The item's description.
   */
  public void setDescription(String newDescription) throws ApiException {
    setValue("description", newDescription);
  }

  /**
   * Sets the length of the enclosure.
   *
   * @param newLength The enclosure's length.
   */
  public void setEnclosureLength(String newLength) throws ApiException {
    setValue("enclosure@length", newLength);
  }

  /**
   * Sets the enclosure's type.
   *
   * @param newType The enclosure's type.
   */
  public void setEnclosureType(String newType) throws ApiException {
    setValue("enclosure@type", newType);
  }

  /**
   * Sets the URL of the enclosure..
   *
   * @param newUrl The enclosure's URL.
   */
  public void setEnclosureUrl(String newUrl) throws ApiException {
    setValue("enclosure@url", newUrl);
  }

  /**
   * Sets the item's GUID.
   *
   * @param newGuid The item's GUID.
   */
  public void setGuid(String newGuid) throws ApiException {
    setValue("guid", newGuid);

    // isPermaLink is written only when a guid exists, and is cleared along with an empty guid.
    if (newGuid.length() == 0)
      setValue("guid@isPermaLink", "");
    else
      setValue("guid@isPermaLink", permaLink ? "true" : "false");
  }

  /**
   * Sets whether or not the URL returned by {@link #getGuid getGuid} is a permalink.
   *
   * @param newPermaLink Whether or not the URL returned by {@link #getGuid getGuid} is a permalink.
   */
  public void setPermaLink(boolean newPermaLink) throws ApiException {
    permaLink = newPermaLink;

    // With no guid the flag is only remembered; setGuid writes it out later.
    if (getGuid().length() > 0)
      setValue("guid@isPermaLink", permaLink ? "true" : "false");
  }

  /**
   * Sets the item's link.
   *
   * @param newLink The item's link.
   */
  public void setLink(String newLink) throws ApiException {
    setValue("link", newLink);
  }

  /**
   * Sets the item's publication date.
   *
   * @param newPubDate The item's publication date.
   */
  public void setPubDate(String newPubDate) throws ApiException {
    setValue("pubDate", newPubDate);
  }

  /**
   * Sets the item's source.
   *
   * @param newSource The item's source.
   */
  public void setSource(String newSource) throws ApiException {
    setValue("source", newSource);
  }

  /**
   * Sets the source's URL.
   *
   * @param newUrl The source's URL.
   */
  public void setSourceUrl(String newUrl) throws ApiException {
    setValue("source@url", newUrl);
  }

  /**
   * Sets the item's title.
   *
   * @param newTitle The item's title.
   */
  public void setTitle(String newTitle) throws ApiException {
    setValue("title", newTitle);
  }

  /**
   * Sets an optional string to appear right before the end of the item tag in the resulting XML stream.
   *
   * @param footer The optional string.
   */
  public void setFooter(String footer) {
    // A footer change marks the item modified so the cached XML is rebuilt.
    this.footer = footer;
    modified = true;
  }

  /**
   *  Returns a clone copy of this object.
   **/
  public Object clone() {
    // The copy starts from the no-arg constructor's empty title, description and link, then gets
    // this item's children added.
    RssItem item = new RssItem();
    for (int i = 0; i < size(); i++) {
      // Only children that implement Cloneable are deep-copied; the rest are shared with the
      // original.
      if (elementAt(i) instanceof Cloneable) {
        item.add(((XmlElement3)elementAt(i)).clone());
      } else {
        item.add(elementAt(i));
      }
    }
    
    item.setFooter(footer);
    
    return item;
  }
  
  public void appendContent(StringBuffer buffer) {
    super.appendContent(buffer);

    // The footer goes after the child content, before the closing item tag.
    if (footer.length() > 0)
      buffer.append(footer + "\r\n");
  }
  
  
}
