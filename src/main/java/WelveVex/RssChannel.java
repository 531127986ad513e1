package WelveVex;

/**
 * The RssChannel class describes the channel information for RSS feeds.
 */
public class RssChannel extends XmlElement3 {

  /**
   * Resets the class to its initial state and sets the generator and docs values.
   */
  @Override
  public void reset() {
    // The parent reset runs first so the generator and docs defaults written after it are not
    // cleared again.
    super.reset();
    setGenerator("IPWorks Version 8.0 RSS Component");
    setDocs("http://backend.userland.com/rss2");
  }

  /**
   * Creates a new RssChannel with the specified title and description.
   */
  public RssChannel(String channelTitle, String channelDesc) {
    super("channel", "");

    // Reset runs before the title and description are set, because it would otherwise leave the
    // defaults in place of the caller's values.
    reset();
    // The channel counts as modified from construction, even when the title and description are
    // blank.
    modified = true;

    setTitle(channelTitle);
    setDescription(channelDesc);
  }

  /**
   * Creates a new RssChannel with a blank title and description.
   */
  public RssChannel() {
    // A blank title and description give the same defaults as the two-argument form.
    this("", "");
  }

  /**
   * Category <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The category name of the channel.
   */
  public String getCategory() throws SqlException {
    return getValue("category");
  }

  /**
   * Category Domain <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The domain attribute of the channel's category.
   */
  public String getCategoryDomain() throws SqlException {
    // The "@" path addresses the domain attribute of the category element rather than a child
    // element.
    return getValue("category@domain");
  }

  /**
   * Copyright <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * Copyright notice for content in the channel.
   */
  public String getCopyright() throws SqlException {
    return getValue("copyright");
  }

  /**
   * Description <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * Description of the channel.
   */
  public String getDescription() throws SqlException {
    return getValue("description");
  }

  /**
   * Documentation <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The &lt;docs&gt; property is a URL that points to the documentation
   * for the format used in the &lt;rss&gt; file. {@link #reset()} sets it to
   * http://backend.userland.com/rss2.
   */
  public String getDocs() throws SqlException {
    return getValue("docs");
  }

  /**
   * Generator <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * Identifies the application used to produce this RSS
   * feed.
   */
  public String getGenerator() throws SqlException {
    return getValue("generator");
  }

  /**
   * Image Description <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * This optional element describes the image.
   */
  public String getImageDescription() throws SqlException {
    // Slash paths address a child element of a nested element, here description under image.
    return getValue("image/description");
  }

  /**
   * Image Height <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * This optional element is the height of the image specified in
   * the image URL.
   */
  public String getImageHeight() throws SqlException {
    return getValue("image/height");
  }

  /**
   * Image Link <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The link associated with the channel image.
   */
  public String getImageLink() throws SqlException {
    return getValue("image/link");
  }

  /**
   * Image Title <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The title of the channel image.
   */
  public String getImageTitle() throws SqlException {
    return getValue("image/title");
  }

  /**
   * Image URL <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The image URL associated with this channel.
   */
  public String getImageUrl() throws SqlException {
    return getValue("image/url");
  }

  /**
   * Image Width <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * This optional element is the width of the image specified in
   * the image URL.
   */
  public String getImageWidth() throws SqlException {
    return getValue("image/width");
  }

  /**
   * Language <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * Identifies the language in use in this RSS feed.
   */
  public String getLanguage() throws SqlException {
    return getValue("language");
  }

  /**
   * Build Date <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The last build date of this RSS channel.
   */
  public String getLastBuildDate() throws SqlException {
    return getValue("lastBuildDate");
  }

  /**
   * Link <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The link to the content provided by this channel.
   */
  public String getLink() throws SqlException {
    return getValue("link");
  }

  /**
   * Editor's Email Address <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The email address reference for the content editor for this feed.
   */
  public String getManagingEditor() throws SqlException {
    return getValue("managingEditor");
  }

  /**
   * Publication Date <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The publication date of this RSS channel.
   */
  public String getPubDate() throws SqlException {
    return getValue("pubDate");
  }

  /**
   * Skip Days <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The days of the week on which readers should skip polling the channel.
   */
  public String getSkipDays() throws SqlException {
    return getValue("skipDays");
  }

  /**
   * Skip Hours <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The hours in which readers should skip polling the channel.
   */
  public String getSkipHours() throws SqlException {
    return getValue("skipHours");
  }

  /**
   * Text Input Description <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The description of the channel's text input.
   */
  public String getTextInputDescription() throws SqlException {
    return getValue("textInput/description");
  }

  /**
   * Text Input Link <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The link associated with the channel's text input.
   */
  public String getTextInputLink() throws SqlException {
    return getValue("textInput/link");
  }

  /**
   * Text Input Name <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The name of the channel's text input.
   */
  public String getTextInputName() throws SqlException {
    return getValue("textInput/name");
  }

  /**
   * Text Input Title <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The title of the channel's text input.
   */
  public String getTextInputTitle() throws SqlException {
    return getValue("textInput/title");
  }

