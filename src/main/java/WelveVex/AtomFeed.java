/*
 * Holds an Atom feed as an XmlElement tree rooted at a "feed" element and reads and writes its
 * fields through path strings such as "author/name" or "link@href", where the part after '@' names
 * an attribute of the last element. Getters go through getValue, which walks down from the feed
 * and returns "" when a step is missing. Setters go through setValue, which creates missing
 * elements, or through removeValue when given an empty string, which prunes elements left empty.
 * The title, subtitle and rights setters also keep a type attribute, mapped between the codes 0,
 * 1, 2 and the names text, html, xhtml. writeTo serializes the children in two passes so that
 * children whose prefix is "entry" come after all others.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

public class AtomFeed extends ResultBase
{
  private int rightsDefaultUnused = 0;
  /**
   * Type codes returned when the element or its type attribute is absent; each setXType method
   * replaces its own default, and all start at 0.
   */
  private int rightsTypeDefault = 0;
  private int subtitleTypeDefault = 0;
  private int titleTypeDefault = 0;
  /**
   * Root that every path is resolved against; the constructor gives it an empty element named
   * "feed", and setFeed swaps in a whole tree.
   */
  private XmlElement feed = null;

  public boolean enabled = false;

  public AtomFeed() { 
    super();

    feed = new XmlElement();
    feed.setLocalName("feed");
  }

  public void setFeed (XmlElement feed) {
    this.feed = feed;
  }

  public XmlElement getFeed() {
    return feed;
  }

/**
 * Linear scan matching on local name only, so a prefixed attribute matches by its local part;
 * returns the first match, or null when there is none.
 */
