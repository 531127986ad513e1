/*
 * Parses a WebDAV multistatus XML response through parser events and loads the results into the
 * WebDavResource it is given. Input is fed to the parser one character at a time, and each
 * character is first copied into whichever raw-text builders are open. Start and end events drive
 * a state machine that moves from multistatus to response, propstat, prop and then each property
 * element. skipDepth counts ignored nesting, and in the property state it counts the depth inside
 * a property. In all-prop mode, the fixed DAV properties and any named properties are collected
 * and reported once per propstat; otherwise each property keeps its raw inner XML, and each whole
 * response is forwarded with its href.
 */
package WelveVex;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

class DavMultiStatusHandler extends XmlParser {
  // state constants
  private final static int BEFORE_RESPONSE_STATE = 0;
  private final static int IN_RESPONSE_STATE = 1;
  private final static int IN_PROPSTAT_STATE = 2;
  private final static int IN_PROP_STATE = 3;
  private final static int IN_PROPERTY_STATE = 4;

  /**
   * Holds the current response's href text; a new buffer is made at each response start, and it is
   * set to null when the response ends.
   */
  private StringBuffer hrefBuffer = new StringBuffer();
  private StringBuffer statusBuffer = new StringBuffer();
  private StringBuffer descriptionBuffer = new StringBuffer();
  /**
   * Holds the fixed DAV property values in all-prop mode; each buffer is replaced by the one
   * filled while its element was open, and all are reset after each propstat.
   */
  private StringBuffer displayNameBuffer = new StringBuffer();
  private StringBuffer contentLanguageBuffer = new StringBuffer();
  private StringBuffer contentLengthBuffer = new StringBuffer();
  private StringBuffer contentTypeBuffer = new StringBuffer();
  private StringBuffer lastModifiedBuffer = new StringBuffer();
  /**
   * Set when a DAV:collection element appears directly inside a property in all-prop mode.
   */
  private boolean collection = false;

  /**
   * Rises one step as multistatus, response, propstat and prop open, and falls one step as each of
   * them closes.
   */
  private int state = BEFORE_RESPONSE_STATE;
  /**
   * Counts open elements that are being ignored; inside a prop it counts the depth below the prop
   * element, so it is 1 while a property element itself is open.
   */
  private int skipDepth;
  /**
   * Property count when the current propstat began, so its status is applied only to properties
   * added since then; -1 means no propstat is open.
   */
  private int statusStart = -1;

  /**
   * Target for fireText and firePI; it is cleared at every start and end tag, so only text
   * directly inside a selected element is kept.
   */
  private StringBuffer currentBuffer;
  /**
   * Raw text of the current property element in non-all-prop mode; it is null when no property is
   * being captured.
   */
  private StringBuffer rawValueBuffer;
  /**
   * Raw text of the current response element; it exists only between a response's start and end
   * tags.
   */
  private ByteBuilder3 responseBuilder;
  /**
   * Prefixes of the namespaces in scope, kept in step by index with nsUris.
   */
  private Vector nsPrefixes = new Vector();
  private Vector nsUris = new Vector();
  private Vector savedAttributes = new Vector();

  private WebDavResource resultSet;

  DavMultiStatusHandler(WebDavResource resultSet, Object oSync) {
    super(null, oSync);
    this.resultSet = resultSet;
    setBuildDom(false);
    setNamespaceAware(true);
  }

  @Override
  public void appendInput(String data) throws SqlException {
    if (data == null || data.length() == 0)
      return;

    // Characters are handled singly so the raw builders hold exactly the text the parser has
    // consumed when each event fires.
    for (int i = 0; i < data.length(); i++) {
      char ch = data.charAt(i);
      if (rawValueBuffer != null)
        rawValueBuffer.append(ch);
      if (responseBuilder != null)
        responseBuilder.appendInt(ch);

      // Each character is copied before it is parsed, so a start tag has already gone through here
      // while the builders were still null. That is why fireStartElement rebuilds the tag from
      // qName and init().
      super.appendInput(StringUtil.substringRange(data, i, i + 1));
    }
  }

  @Override
  public void resetParse() {
    super.resetParse();
    // Only the state is reset here; a new parse starts by looking for DAV:multistatus again.
    state = BEFORE_RESPONSE_STATE;
  }

