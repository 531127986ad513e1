/*
 * Builds a WSDL 1.1 description, as one string, for a single document/literal SOAP operation named
 * after the current request's file. generateWsdl writes the definitions root and then, in order,
 * the schema types, two messages, the port type, the SOAP binding and the service, all into one
 * StringBuffer. Element names come from the operation's input parameters and output columns,
 * filtered by how the metadata references them. Any output column named * switches the response to
 * generic name/value items.
 */
package WelveVex;

import java.util.List;
import java.util.Vector;

public class WsdlGenerator {
  static final String SOAP_REQ_MESSAGE = "soapReq";
  static final String SOAP_RESP_MESSAGE = "soapResp";
  static final String SOAP_HTTP_NS = "http://schemas.xmlsoap.org/soap/http";
  static final String SOAP_WSDL_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
  static final String TNS_PREFIX = "tns";
  static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
  static final String RSB_NS = "http://www.vendor.example/ns?RsbOps/v2/anonymous/";

  /**
   * Falls back to RSBCall when there is no session context or the URL cannot be parsed. For
   * example, if Utils.getFileName yields orders.rsb, the dot at index 6 cuts the name to orders,
   * while a name whose only dot is its first character is kept whole.
   */
  static String getServiceName() {
    SessionContext2 session = SessionContextHolder.get();
    String name = "RSBCall";
    if (session != null) {
      String url = session.getUrl();
      try {
        java.net.URI parser = new java.net.URI(url);
        String fileName = Utils.getFileName(parser.getPath());        
        int index = fileName.indexOf('.');
        if (index > 0)
          fileName = fileName.substring(0, index);
        name = fileName;
      } catch (Exception e) {
        // squelch errors
      }
    }
    return name;
  }

  public String generateWsdl(OperationInfo opInfo, Metadata metadata) {
    String endpoint = getEndpointUrl();
    String targetNamespace = RSB_NS;
    // The escaped service name also serves as the operation name and the request element name,
    // with Response appended for the response element.
    String serviceName = StringUtils2.xmlEscape(WsdlGenerator.getServiceName());
    String operationName = serviceName;
    String responseName = serviceName + "Response";

    StringBuffer sb = new StringBuffer();

    sb.append("<definitions name='ServiceHub' ").append("targetNamespace='")
        .append(targetNamespace).append("' ").append("xmlns:tns='")
        .append(targetNamespace).append("' ").append("xmlns:soap='")
        .append(SOAP_WSDL_NS).append("' ").append("xmlns='").append(WSDL_NS)
        .append("'>\r\n");

    sb.append("<types>\r\n");
    this.writeSchema(sb, operationName, responseName, opInfo.inputs,
        opInfo.outputs, metadata);
    sb.append("</types>\r\n");

    this.writeMessage(sb, SOAP_REQ_MESSAGE, TNS_PREFIX + ":" + operationName);
    this.writeMessage(sb, SOAP_RESP_MESSAGE, TNS_PREFIX + ":" + responseName);
    this.writePortType(sb, serviceName, SOAP_REQ_MESSAGE, SOAP_RESP_MESSAGE);
    this.writeBinding(sb, serviceName);
    // The operation's description becomes the service documentation, and the SOAP address is the
    // base URL with ?@soap= appended.
    this.writeService(sb, serviceName, opInfo.description,
        endpoint + "?@soap=");

    sb.append("</definitions>");

    return sb.toString();
  }

  private String getEndpointUrl() {
    return Utils.getBaseUrl();
  }

  private boolean hasMultipleWildcards(Metadata metadata) {
    // True when the metadata holds more than one * reference. writeSchema then emits only the
    // fields that the metadata references by name.
    List<?> wildcards = metadata.findReferences("*");
    return wildcards.size() > 1;
  }

  private void writeBinding(StringBuffer sb, String serviceName) {
    // The soapAction is the RSB namespace, a #, and the service name. The Binding and PortType
    // names must match those that writePortType and writeService refer to.
    sb.append("<binding name='").append(serviceName).append("Binding' ")
        .append("type='").append(TNS_PREFIX).append(':').append(serviceName)
        .append("PortType'>\r\n")
        .append("<soap:binding transport='").append(SOAP_HTTP_NS)
        .append("'/>\r\n").append("<operation name='").append(serviceName)
        .append("'>\r\n")
        .append("<soap:operation style='document' soapAction='")
        .append(RSB_NS).append('#').append(serviceName).append("'/>\r\n")
        .append("<input>").append("<soap:body use='literal'/>")
        .append("</input>\r\n").append("<output>")
        .append("<soap:body use='literal'/>").append("</output>\r\n")
        .append("</operation>\r\n").append("</binding>\r\n");
  }

  private void writeMessage(StringBuffer sb, String name, String element) {
    sb.append("<message name='").append(name).append("'>\r\n")
        .append("<part name='parameters' element='").append(element)
        .append("'/>\r\n").append("</message>\r\n");
  }

  private void writePortType(StringBuffer sb, String serviceName,
      String requestMsg, String respMsg) {
    sb.append("<portType name='").append(serviceName).append("PortType'>\r\n")
        .append("<operation name='").append(serviceName).append("'>\r\n")
        .append("<input message='").append(TNS_PREFIX).append(':')
        .append(requestMsg).append("'/>\r\n")
        .append("<output message='").append(TNS_PREFIX).append(':')
        .append(respMsg).append("'/>\r\n").append("</operation>\r\n")
        .append("</portType>\r\n");
  }