protected QualifiedAttribute findAttribute(Vector atts, String name) {
  for (int i=0; i<atts.size(); i++) { 
    if (((QualifiedAttribute)atts.elementAt(i)).getLocalName().equals(name)) 
      return (QualifiedAttribute)atts.elementAt(i);
  } 
  return null;
}

  /**
   * Infer a type label from an XPath-like string.  The last element
   * in the path should be an attribute that itself indicates the type.
   * @return an attribute code indicating the type, or -1 if the attribute is absent.
   */
  private int typeOf(String xpath) {
    // The path must contain '@': the text before it is looked up as one direct child of the feed.
    // Example: "title@type" on a title element with type="HTML" gives parseType("HTML"), which is
    // 1.
    XmlElement entry = feed;
    String parent = "";
    String last = xpath.substring(xpath.indexOf("@")+1);

    entry = feed.findChild(xpath.substring(0,xpath.indexOf("@")));
    if (entry!=null && findAttribute(entry.attributes,last)!=null) 
      return parseType(findAttribute(entry.attributes,last).getValue());
    else
      return -1;
  }

  /**
   * Retrieve a value (text or attribute) of a target element in the Atom feed.
   * Nested elements must use "/" delimited paths.  Attributes must be specified
   * using the '@' prefix.
   *
   * @param xpath an XPath-like expression specifying the target value.
   * @return the value of the specified element or attribute. 
   */
  protected String getValue(String xpath) {
    // Each '/' segment moves one child down from the feed, and a segment with '@' also records the
    // attribute to read at the end. Example: "link@href" is one segment, so entry becomes the
    // feed's "link" child and last becomes "href".
    String[] names = StringUtil.splitStringDefault(xpath,"/");
    XmlElement entry = feed;
    String last = "";
    for (int i=0, len=names.length; i<len; i++) {
      String next = names[i];
      int at = next.indexOf("@");
      // An '@' at index 0 does not count, so such a segment is looked up whole as a child name.
      if (at>0) { 
        if (StringUtil.substringRange(next,at-1,at)=="[") { 
          // [X@att] syntax applies
          if (next.indexOf("@",at+1)>at) {
            // Everything after the second '@' is the attribute; the text before it is split on '/'
            // and handed to selectStep.
            int at2 = next.indexOf("@",at+1);
            last = StringUtil.substringFrom(next,at2+1);
            String child = StringUtil.substringRange(next,0,at2);
            StringTokenizer pathnodes = new StringTokenizer(child,"/");
            if (pathnodes.hasMoreTokens() && entry!=null) 
              entry = entry.selectStep(pathnodes,false);
          }
        } else {
          last = StringUtil.substringFrom(next,at+1);
          entry = entry.findChild(StringUtil.substringRange(next,0,at));
        }
      } 
      else 
        entry = entry.findChild(next);
      // A missing step yields "", so callers cannot tell an absent element from one with empty
      // text.
      if (entry==null) return "";
    }
    // With no attribute named, the element's text is returned; a named attribute that is absent
    // also gives "".
    if (last.length()>0) {
      if (findAttribute(entry.attributes,last)==null) return "";
      else return findAttribute(entry.attributes,last).getValue();
    } else 
      return entry.getText();
  }

  public String getAuthorEmail () {
    return getValue("author/email");
  }

  public String getAuthorName () {
    return getValue("author/name");
  }

  public String getAuthorUri () {
    return getValue("author/uri");
  }

  public String getCategoryLabel () {
    return getValue("category@label");
  }

  public String getCategoryScheme() {
    return getValue("category@scheme");
  }

  public String getCategoryTerm() {
    return getValue("category@term");
  }

  public String getContributorEmail() {
    return getValue("contributor/email");
  }

  public String getContributorName() {
    return getValue("contributor/name");
  }

  public String getContributorUri() {
    return getValue("contributor/uri");
  }

  public String getGenerator() {
    return getValue("generator");
  }

  public String getIcon() {
    return getValue("icon");
  }

  public String getId() {
    return getValue("id");
  }

  public String getLinkHref() {
    return getValue("link@href");
  }

  public String getLinkHreflang() {
    return getValue("link@hreflang");
  }

  public String getLinkLength() {
    return getValue("link@length");
  }

  public String getLinkRel() {
    return getValue("link@rel");
  }

  public String getLinkTitle() {
    return getValue("link@title");
  }

  public String getLinkType() {
    return getValue("link@type");
  }

  public String getLogo() {
    return getValue("logo");
  }

  public String getRights() {
    return getValue("rights");
  }

  public int getRightsType() {
    int ret = typeOf("rights@type");
    // Falls back to the last code passed to setRightsType, or 0 if it was never called.
    return ret==-1 ? rightsTypeDefault : ret;
  }

  public String getSubtitle() {
    return getValue("subtitle");
  }

  public int getSubtitleType() {
    int ret = typeOf("subtitle@type");
    return ret==-1 ? subtitleTypeDefault : ret; 
  }

  public String getTitle() {
    return getValue("title");
  }

  public int getTitleType() {
    int ret = typeOf("title@type");
    return ret==-1 ? titleTypeDefault : ret; 
  }

  public String getUpdated() {
    return getValue("updated");
  }

  public void setAuthorEmail (String value) {
    setValue("author/email",value);
  }

  public void setAuthorName (String value) {
    setValue("author/name",value);
  }

  public void setAuthorUri (String value) {
    setValue("author/uri",value);
  }

  public void setCategoryLabel (String value) {
    setValue("category@label",value);
  }

  public void setCategoryScheme (String value) {
    setValue("category@scheme",value);
  }

  public void setCategoryTerm (String value) {
    setValue("category@term",value);
  }

  public void setContributorEmail (String value) {
    setValue("contributor/email",value);
  }

  public void setContributorName (String value) {
    setValue("contributor/name",value);
  }

  public void setContributorUri (String value) {
    setValue("contributor/uri",value);
  }

  public void setGenerator (String value) {
    setValue("generator",value);
  }

  public void setIcon (String value) {
    setValue("icon",value);
  }

  public void setId (String value) {
    setValue("id",value);
  }

  public void setLinkHref (String value) {
    setValue("link@href",value);
  }

  public void setLinkHreflang (String value) {
    setValue("link@hreflang",value);
  }

  public void setLinkLength (String value) {
    setValue("link@length",value);
  }

  public void setLinkRel (String value) {
    setValue("link@rel",value);
  }

  public void setLinkTitle (String value) {
    setValue("link@title",value);
  }

  public void setLinkType (String value) {
    setValue("link@type",value);
  }

  public void setLogo (String value) {
    setValue("logo",value);
  }

  /**
   * setValue runs first so the rights element exists before its type is written, and getRightsType
   * then keeps any type already on it. An empty value leaves a rights element that still carries
   * attributes in place, so the true flag makes putTypedAttribute call removeSelected on it.
   */
  public void setRights (String value) {
    setValue("rights",value);
    putTypedAttribute("rights@type",getRightsType(),value.length()==0);
  }

  public void setRightsType (int value) {
    // The code also becomes the fallback for getRightsType, so it applies even when no rights
    // element exists yet and nothing is written.
    rightsTypeDefault = value;
    putTypedAttribute("rights@type",value,false);
  }

  public void setSubtitle (String value) {
    setValue("subtitle",value);
    putTypedAttribute("subtitle@type",getSubtitleType(),value.length()==0);
  }

  public void setSubtitleType (int value) {
    subtitleTypeDefault = value;
    putTypedAttribute("subtitle@type",value,false);
  }

  public void setTitle (String value) {
    setValue("title",value);
    putTypedAttribute("title@type",getTitleType(),value.length()==0);
  }

  public void setTitleType (int value) {
    titleTypeDefault = value; 
    putTypedAttribute("title@type",value,false);
  }
 
  public void setUpdated (String value) {
    setValue("updated",value);
  }
 
  /**
   * Works only on a direct child of the feed: the attribute is added or overwritten when that
   * child exists, and nothing is created otherwise. When RE is true and the child exists,
   * removeSelected is called on the feed first.
   */
  private void putTypedAttribute (String atpath, int value, boolean RE) {
    XmlElement entry = feed;
    String parent = "";
    String att = atpath.substring(atpath.indexOf("@")+1);
    String name = atpath.substring(0,atpath.indexOf("@"));

    if (RE && feed.findChild(name)!=null) 
      feed.removeSelected(name);

    if (entry.findChild(name)!=null) {
      entry = entry.findChild(name);
      QualifiedAttribute attr = null;
      attr = findAttribute(entry.attributes,att);
      if (attr==null) {
        // typeName gives "" for any code outside 0 to 2.
        attr = new QualifiedAttribute(att,"","",typeName(value));
        entry.attributes.add(attr);
      } else 
        attr.value = typeName(value);
    }
  }

  public void setValue(String xpath, String value) {
    // An empty value clears the path instead of storing an empty string.
    if (value.length()==0) {
      removeValue(xpath);
      return;
    }
    String[] names = StringUtil.splitStringDefault(xpath,"/");
    XmlElement entry = feed;
    String last = "";
    for (int i=0, len=names.length; i<len; i++) {
      String next = names[i];
      // Only the part before '@' is walked; the attribute name is kept for after the loop, so
      // "category@term" ends on the category element and sets its term.
      if (next.indexOf("@")>0) {
        last = next.substring(next.indexOf("@")+1);
        next = next.substring(0,next.indexOf("@"));
      } 

      // findElement handles "name[n]" segments, appending placeholder elements up to the n-th;
      // plain names go to findChild.
      if (findElement(next,entry)!=null)
        entry = findElement(next,entry);
      else {
        // Missing steps are created in the Atom namespace and appended, so later segments build
        // beneath them.
        XmlElement child = new XmlElement();
        child.setName("",next,"http://www.w3.org/2005/Atom/");
        entry.appendChild(child);
        entry = entry.findChild(next);          
      }
    }
    if (last.length()>0) {
      QualifiedAttribute attr = null;
      attr = findAttribute(entry.attributes,last);
      if (attr==null) {
        attr = new QualifiedAttribute(last,"","",value);
        entry.attributes.add(attr);
      } else 
        attr.value = value;
    } else 
      entry.setText(value);
  }

  /**
   * Returns quietly when any step or the named attribute is missing. Example: "author/email" on an
   * author that holds only email removes email, then the now empty author, and stops at the feed.
   */
  private void removeValue(String xpath) {
    String[] names = StringUtil.splitStringDefault(xpath,"/");
    XmlElement entry = feed;
    String last = "";
    for (int i=0, len=names.length; i<len; i++) {
      String next = names[i];
      if (next.indexOf("@")>0) {
        last = next.substring(next.indexOf("@")+1);
        next = next.substring(0,next.indexOf("@"));
      } 
      if (entry.findChild(next)==null) return;
      entry = entry.findChild(next);
    }
    if (last.length()>0) {
      QualifiedAttribute attr = null;
      attr = findAttribute(entry.attributes,last);
      if (attr==null)
        return;   // no value to remove anyway
      else {
        entry.attributes.remove(attr);
      } 
    }
    // Climbs at most one level per path segment, so it never goes above the feed; each element is
    // removed only while it has no children and no attributes.
    for (int i=names.length-1; i>=0; i--) {
      if (entry.getChildCount()==0 && entry.attributes.size()==0) {
        XmlElement ent1 = null;
        ent1 = entry;
        entry = entry.getParent();        
        entry.removeChild(ent1);
      } else 
        break;
    }
  }

  /**
   * Returns a customized reference to an element or to a specific element
   * in a node set of like-named entries.
   */
  private XmlElement findElement (String name, XmlElement node) {
    // A "name[n]" segment picks the n-th matching child, counting from 1; if fewer exist, empty
    // elements with no namespace are appended until the n-th exists, and the last one is returned.
    // Example: "link[3]" with one link child appends two and returns the second new one.
    XmlElement last = null;
    if (name.indexOf("[")>-1) {
      String which = name.substring(0,name.indexOf("["));
      int pos = 1;
      // The index is the text between '[' and the final character, so the segment must end in ']';
      // a non-numeric index makes Integer.parseInt throw NumberFormatException.
      int idx = Integer.parseInt(name.substring(name.indexOf("[")+1,name.length()-1));
      boolean ok = false;
      for (int i=0; i<node.getChildCount(); i++) {
        XmlElement child = node.getChildAt(i);
        if (child.matchesName(which)) { 
          if (pos==idx) { 
            ok = true;
            node = child;
            break;
          } else 
            pos++;
        } 
      }
      if (!ok) {
        last = null;
        while (pos<=idx) {
          last = new XmlElement();
          last.setName("",which,"");
          node.appendChild(last);
          pos++;
        }
        node = last;
      }
    } else {
      node = node.findChild(name);
    }
    return node;
  }

  /**
   * Only the feed's children are written, never the feed element itself: the false pass skips
   * "entry" children and the true pass writes only those.
   */
  public void writeTo(ByteBuilder dest) {
    writeChildren(feed,dest,"\t",false);    
    writeChildren(feed,dest,"\t",true);    
  }

  /**
   * Write all children in the order they are found, with exception for
   * entry elements, which should always be last in the stream.
   */
  private void writeChildren(XmlElement parent, ByteBuilder dest, String pad, boolean last) {
    for (int i=0; i<parent.getChildCount(); i++) {
      XmlElement next = parent.getChildAt(i);
      // The filter applies only at feed level; deeper children are all written, and the last flag
      // is just passed down.
      if ((parent!=feed || last || !"entry".equalsIgnoreCase(next.getPrefix())) &&
          (parent!=feed || !last || "entry".equalsIgnoreCase(next.getPrefix()))) {
        dest.appendString("\r\n"+pad+"<"+next.getPrefix());
        for (int j=0; j<next.attributes.size(); j++) {
          QualifiedAttribute attr = (QualifiedAttribute)next.attributes.elementAt(j);
          // Attribute values are escaped, quotes included.
          String key = attr.getPrefix().length()>0 ? attr.getPrefix()+":"+attr.getLocalName() : attr.getLocalName();
          dest.appendString(" "+key+"=\""+escape(attr.getValue(),true)+"\"");
        }
        // Childless, textless elements are self-closed; an element with children writes them and
        // ignores its own text.
        if (next.getChildCount()==0 && next.getText().length()==0)
          dest.appendString("/>");
        else {
          dest.appendString(">");
          if (next.getChildCount()>0) {
            writeChildren(next,dest,pad+"\t",last);
            dest.appendString("\r\n"+pad+"</"+next.getPrefix()+">");
          } else 
          if (next.getText().length()>0) {
            writeContent(next,dest);
            dest.appendString("</"+next.getPrefix()+">");
          }
        } 
      }
    } 
  }

  /**
   * Escapes reserved or illegal values in textual data.
   */
  private void writeContent(XmlElement entry, ByteBuilder dest) {
    // Text without a type attribute, or with type text or html, is escaped; parseType maps any
    // other name to 0, so it is escaped too.
    if (findAttribute(entry.attributes,"type")==null)
      dest.appendString(escape(entry.getText(),false)); 
    else {
      switch (parseType(findAttribute(entry.attributes,"type").getValue())) {
        case 2 : 
          String text = entry.getText();
          // Xhtml text is written raw and is left unwrapped only when "div" occurs before the
          // first '>', as in "<div>…"; otherwise it gets an XHTML div around it.
          if (text.indexOf("div")<0 || (text.indexOf(">")<text.indexOf("div")))
            text = "<div xmlns=\"http://www.w3.org/1999/xhtml\">"+text+"</div>";
          dest.appendString(text);
          break;
        case 0 : 
        case 1 :
          dest.appendString(escape(entry.getText(),false));
          break;
        default : 
          dest.appendString(entry.getText());
      }
    }
  }

  /**
   * Escapes illegal characters in a string.
   */
  private static String escape(String str, boolean attval) {     
    StringBuffer buf = new StringBuffer();     
    char ch;     
    for (int i=0; i<str.length(); i++) {       
      ch = str.charAt(i);       
      switch (ch) {         
        case '&' : 
          buf.append("&amp;");         
          break;         
        case '<' : 
          buf.append("&lt;");         
          break;         
        case '>' : 
          buf.append("&gt;");         
          break;         
        case '"' : 
          if (attval)
            buf.append("&quot;");         
          else
            buf.append(ch);           
          break;         
        default :
          buf.append(ch); 
          break;       
      }     
    }     
    return buf.toString(); 
  } 

  private String typeName (int value) {
    switch (value) {
      case 0 : return "text";
      case 1 : return "html";
      case 2 : return "xhtml";
    }
    return "";
  }

  /**
   * Matching is case-insensitive; "text" and any unknown name give 0.
   */
  private int parseType (String value) {
    if (value.equalsIgnoreCase("html")) 
      return 1;
    else 
    if (value.equalsIgnoreCase("xhtml")) 
      return 2;
    else 
      return 0;
  }

  public Object clone() 
    throws CloneNotSupportedException {
    return super.clone();
  }

}