  /**
   * Channel Title <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * This is the title for the channel; this is a label associated with
   * the channel.
   */
  public String getTitle() throws SqlException {
    return getValue("title");
  }

  /**
   * TTL <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The time to live value of the channel.
   */
  public String getTtl() throws SqlException {
    return getValue("ttl");
  }

  /**
   * Webmaster Email <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * The email address reference for the webmaster for this channel feed.
   */
  public String getWebMaster() throws SqlException {
    return getValue("webMaster");
  }

  /**
   * Category <STRONG>item</STRONG> property.
   *
   * <p><B>Item Description:</B><BR>
   * Sets the category name of the channel.
   */
  public void setCategory(String value) throws SqlException {
    setValue("category", value);
  }

  public void setCategoryDomain(String value) throws SqlException {
    setValue("category@domain", value);
  }

  public void setCopyright(String value) throws SqlException {
    setValue("copyright", value);
  }

  public void setDescription(String value) throws SqlException {
    setValue("description", value);
  }

  public void setDocs(String value) throws SqlException {
    setValue("docs", value);
  }

  public void setGenerator(String value) throws SqlException {
    setValue("generator", value);
  }

  public void setImageDescription(String value) throws SqlException {
    setValue("image/description", value);
  }

  public void setImageHeight(String value) throws SqlException {
    setValue("image/height", value);
  }

  public void setImageLink(String value) throws SqlException {
    setValue("image/link", value);
  }

  public void setImageTitle(String value) throws SqlException {
    setValue("image/title", value);
  }

  public void setImageUrl(String value) throws SqlException {
    setValue("image/url", value);
  }

  public void setImageWidth(String value) throws SqlException {
    setValue("image/width", value);
  }

  public void setLanguage(String value) throws SqlException {
    setValue("language", value);
  }

  public void setLastBuildDate(String value) throws SqlException {
    setValue("lastBuildDate", value);
  }

  public void setLink(String value) throws SqlException {
    setValue("link", value);
  }

  public void setManagingEditor(String value) throws SqlException {
    setValue("managingEditor", value);
  }

  public void setPubDate(String value) throws SqlException {
    setValue("pubDate", value);
  }

  public void setSkipDays(String value) throws SqlException {
    setValue("skipDays", value);
  }

  public void setSkipHours(String value) throws SqlException {
    setValue("skipHours", value);
  }

  public void setTitle(String value) throws SqlException {
    setValue("title", value);
  }

  public void setTtl(String value) throws SqlException {
    setValue("ttl", value);
  }

  public void setWebMaster(String value) throws SqlException {
    setValue("webMaster", value);
  }

  /**
   * Writes the image block only when title, url and link are all non-empty; any one empty writes
   * nothing at all.
   */
  public void appendImage(StringBuffer oBuffer) {
    if (getImageTitle().length() == 0 ||
        getImageUrl().length() == 0 ||
        getImageLink().length() == 0) {
      return;
    }

    // Each element ends with CRLF, so the output keeps the same line endings throughout.
    oBuffer.append("<image>\r\n" +
                   "<title>" + getImageTitle() + "</title>\r\n");
    oBuffer.append("<url>" + getImageUrl() + "</url>\r\n" +
                   "<link>" + getImageLink() + "</link>\r\n");

    // Description, height and width are optional and are written only when non-empty.
    if (getImageDescription().length() > 0) {
      oBuffer.append("<description>" + getImageDescription() + "</description>\r\n");
    }

    if (getImageHeight().length() > 0) {
      oBuffer.append("<height>" + getImageHeight() + "</height>\r\n");
    }

    if (getImageWidth().length() > 0) {
      oBuffer.append("<width>" + getImageWidth() + "</width>\r\n");
    }

    oBuffer.append("</image>\r\n");
  }

  /**
   * Writes the text input block only when all four fields are non-empty; otherwise the buffer is
   * left unchanged.
   */
  public void appendTextInput(StringBuffer oBuffer) {
    if (getTextInputDescription().length() == 0 ||
        getTextInputLink().length() == 0 ||
        getTextInputName().length() == 0 ||
        getTextInputTitle().length() == 0) {
      return;
    }

    oBuffer.append("<textinput>\r\n" +
                   "<description>" + getTextInputDescription() + "</description>\r\n");

    oBuffer.append("<link>" + getTextInputLink() + "</link>\r\n" +
                   "<name>" + getTextInputName() + "</name>\r\n");

    oBuffer.append("<title>" + getTextInputTitle() + "</title>\r\n" +
                   "</textinput>\r\n");

  }

  @Override
  public Object clone() {
    // The copy starts from a fresh channel, which already holds the reset defaults, and then
    // receives every child of this one.
    RssChannel oRssChannel = new RssChannel();

    for (int i = 0; i < this.size(); i++) {
        // Cloneable children are cast to XmlElement3 and deep-copied; any other child is shared
        // between both channels.
        if (elementAt(i) instanceof Cloneable) {
            oRssChannel.add(((XmlElement3) elementAt(i)).clone());
        } else {
            oRssChannel.add(elementAt(i));
        }
    }

    return oRssChannel;
  }
}