  private void writeSchema(StringBuffer sb, String operationName,
      String responseName, Vector opParams, Vector metadataCols,
      Metadata metadata) {
    boolean hasMultipleWildcards = this.hasMultipleWildcards(metadata);

    sb.append("<schema targetNamespace='").append(RSB_NS).append("' ")
        .append("xmlns='").append(XSD_NS).append("' ")
        .append("elementFormDefault='qualified'>\r\n");

    boolean hasWildcard = false;
    // Any output column named * makes the response use the generic RSBAttr and RSBItem types,
    // where each item is a list of Name plus repeated Value pairs, instead of one typed element
    // per column.
    for (int i = 0; i < metadataCols.size(); i++) {
      AttributeInfo attrInfo = (AttributeInfo) metadataCols.get(i);
      String attrName = attrInfo.name;

      if (attrName.equals("*"))
        hasWildcard = true;
    }

    if (hasWildcard) {
      sb.append("<complexType name='RSBAttr'>\r\n").append("<sequence>\r\n")
          .append("<element name='Name' type='string' />\r\n")
          .append(
              "<element name='Value' type='string' minOccurs='0' maxOccurs='unbounded' />\r\n")
          .append("</sequence>\r\n").append("</complexType>\r\n");

      sb.append("<complexType name='RSBItem'>\r\n").append("<sequence>\r\n")
          .append(
              "<element name='Attr' type='tns:RSBAttr' minOccurs='0' maxOccurs='unbounded' />\r\n")
          .append("</sequence>\r\n").append("</complexType>\r\n");
    } else {
      sb.append("<complexType name='" + responseName + "Item'>\r\n").append(
          "<sequence>\r\n");
      for (int i = 0; i < metadataCols.size(); i++) {
        AttributeInfo attrInfo = (AttributeInfo) metadataCols.get(i);
        String attrName = attrInfo.name;
        int matchCount = 0;
        try {
          // A failed reference count is taken as zero, which hides the column only when there are
          // several wildcards.
          matchCount = metadata.countReferences(attrName);
        } catch (Exception err) {
        }

        // Go ahead and write elements if there is one wildcard reference or if
        // the column is referenced.
        if (!hasMultipleWildcards || matchCount > 0) {
          String multipleOccurs = "1";

          // A '#' after the first character marks a repeating field: the last character is dropped
          // and maxOccurs becomes unbounded. For example, phone# becomes element phone with
          // maxOccurs='unbounded'.
          if (attrName.indexOf('#') > 0) {
            // Remove the trailing character from the element name.
            attrName = attrName.substring(0, attrName.length() - 1);
            multipleOccurs = "unbounded";
          }

          // Every element is optional through minOccurs='0', and its type comes from getXsdType.
          sb.append(
              "<element name='" + attrName + "' type='"
                  + this.getXsdType(attrInfo) + "' minOccurs='0' maxOccurs='"
                  + multipleOccurs + "' />\r\n");
        }
      }
      sb.append("</sequence>\r\n").append("</complexType>\r\n");
    }

    sb.append("<element name='").append(operationName).append("'>\r\n").append(
        "<complexType><sequence>\r\n");
    // The request element lists the operation's input parameters, using the same reference filter
    // and # rule as the output columns.
    for (int i = 0; i < opParams.size(); i++) {
      AttributeInfo attrInfo = (AttributeInfo) opParams.get(i);
      String attrName = attrInfo.name;
      int matchCount = 0;
      try {
        matchCount = metadata.countReferences(attrName);
      } catch (Exception err) {

      }
      // Go ahead and write elements if there is one wildcard reference or if
      // the column is referenced.
      if (!hasMultipleWildcards || matchCount > 0) {
        String multipleOccurs = "1";

        if (attrName.indexOf('#') > 0) {
          // Remove the trailing character from the element name.
          attrName = attrName.substring(0, attrName.length() - 1);
          multipleOccurs = "unbounded";
        }

        sb.append(
            "<element name='" + attrName + "' type='"
                + this.getXsdType(attrInfo) + "' minOccurs='0' maxOccurs='"
                + multipleOccurs + "' />\r\n");
      }
    }
    sb.append("</sequence></complexType>\r\n").append("</element>\r\n").append(
        "<complexType name='").append(responseName).append("'><sequence>\r\n");

    // The response type is a sequence of any number of Item elements, typed as RSBItem or as the
    // per-response Item type to match the branch taken above.
    if (hasWildcard) {
      sb
          .append("<element name='Item' type='tns:RSBItem' minOccurs='0' maxOccurs='unbounded'/>");
    } else {
      sb.append("<element name='Item' type='tns:" + responseName
          + "Item' minOccurs='0' maxOccurs='unbounded'/>");
    }
    // A top-level element named after the response type closes the schema, and it is the element
    // that the response message part points to.
    sb.append("</sequence></complexType>\r\n").append("<element name='")
        .append(responseName).append("' type='tns:").append(responseName)
        .append("' />\r\n").append("</schema>\r\n");
  }

  private void writeService(StringBuffer sb, String serviceName,
      String documentation, String endpoint) {
    // The documentation text is escaped here, while serviceName arrives already escaped from
    // generateWsdl.
    sb.append("<service name='").append(serviceName).append("Service'>\r\n")
        .append("<documentation>").append(StringUtils2.xmlEscape(documentation)).append(
            "</documentation>\r\n").append("<port name='").append(serviceName)
        .append("Port' binding='").append(TNS_PREFIX).append(':').append(
            serviceName).append("Binding'>\r\n")
        .append("<soap:address location='").append(endpoint).append("'/>\r\n")
        .append("</port>\r\n").append("</service>\r\n");
  }
  
  private String getXsdType(AttributeInfo info) {
    // Columns without a data type default to string. Any other value is written as given, so it
    // must already be a type name that resolves in the schema's default XSD namespace.
    if (Utils.isNullOrEmpty(info.dataType))
      return "string";

    return info.dataType;
  }
}
