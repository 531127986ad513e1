/*
 * Builds an EDI transaction definition from an XML description read from a string or a stream.
 * buildSpec copies the root's attributes and walks its children, and buildNode turns seg elements
 * into segments and loop elements into loops, which recurse through buildNode. Inside a segment,
 * relVal children become relation rules and the rest become simple or composite elements by their
 * sde or cde prefix. Attributes are looked up by local name, and integer attributes pass through
 * StringUtil3.parseInt, receiving null when an attribute is missing.
 */
package WelveVex;

import java.io.InputStream;
import java.util.Vector;

public class SegmentXmlParser extends ResultBase
{
 public EdiTransactionDef parseString(String ediXml) throws ApiException
 {
  XmlPathReader reader=new XmlPathReader(null,new Object());
  reader.parseResource(ediXml);
  return buildSpec(reader.rootNode);
 }

 public EdiTransactionDef parseStream(InputStream is) throws ApiException
 {
  XmlPathReader reader=new XmlPathReader(null,new Object());
  reader.parseSource(is);
  return buildSpec(reader.rootNode);
 }

 private EdiTransactionDef buildSpec(XmlElement rootSeg)
 {
  EdiTransactionDef segDef=new EdiTransactionDef();
  segDef.setName(getAttribute(rootSeg,"name"));
  segDef.setDocType(getAttribute(rootSeg,"docType"));
  segDef.setSpecName(getAttribute(rootSeg,"specName"));
  segDef.setVersion(getAttribute(rootSeg,"version"));
  // Children are visited in document order through the sibling links, so the definition keeps the
  // XML order.
  for(XmlElement element=rootSeg.getFirstChild();element !=null;element=element.getNextSibling())
  {
   segDef.addChild(buildNode(element)); 
  }
  return segDef;
 }

 private EdiLoopItem buildNode(XmlElement element)
 {
  String prefix=element.getPrefix();
  if("seg".equals(prefix))
  {
   return buildSegment(element);
  }
  else if("loop".equals(prefix))
  {
   return buildLoop(element);
  }
  else
  {
   // Children with any prefix other than seg or loop yield null, which the callers still pass to
   // addChild.
   return null; 
  }
 }

 private EdiLoopItem buildSegment(XmlElement segXml)
 {
  SequenceSegment segDef=new SequenceSegment();
  segDef.setName(getAttribute(segXml,"name"));
  segDef.setTag(getAttribute(segXml,"tag"));
  segDef.setMinOccurs(getIntAttribute(segXml,"minOccurs"));
  segDef.setMaxOccurs(getIntAttribute(segXml,"maxOccurs"));
  for(XmlElement element=segXml.getFirstChild();element !=null;element=element.getNextSibling())
  {
   if("relVal".equals(element.getPrefix()))
   {
    segDef.addAttribute(buildRelVal(element));
   }
   else
   {
    // Non-relVal children go to buildElement, which yields null for prefixes other than sde and
    // cde.
    segDef.addChildNode(buildElement(element));
   }
  }
  return segDef;
 }

 /**
  * A non-empty qualifier becomes the first subject, then subjects is split on commas; e.g.
  * qualifier "Q" and subjects "A,B" give subjects Q, A, B.
  */
 private RelationRule buildRelVal(XmlElement relVal)
 {
  RelationRule def=new RelationRule();
  def.setValType(getIntAttribute(relVal,"valType"));
  String qualifier=getAttribute(relVal,"qualifier");
  if(qualifier !=null && qualifier.length()>0)
  {
   def.addSubject(qualifier);
  }
  String subjects=getAttribute(relVal,"subjects");
  LineReader reader=new LineReader(subjects,",");
  while(reader.hasMoreTokens())
  {
   def.addSubject(reader.nextToken());
  }
  return def; 
 }

 private ColumnDescriptor buildElement(XmlElement element)
 {
  String prefix=element.getPrefix();
  if("sde".equals(prefix))
  {
   return buildSimpleElement(element);
  }
  else if("cde".equals(prefix))
  {
   return buildComplexElement(element);
  }
  else
  {
   return null; 
  }
 }

 private SchemaSimpleType buildSimpleElement(XmlElement element)
 {
  SchemaSimpleType elementDef=new SchemaSimpleType();

  elementDef.setName(getAttribute(element,"name"));
  elementDef.setTypeCode(getIntAttribute(element,"type"));
  // minOccurs is stored through setOrder and maxOccurs through setLevel, as in
  // buildComplexElement.
  elementDef.setOrder(getIntAttribute(element,"minOccurs"));
  elementDef.setLevel(getIntAttribute(element,"maxOccurs"));
  elementDef.setMinLength(getIntAttribute(element,"minLen"));
  elementDef.setMaxLength(getIntAttribute(element,"maxLen"));
  elementDef.addEnumValues(getAttribute(element,"enum"));
  return elementDef;
 }

 private ElementGroup buildComplexElement(XmlElement element)
 {
  ElementGroup elementDef=new ElementGroup();
  elementDef.setName(getAttribute(element,"name"));
  elementDef.setOrder(getIntAttribute(element,"minOccurs"));
  elementDef.setLevel(getIntAttribute(element,"maxOccurs"));
  for(XmlElement child=element.getFirstChild();child !=null;child=child.getNextSibling())
  {
   if("relVal".equals(child.getPrefix()))
   {
    RelationRule def=buildRelVal(child);
    elementDef.addListener(def);
   }
   else
   {
    // Inside a composite, every non-relVal child is built as a simple element, whatever its
    // prefix.
    SchemaSimpleType def=buildSimpleElement(child);
    elementDef.addChild(def);
   }
  }
  return elementDef; 
 }

 private EdiLoopItem buildLoop(XmlElement loopXml)
 {
  EdiLoopDef loopDef=new EdiLoopDef();
  loopDef.setName(getAttribute(loopXml,"name"));
  loopDef.setMinOccurs(getIntAttribute(loopXml,"minOccurs"));
  loopDef.setMaxOccurs(getIntAttribute(loopXml,"maxOccurs"));
  for(XmlElement element=loopXml.getFirstChild();element !=null;element=element.getNextSibling())
  {
   loopDef.addChild(buildNode(element));
  }
  return loopDef;
 }

 /**
  * Returns the value of the first attribute whose local name matches, ignoring any namespace
  * prefix, or null when none does; each entry of the raw Vector is cast to QualifiedAttribute.
  */
 private String getAttribute(XmlElement segXml,String attribName)
 {
  Vector attribs=segXml.attributes;
  for(int i=0;i<attribs.size();i++)
  {
   QualifiedAttribute attribValue=(QualifiedAttribute)attribs.elementAt(i);
   if(attribValue.getLocalName().equals(attribName))
   {
    return attribValue.getValue();
   }
  }
  return null;
 }

 private int getIntAttribute(XmlElement segXml,String attribName)
 {
  return StringUtil3.parseInt(getAttribute(segXml,attribName)); 
 }
}