  /**
   * Rebuilds the attribute text of the tag that just opened, from the in-scope xmlns declarations
   * plus the parser's current attributes. A copy of those attributes is kept for fireEndElement.
   */
  private String init() {
    StringBuffer attrs = new StringBuffer();
    for (int i = 0; i < nsPrefixes.size(); i++) {
      try {
        attrs.append(" xmlns:").append((String) nsPrefixes.elementAt(i)).append("=\"").append((String) nsUris.elementAt(i)).append("\"");
      } catch (Exception xx) { // ignore
      }
    }

    for (int i = 0; i < attributes.size(); i++) {
      QualifiedAttribute attr = (QualifiedAttribute) attributes.elementAt(i);
      try {
        attrs.append(" ").append(attr.getLocalName()).append("=\"").append(attr.getValue()).append("\"");
      } catch (SqlException ex) {
        reportError(ex);
      }
    }
    savedAttributes = (Vector) attributes.clone();
    return attrs.toString();
  }

  @Override
  public void fireStartElement(String namespaceUri, String localName, String qName, boolean isEmptyElement) {
    currentBuffer = null;
    // Outside the property state, a child of an ignored element only deepens the skip and is never
    // examined.
    if (skipDepth > 0 && state != IN_PROPERTY_STATE) {
      skipDepth++;
      return;
    }

    // The namespace URI and local name are joined with no separator, so the DAV namespace gives
    // tags such as DAV:response.
    String tag = namespaceUri + localName;
    switch (state) {
    case BEFORE_RESPONSE_STATE:
      if (tag.equals("DAV:multistatus"))
        state = IN_RESPONSE_STATE;
      else
        skipDepth++;
      break;

    case IN_RESPONSE_STATE:
      if (tag.equals("DAV:response")) {
        state = IN_PROPSTAT_STATE;
        // Each response starts from an empty property list in the resource.
        resultSet.clearProperties();
        responseBuilder = new ByteBuilder3();
        hrefBuffer = new StringBuffer();

        responseBuilder.appendString("<").appendString(qName).appendString(init()).appendString(">");
      } else
        skipDepth++;
      break;

    case IN_PROPSTAT_STATE:
      // An href selects the text target but still counts as skipped, so its end tag goes through
      // the skip branch, which unbinds the buffer.
      if (tag.equals("DAV:href"))
        currentBuffer = hrefBuffer;
      else if (tag.equals("DAV:propstat")) {
        state = IN_PROP_STATE;
        statusStart = resultSet.propertyCount();
        statusBuffer = new StringBuffer();
        break;
      }
      skipDepth++;
      break;

    case IN_PROP_STATE:
      if (tag.equals("DAV:status"))
        currentBuffer = statusBuffer;
      else if (tag.equals("DAV:prop")) {
        state = IN_PROPERTY_STATE;
        break;
      } else if (tag.equals("DAV:responsedescription"))
        currentBuffer = descriptionBuffer;
      skipDepth++;
      break;

    case IN_PROPERTY_STATE:
      // Only a direct child of DAV:prop, which is a property, picks a buffer; deeper elements just
      // raise skipDepth.
      if (skipDepth == 0) {
        if (resultSet.allPropRequest) {
          if (tag.equals("DAV:displayname"))
            currentBuffer = new StringBuffer();
          else if (tag.equals("DAV:getcontentlanguage"))
            currentBuffer = new StringBuffer();
          else if (tag.equals("DAV:getcontentlength"))
            currentBuffer = new StringBuffer();
          else if (tag.equals("DAV:getcontenttype"))
            currentBuffer = new StringBuffer();
          else if (tag.equals("DAV:getlastmodified"))
            currentBuffer = new StringBuffer();
          else if (resultSet.propertyNames.indexOf(localName) >= 0)
            currentBuffer = new StringBuffer();
        } else {
          // In this mode every property is captured as raw XML, starting with its rebuilt start
          // tag.
          rawValueBuffer = new StringBuffer();
          rawValueBuffer.append("<").append(qName).append(init()).append(isEmptyElement ? "/>" : ">");
        }
      }
      skipDepth++;
      break;
    }
  }

