package WelveVex;

import java.util.Enumeration;

/**
 * Info element: describes the operation of a script (title, description, inputs, outputs and
 * data attributes). The element and its children are read into an OperationInfo when the script is
 * parsed; the enclosing script takes that info and removes the element from the tree.
 */
public class InfoElement implements ContentWriter {
   static final SchemeResolver KEYWORDS = new SchemeResolver("info", "rsb:info", "api:info", "arc:info");
   private String name = null;
   private TreeNode node;
   private OperationInfo body;

   public InfoElement(TreeNode node) throws CodeLocationException {
      this.node = node;
      this.name = KEYWORDS.buildName(this.node);
      this.body = new OperationInfo(this.name, "rsbscript");
      // The info markup is read back through OperationInfo's own parser, which calls
      // onEndElement for the info element and each input, attr, ns and output child.
      StringBuffer xml = new StringBuffer();
      appendXml(this.node, xml);
      this.body.loadFromFiles(xml.toString());
   }

   private static void appendXml(TreeNode node, StringBuffer xml) {
      String tag = node.getName();
      xml.append('<').append(tag);
      if (node.filters != null) {
         Enumeration attrs = node.filters.elements();
         while (attrs.hasMoreElements()) {
            XmlAttribute2 attr = (XmlAttribute2)attrs.nextElement();
            xml.append(' ');
            // The prefix is kept: it gives the kind of the attribute, such as other:name.
            if (!Utils.isNullOrEmpty(attr.getPrefix())) {
               xml.append(attr.getPrefix()).append(':');
            }
            xml.append(attr.getName()).append("=\"").append(Utils.escapeXml(attr.getValue())).append('"');
         }
      }
      xml.append('>');
      Enumeration children = node.getChildren().elements();
      while (children.hasMoreElements()) {
         TreeNode child = (TreeNode)children.nextElement();
         if (!Utils.isNullOrEmpty(child.getName())) {
            appendXml(child, xml);
         }
      }
      xml.append("</").append(tag).append('>');
   }

   /**
    * The info read from the element.
    */
   public OperationInfo getBody() {
      return this.body;
   }

   /**
    * Outside a script the info element writes the info of the operation as the response.
    */
   @Override
   public void write5(ScriptExecutionContext connection) throws DatabaseException {
      connection.getStringValue(this.node.kind);
      this.body.writeResponse(connection);
   }

   @Override
   public String getContent() {
      return this.name;
   }

   @Override
   public void writeItem(CodeWriter writer) throws DatabaseException {
      writer.unsupported(this.getContent());
   }
}