  @Override
  public void fireEndElement(String ns, String lname, String qName, boolean isEmpty) {
    if ((skipDepth > 0) && (state != IN_PROPERTY_STATE)) {
      skipDepth--;
      currentBuffer = null;
      return;
    }

    switch (state) {
    // This end tag closes multistatus.
    case IN_RESPONSE_STATE:
      state = BEFORE_RESPONSE_STATE;
      break;

    // This end tag closes a response; in non-all-prop mode its href and raw text go to
    // forwardEvent.
    case IN_PROPSTAT_STATE:
      state = IN_RESPONSE_STATE;
      if (!resultSet.allPropRequest) {
        resultSet.forwardEvent(hrefBuffer.toString(), responseBuilder.toString());
      }
      hrefBuffer = null;
      responseBuilder = null;
      break;

    // This end tag closes a propstat. Example: status HTTP/1.1 404 Not Found with the description
    // gone gives the status text Not Found: gone, which is set on each property added since
    // statusStart.
    case IN_PROP_STATE:
      state = IN_PROPSTAT_STATE;
      if (resultSet.allPropRequest) {
        resultSet.addResource(hrefBuffer.toString(), displayNameBuffer.toString(), contentLanguageBuffer.toString(),
            contentLengthBuffer.toString(), contentTypeBuffer.toString(), lastModifiedBuffer.toString(), collection);
      } else {
        try {
          String code = parseStatusCode(statusBuffer.toString());
          String status = parseStatusMessage(statusBuffer.toString());
          if (!code.equals("200") && descriptionBuffer.length() > 0)
            status += ": " + descriptionBuffer.toString();

          if (statusStart > -1 && statusBuffer.length() > 0)
            for (int i = statusStart; i < resultSet.propertyCount(); i++) {
              DavProperty p = resultSet.getProperty(i);
              p.setStatus(status);
            }
        } catch (SqlException e) {
        }
      }

      displayNameBuffer = new StringBuffer();
      contentLanguageBuffer = new StringBuffer();
      contentLengthBuffer = new StringBuffer();
      contentTypeBuffer = new StringBuffer();
      lastModifiedBuffer = new StringBuffer();
      collection = false;
      // In all-prop mode with named properties requested, the property list is emptied after each
      // propstat, so the next propstat starts from nothing.
      if (resultSet.propertyNames.size() > 0 && resultSet.allPropRequest)
        resultSet.clearProperties();

      statusStart = -1;
      statusBuffer = new StringBuffer();
      descriptionBuffer = new StringBuffer();
      break;

    case IN_PROPERTY_STATE:
      // With no depth left, this end tag closes DAV:prop itself.
      if (skipDepth == 0)
        state = IN_PROP_STATE;
      else {
        skipDepth--;
        // Reaching 0 means the property element has just closed, so its collected value is stored
        // now.
        if (skipDepth == 0) {
          String tag = ns + lname;
          try {
            if (resultSet.allPropRequest) {
              if (tag.equals("DAV:displayname"))
                displayNameBuffer = currentBuffer;
              else if (tag.equals("DAV:getcontentlanguage"))
                contentLanguageBuffer = currentBuffer;
              else if (tag.equals("DAV:getcontentlength"))
                contentLengthBuffer = currentBuffer;
              else if (tag.equals("DAV:getcontenttype"))
                contentTypeBuffer = currentBuffer;
              else if (tag.equals("DAV:getlastmodified"))
                lastModifiedBuffer = currentBuffer;
              else if (resultSet.propertyNames.indexOf(lname) >= 0) {
                int idx = resultSet.propertyCount();
                resultSet.resizeProperties(idx + 1);
                DavProperty prop = resultSet.getProperty(idx);
                prop.setName(lname);
                prop.setNamespace(ns);
                prop.setValue(currentBuffer == null ? "" : currentBuffer.toString());
              }
            } else {
              int idx = resultSet.propertyCount();
              resultSet.resizeProperties(idx + 1);
              DavProperty prop = resultSet.getProperty(idx);
              String attrs = "";

              // Attributes are joined as prefix:name="value" separated by spaces, such as a:x="1"
              // b:y="2".
              for (int i = 0; i < savedAttributes.size(); i++) {
                if (i > 0)
                  attrs += " ";
                QualifiedAttribute attr = (QualifiedAttribute) savedAttributes.get(i);
                attrs = attrs + attr.getPrefix() + ":" + attr.getLocalName() + "=\"" + attr.getValue() + "\"";
              }
              savedAttributes.clear();

              String nsPrefix = qName.indexOf(":") >= 0 ? qName.substring(0, qName.indexOf(":")) : "";

              prop.setAttributes(attrs);
              prop.setName(lname);
              prop.setNamespace(resolveElementNamespace(nsPrefix));

              String str = rawValueBuffer.toString();
              // The value is the text between the first '>' and the last '<', that is, the inner
              // XML. Example: <p>5</p> gives 5. An empty element leaves the value unset.
              int index = str.indexOf(">") + 1;
              int index1 = str.lastIndexOf("<");
              if (index > 0 && index1 > index)
                prop.setValue(str.substring(index, index1));

              rawValueBuffer = null;
            }
          } catch (SqlException x) {
          }
        } else if (skipDepth == 1) {
          if (resultSet.allPropRequest) {
            if ((ns + lname).equals("DAV:collection"))
              collection = true;
          }
        }
      }
      break;
    }
    currentBuffer = null;
  }

  @Override
  public void fireEntity(String name, StringBuffer val) {
    // Replaces the parser's value with the decoded text. Example: #65 gives A. A name that is not
    // recognised, or a number that does not parse such as #x41, is written back as &name;.
    val.setLength(0);

    if (name.equals("lt"))
      val.append("<");
    else if (name.equals("gt"))
      val.append(">");
    else if (name.equals("amp"))
      val.append("&");
    else if (name.equals("apos"))
      val.append("'");
    else if (name.equals("quot"))
      val.append("\"");
    else if (name.startsWith("#")) {
      try {
        int ch = Integer.parseInt(name.substring(1));
        val.append((char) ch);
      } catch (Exception xx) {
      }
    }

    if (val.length() == 0)
      val.append("&" + name + ";");
  }

  /**
   * Finds the URI for a prefix in the resource's namespace list, which keeps the first prefix seen
   * for each URI; it returns an empty string if there is no match.
   */
  private String resolveElementNamespace(String nsPrefix) {
    for (int i = 0; i < resultSet.getNamespaces().size(); i++) {
      XmlNamespace ns = (XmlNamespace) resultSet.getNamespaces().get(i);
      if (ns.getPrefix().equals(nsPrefix))
        return ns.getUri();
    }
    // not found
    return "";
  }

  /**
   * Extract number from the first part of string eg: "HTTP/1.1 200 OK" will return "200"
   *
   * @param stat
   *          response status line from webdav server
   * @return a String which represents a status code
   */
  protected String parseStatusCode(String stat) {
    // The second whitespace token is the code. Example: HTTP/1.1 404 Not Found gives 404. An empty
    // or one-token line keeps the default 200.
    String code = "200";
    StringTokenizer st = new StringTokenizer(stat);
    try {
      st.nextToken();
      code = st.nextToken();
    } catch (NoSuchElementException e) { // ignore
    }
    return code;
  }

  /**
   * Extract the rest of string. eg: "HTTP/1.1 200 OK" will return "OK". If the string don't
   * match the form of "HTTP/1.1 200 OK", will return "OK".
   */
  protected String parseStatusMessage(String stat) {
    String msg = "OK";
    StringTokenizer st = new StringTokenizer(stat);
    try {
      st.nextToken();
      String code = st.nextToken();
      // Skips past the code and the space after it. Example: HTTP/1.1 200 OK gives idx 13 and the
      // message OK. HTTP/1.1 200 alone reaches the end of the string and returns OK.
      int idx = stat.indexOf(code) + code.length() + 1;
      if (idx >= stat.length())
        return msg;
      msg = stat.substring(idx, stat.length());
    } catch (NoSuchElementException e) { // ignore
    }

    return msg;
  }

  @Override
  public void fireNamespaceStart(String prefix, String uri) {
    boolean found = false;
    Vector resultSetNamespaces = resultSet.getNamespaces();

    // The resource keeps one entry per URI, with the prefix it was first declared under.
    for (int i = 0; i < resultSetNamespaces.size(); i++)
      if (((XmlNamespace) resultSetNamespaces.get(i)).getUri().equals(uri))
        found = true;

    if (!found)
      resultSet.getNamespaces().add(new XmlNamespace(uri, prefix));

    // An existing prefix is rebound to the new URI in place, so each prefix appears only once in
    // the scope lists.
    int idx = nsPrefixes.indexOf(prefix);
    if (idx < 0) {
      nsPrefixes.addElement(prefix);
      nsUris.addElement(uri);
    } else {
      nsUris.setElementAt(uri, idx);
    }
  }

  @Override
  public void fireNamespaceEnd(String prefix) {
    int idx = nsPrefixes.indexOf(prefix);
    if (idx > -1) {
      nsPrefixes.removeElementAt(idx);
      nsUris.removeElementAt(idx);
    }
  }

  @Override
  public void fireText(String str) {
    if (currentBuffer != null)
      currentBuffer.append(str);
  }

  @Override
  public void firePI(String piTarget, String piData) {
    // The parser reports a CDATA section as a processing instruction with the target CDATA, so its
    // text joins the selected value.
    if (currentBuffer != null && piTarget.equals("CDATA"))
      currentBuffer.append(piData);
  }
}
